/*
 * Wraps the WeChat Open SDK for the Unity bridge. A lazily created singleton holds one IWXAPI and
 * turns login and share calls into SDK requests. initIWXAPI must succeed first, since each request
 * method calls sendReq on myIWXAPI. Images pass through inspectBitmap, which may scale them and
 * JPEG-compress them, and then a 150x150 PNG thumbnail is built. Progress and sizes go to Unity as
 * messages through the shared UnityActivity.
 */
package com.QUAVEVAN.SpacetimeOfHand;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.QUAVEVAN.SpacetimeOfHand.util.CallUnityType;
import com.QUAVEVAN.SpacetimeOfHand.util.WeChatParameter;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class WeChatActivity {

    public static WeChatActivity Instance;
    /**
     * Taken when the singleton is first built; its activity is the context for the API and for the
     * broadcast receiver.
     */
    private UnityActivity myUnityActivity = UnityActivity.getInstance();
    public IWXAPI myIWXAPI;
    private BroadcastReceiver refreshReceiver;

    private WeChatActivity(){

    }

    public static WeChatActivity getInstance(){
        if(Instance == null){
            Instance = new WeChatActivity();
        }
        return Instance;
    }

    /**
     * 初始化微信API对象
     *
     * 需要现将微信对象跟APPID注册
     */
    public IWXAPI initIWXAPI(){
        // The API is created only once; later calls reuse it but still repeat the install check
        // and registerApp.
        if(myIWXAPI == null){
            myIWXAPI = WXAPIFactory.createWXAPI(myUnityActivity.activity, WeChatParameter.APP_ID, true);
        }
        if(myIWXAPI == null) {
            myUnityActivity.callUnity("myIWXAPI init failure", CallUnityType.ANDROID_ERROR);
            return null;
        }
        // Returning null here tells creatWeChatAPI that setup failed, even though the API object
        // exists and stays cached.
        if(!myIWXAPI.isWXAppInstalled()){
            myUnityActivity.callUnity("WeChat is not installed", CallUnityType.WECHAT_NOT_INSTALLED);
            return null;
        }

        myIWXAPI.registerApp(WeChatParameter.APP_ID);
        // Re-registers the app id whenever WeChat broadcasts its refresh action. The receiver is
        // registered once, on the first call that reaches here.
        if(refreshReceiver == null) {
            refreshReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    myIWXAPI.registerApp(WeChatParameter.APP_ID);
                }
            };
            myUnityActivity.activity.registerReceiver(refreshReceiver,new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        }

        return myIWXAPI;
    }

    /**
     * 微信登陆
     */
    public void login(){
        // The auth request uses a fixed scope and state; nothing in this class handles the reply.
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        myIWXAPI.sendReq(req);
    }


    /**
     * 分享图片
     *
     * @param image 图片byte数组
     * @param scene
     */
    public void shareImage(byte[] image,int scene){
        // Decoding gives the full-size bitmap, which inspectBitmap may replace with a scaled or
        // recompressed one.
        Bitmap bmp = BitmapFactory.decodeByteArray(image,0,image.length);
        bmp = inspectBitmap(bmp);
        WXImageObject imageObj = new WXImageObject(bmp);
        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = imageObj;
        //设置缩略图
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,150,150,true);
        // bitmapToArray recycles thumbBmp itself.
        mediaMessage.thumbData = bitmapToArray(thumbBmp);
        // Recycled only after both the image object and the thumbnail have been made from it.
        bmp.recycle();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("Iamge");
        req.message = mediaMessage;
        req.scene = scene;
        myIWXAPI.sendReq(req);
    }

    /**
     * 分享视频
     */
    public void shareVideo(){

    }

    /**
     * 分享程序
     */
    public void shareMiniProgram(){

    }

    /**
     * 分享web链接
     * @param url 连接地址
     * @param scene 分享场景
     */
    public void shareUrl(String url,String title,String description,byte[] thumbImage,int scene){
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = title;
        msg.description = description;
        // The caller's bytes are used as given; unlike shareImage, no thumbnail is generated here.
        msg.thumbData = thumbImage;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        myIWXAPI.sendReq(req);
    }

    /**
     * 分享文本信息
     * @param text 文本字符串
     * @param scene 分享场景
     */
    public void shareText(String text,int scene){
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = textObject;
        // The same text fills both the text object and the message description.
        mediaMessage.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = mediaMessage;
        req.scene = scene;
        myIWXAPI.sendReq(req);
    }

    /**
     * 分享地理位置信息
     */
    public void shareLocaltion(){

    }

    /**
     * 获取bitmap的字节数组
     *
     * @param bmp 要转换的bitmap
     * @return byte数组
     */
    private byte[] bitmapToArray(Bitmap bmp){
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output.
        bmp.compress(Bitmap.CompressFormat.PNG,100,output);
        byte[] result = output.toByteArray();
        // Recycles the caller's bitmap, so the caller must not use it after this call; shareImage
        // relies on this for its thumbnail.
        bmp.recycle();
        try {
            output.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 判断Bitmap是否过大
     *
     * 分辨率过大则先缩放，大于5120kb则需进行压缩处理才能分享
     *
     * @param bitmap
     * @return 适合分享返回的Bitmap
     */
    private Bitmap inspectBitmap(Bitmap bitmap){
        // Works in two stages: first it caps the resolution by the longer side, then it
        // JPEG-compresses if the pixel data still exceeds 5120 KB, and each stage reports its
        // numbers to Unity.
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        myUnityActivity.callUnity("图片分辨率为："+bitmapWidth+"*"+bitmapHeight,CallUnityType.ANDRDID_MESSAGE);

        //宽大于2448或高大于3264时缩放图片分辨率至合适
        float scale = 1f;
        // Only the longer side is checked; a square image is checked by its width. Example:
        // 4896x3000 gives 2448/4896 = 0.5, so 2448x1500.
        if(bitmapWidth>=bitmapHeight){
            if(bitmapWidth>2448){
                scale = 2448f/bitmapWidth;
            }
        }else if(bitmapHeight>bitmapWidth){
            // Portrait example: 2000x6528 gives 3264/6528 = 0.5, so the result is 1000x3264.
            if(bitmapHeight>3264){
                scale = 3264f/bitmapHeight;
            }
        }
        if(scale<1) {
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            myUnityActivity.callUnity("："+bitmapWidth+"*"+bitmapHeight+"*(*"+scale, CallUnityType.ANDRDID_MESSAGE);
            // Builds a new bitmap from the whole source with the matrix applied and filtering on.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
            myUnityActivity.callUnity("缩放后图片分辨率为：" + bitmap.getWidth() + "*" + bitmap.getHeight(), CallUnityType.ANDRDID_MESSAGE);
        }

        // Example: 2448x1500 at 4 bytes per pixel is 14,688,000 bytes. /1024 gives about 14344,
        // above the 5120 limit.
        float bitmapSize = (float)bitmap.getByteCount()/1024;
        myUnityActivity.callUnity("图片大小为："+bitmapSize+"kb",CallUnityType.ANDRDID_MESSAGE);

        // Compares uncompressed pixel bytes rather than file size, so a bitmap within the
        // resolution caps can still need compression.
        if(bitmapSize>5120){
            int quality = 100;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // The loop checks the encoded JPEG size; each pass re-encodes at the current quality
            // and then lowers it by 10, so attempts go 100, 90, 80 and on. Integer division means
            // the buffer passes once its length divided by 1024, rounded down, is at most 5120.
            while(baos.toByteArray().length / 1024>5120) {
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                quality -= 10;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            // Decoding the JPEG back means the returned bitmap carries JPEG loss, and its
            // getByteCount is again the decoded pixel size.
            bitmap = BitmapFactory.decodeStream(bais, null, null);
            myUnityActivity.callUnity("压缩后图片大小为："+bitmap.getByteCount()/1024+"kb",CallUnityType.ANDRDID_MESSAGE);
        }

        return bitmap;
    }

    private static String buildTransaction(final String type) {
        // Example: "text" gives "text" followed by the current millisecond count, and null gives
        // the count alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
