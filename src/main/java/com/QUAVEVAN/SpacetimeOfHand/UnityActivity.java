/*
 * Connects Android code to the Unity player. A single shared instance finds Unity's current
 * Activity by reflection and sends strings to a Unity object through UnityPlayer.UnitySendMessage.
 * It also passes WeChat requests on to the WeChatActivity singleton. creatWeChatAPI has to run
 * before the share and login methods, because those send through the API object it creates. Status
 * and errors reach Unity as text prefixed with a numeric type.
 */
package com.QUAVEVAN.SpacetimeOfHand;

import android.app.Activity;
import android.widget.Toast;

import com.QUAVEVAN.SpacetimeOfHand.util.CallUnityType;
import com.QUAVEVAN.SpacetimeOfHand.util.UnityParameter;
import com.QUAVEVAN.SpacetimeOfHand.util.WeChatParameter;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UnityActivity implements UnityParameter{

    /**
     * Created when the class loads, so getInstance normally returns this object, and activity is
     * read during that construction.
     */
    public static UnityActivity Instance = new UnityActivity();
    public boolean androidMessageToastshow;
    /**
     * The field is still null while this initializer runs, so getActivity takes the reflection
     * path here.
     */
    public Activity activity = getActivity();

    private UnityActivity(){

    }

    public static UnityActivity getInstance(){
        if(Instance == null){
            Instance = new UnityActivity();
        }

        return Instance;
    }

    private Activity getActivity() {
        if(activity != null){
            return activity;
        }else {
            try {
                Class<?> classType = Class.forName("com.unity3d.player.UnityPlayer");
                // For a static field, Field.get ignores the object passed to it.
                Field currentActivityField = classType.getDeclaredField("currentActivity");
                activity = (Activity) currentActivityField.get(classType);
            } catch (ClassNotFoundException e) {
                Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            // After any caught lookup failure, activity stays null and null is returned.
            return activity;
        }
    }

    /**
     * 向Unity发送信息
     *
     * @param msg  发送的信息
     * @param callUnityType   调用属性
     * @return 是否发送成功
     */
    public boolean callUnity(String msg, CallUnityType callUnityType){
        // The payload is the type index, an asterisk, then the text; for example, index 1 with
        // message ok gives "1*ok".
        String sCmd = callUnityType.getIndex() + "*" + msg;
        //Android内部信息调试使用
        if(androidMessageToastshow
                && (callUnityType.getIndex() == 1||
                callUnityType.getIndex()== -1)) {
            // The toast shows only for index 1 or -1 while the setAndroidMessageToastshow switch
            // is on; the message is still sent to Unity either way.
            showToast(msg);
        }
        try {
            Class<?> classType = Class.forName("com.unity3d.player.UnityPlayer");
            Method unitySendMessage = classType.getMethod("UnitySendMessage", String.class, String.class, String.class);
            // The method is static, so the receiver passed to invoke is ignored; the target object
            // and method names are UnityParameter constants.
            unitySendMessage.invoke(classType, SendGameObjectName, SendMethodName, sCmd);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Reached after any of the four reflection failures, which are only printed.
        return false;
    }

    /**
     * 创建微信API
     *
     * @param appID APPID
     */
    public void creatWeChatAPI(String appID){
        // APP_ID must be stored first, because initIWXAPI reads it both to create the API and to
        // register it.
        WeChatParameter.APP_ID =appID;
        callUnity("APPID设置成功",CallUnityType.ANDRDID_MESSAGE);
        // initIWXAPI reports its own failure first, so a missing WeChat app sends Unity both
        // WECHAT_NOT_INSTALLED and this ANDROID_ERROR.
        if(WeChatActivity.getInstance().initIWXAPI() == null) {
            callUnity("WeChat IWXAPI creat failed", CallUnityType.ANDROID_ERROR);
        }else{
            callUnity("API注册成功",CallUnityType.ANDRDID_MESSAGE);
        }

    }

    /**
     * Android本地调试使用Toast
     *
     * @param msg 调试内容
     */
    public void showToast(String msg){
        // The Toast context is the activity captured at construction.
        Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * 设置Android本地调试信息Toast是否启用
     *
     * @param switcher 开关
     */
    public void setAndroidMessageToastshow(boolean switcher){
        this.androidMessageToastshow = switcher;
    }

    /**
     * 用字符串与场景生成文本分享请求
     *
     * @param text  文本字符串
     * @param scene 场景
     */
    public void weChatShare(String text,int scene) {
        WeChatActivity.getInstance().shareText(text,scene);
    }

    /**
     * 用图片(bitmap转化为byte数据)与场景生成图片分享请求
     *
     * @param image bitmap数据
     * @param scene 场景
     */
    public void weChatShare(byte[] image,int scene) {
        WeChatActivity.getInstance().shareImage(image,scene);
    }

    /**
     * 用web连接与标题内容生成网页分享请求
     *
     * @param url   web连接
     * @param title 标题
     * @param description 描述
     * @param thumbImage 缩略图(bitmap转化为byte数据)
     * @param scene 场景
     */
    public void weChatShare(String url,String title,String description,byte[] thumbImage,int scene) {
        WeChatActivity.getInstance().shareUrl(url,title,description,thumbImage,scene);
    }

    /**
     * 微信用户登录
     */
    public void weChatLogin() {
        WeChatActivity.getInstance().login();
    }

}
