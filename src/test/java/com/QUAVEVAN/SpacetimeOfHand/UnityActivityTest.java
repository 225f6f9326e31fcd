/*
 * Drives UnityActivity's bridge calls under Robolectric the way Unity's C# side makes them, and
 * checks what came back through three channels: the strings in UnityPlayer.messages, the request
 * intent started toward WeChat's package, and Robolectric's record of broadcasts and toasts.
 * WeChatApp plays the WeChat app, so registerWithWeChat must run before any share or login; answer
 * then replies to what the bridge sent. Every message to Unity is the TO_UNITY prefix plus
 * "code*text", or "kind*errCode*text" for WeChat's answers. UnityPlayer's list and both Instance
 * singletons are static, so startGame resets them before each test.
 */
package com.QUAVEVAN.SpacetimeOfHand;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.tencent.mm.WeChatApp;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/** Each job as Unity's C# side calls it, reading what Unity and WeChat received. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityActivityTest {
    /**
     * The gameObject and method that every bridge message goes to, joined with slashes as
     * UnityPlayer records them, so each expected entry is this prefix plus the message body.
     */
    private static final String TO_UNITY = "AndroidManager/ReceiveAndroidMessage/";
    private static final String APP_ID = "wx0123456789abcdef";

    private UnityActivity unity;

    /**
     * Runs before every test: messages and the two Instance fields are static, so without clearing
     * them one test's messages and singletons would carry into the next; currentActivity is set
     * first so it is already in place when getInstance runs.
     */
    @Before
    public void startGame() {
        UnityPlayer.messages.clear();
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityActivity.Instance = null;
        WeChatActivity.Instance = null;
        unity = UnityActivity.getInstance();
    }

    /**
     * WeChat has to be installed before creatWeChatAPI; registered without it, the bridge reports
     * -4 and -1 instead, as the first test shows.
     */
    private void registerWithWeChat() throws Exception {
        WeChatApp.install();
        unity.creatWeChatAPI(APP_ID);
    }

    /**
     * Throws IndexOutOfBoundsException if nothing was sent yet, since size() - 1 is then -1.
     */
    private static String lastToUnity() {
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    /**
     * Rebuilds the share request from the extras of the intent started toward WeChat's package;
     * with no such intent lastRequest gives null and this throws.
     */
    private static SendMessageToWX.Req shareReceived() {
        return new SendMessageToWX.Req(WeChatApp.lastRequest().getExtras());
    }

    /**
     * A solid blue PNG of the given size for image and thumb inputs; the quality of 100 has no
     * effect on lossless PNG output.
     */
    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Counts every app-register broadcast sent from the application since the test began, which is
     * how the registration and its repeat are observed.
     */
    private static long appRegistrations() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> ConstantsAPI.ACTION_HANDLE_APP_REGISTER.equals(i.getAction()))
                .count();
    }

    @Test
    public void registerWithoutWeChatTellsUnityItIsMissing() {
        // WeChat is never installed here, so the app id is accepted but creating the API fails.
        unity.creatWeChatAPI(APP_ID);

        assertEquals(asList(TO_UNITY + "1*APPID设置成功", TO_UNITY + "-4*WeChat is not installed",
                TO_UNITY + "-1*WeChat IWXAPI creat failed"), UnityPlayer.messages);
    }

    @Test
    public void registerWithWeChatRegistersTheAppAndAgainOnRefresh() throws Exception {
        registerWithWeChat();

        assertEquals(asList(TO_UNITY + "1*APPID设置成功", TO_UNITY + "1*API注册成功"), UnityPlayer.messages);
        // Registration sends exactly one app-register broadcast.
        assertEquals(1, appRegistrations());
        RuntimeEnvironment.getApplication()
                .sendBroadcast(new Intent(ConstantsAPI.ACTION_REFRESH_WXAPP));
        // Broadcasts are delivered on the main looper, so idling it lets the refresh receiver run
        // and register the app a second time; without it the count would stay at 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, appRegistrations());
    }

    @Test
    public void shareTextSendsTheTextAndScene() throws Exception {
        registerWithWeChat();

        unity.weChatShare("hello", SendMessageToWX.Req.WXSceneTimeline);

        SendMessageToWX.Req req = shareReceived();
        // Text goes out as a WXTextObject, and the scene passes through unchanged.
        assertEquals("hello", ((WXTextObject) req.message.mediaObject).text);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
    }

    @Test
    public void shareImageScalesAWideImageAndAddsAThumb() throws Exception {
        registerWithWeChat();

        unity.weChatShare(png(4896, 3000), SendMessageToWX.Req.WXSceneSession);

        SendMessageToWX.Req req = shareReceived();
        byte[] image = ((WXImageObject) req.message.mediaObject).imageData;
        Bitmap sent = BitmapFactory.decodeByteArray(image, 0, image.length);
        // Both sides are halved, 4896 / 2 = 2448 and 3000 / 2 = 1500, so the aspect ratio is kept.
        assertEquals(asList(2448, 1500), asList(sent.getWidth(), sent.getHeight()));
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        // The thumb is square at 150x150 even though the source is not, so it is not scaled to the
        // image's proportions.
        assertEquals(asList(150, 150), asList(thumb.getWidth(), thumb.getHeight()));
        // The bridge reports sizes to Unity with code 1, before and after scaling.
        assertTrue(UnityPlayer.messages.contains(TO_UNITY + "1*图片分辨率为：4896*3000"));
        assertTrue(UnityPlayer.messages.contains(TO_UNITY + "1*缩放后图片分辨率为：2448*1500"));
        // 2448x1500 at 4 bytes a pixel is 14343 KiB, over 5120, so it goes through JPEG.
        assertTrue(UnityPlayer.messages.contains(TO_UNITY + "1*压缩后图片大小为：14343kb"));
    }

    @Test
    public void shareWebPageSendsUrlTitleDescriptionAndThumb() throws Exception {
        registerWithWeChat();
        byte[] thumb = png(100, 100);

        unity.weChatShare("https://example.com/page", "Title", "Description", thumb, 0);

        SendMessageToWX.Req req = shareReceived();
        assertEquals("https://example.com/page", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("Title", req.message.title);
        assertEquals("Description", req.message.description);
        // The thumb reaches WeChat byte for byte, not recompressed.
        assertArrayEquals(thumb, req.message.thumbData);
    }

    @Test
    public void loginForwardsTheCodeOrTheRefusalToUnity() throws Exception {
        registerWithWeChat();

        unity.weChatLogin();
        // A login goes out as a SendAuth request for the snsapi_userinfo scope.
        assertEquals("snsapi_userinfo", new SendAuth.Req(WeChatApp.lastRequest().getExtras()).scope);
        Activity entry = WeChatApp.answer(BaseResp.ErrCode.ERR_OK, null, "auth-code-1");
        // Kind 3 marks a login answer, then the errCode and, on success, the auth code; the entry
        // activity that received the answer finishes itself.
        assertEquals(TO_UNITY + "3*0*auth-code-1", lastToUnity());
        assertTrue(entry.isFinishing());

        unity.weChatLogin();
        WeChatApp.answer(BaseResp.ErrCode.ERR_AUTH_DENIED, "denied", null);
        // On refusal the errStr takes the code's place: ERR_AUTH_DENIED gives -4, then "denied".
        assertEquals(TO_UNITY + "3*-4*denied", lastToUnity());
    }

    @Test
    public void shareResultReachesUnityAndEveryAnswerClosesTheEntry() throws Exception {
        registerWithWeChat();
        unity.weChatShare("hello", SendMessageToWX.Req.WXSceneSession);

        Activity entry = WeChatApp.answer(BaseResp.ErrCode.ERR_OK, "ok", null);
        // A share answer is marked 4 and carries errStr after the errCode.
        assertEquals(TO_UNITY + "4*0*ok", lastToUnity());
        assertTrue(entry.isFinishing());

        entry = WeChatApp.send(new PayResp());
        // A PayResp, type 5, is a kind the bridge does not handle, so Unity gets code 0 with the
        // type, and the entry still finishes.
        assertEquals(TO_UNITY + "0*Is unKnow BaseResp.GetType(),Type:5", lastToUnity());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void androidMessagesShowAsToastsOnlyWhenSwitchedOn() {
        unity.creatWeChatAPI(APP_ID);
        // Toasts are off by default, so the first registration shows none.
        assertEquals(0, ShadowToast.shownToastCount());

        unity.setAndroidMessageToastshow(true);
        unity.creatWeChatAPI(APP_ID);

        // 1*APPID设置成功 and -1*WeChat IWXAPI creat failed show; -4*WeChat is not installed does not.
        assertEquals(2, ShadowToast.shownToastCount());
        // The toast shows only the text after the code and asterisk.
        assertEquals("WeChat IWXAPI creat failed", ShadowToast.getTextOfLatestToast());
    }
}
