/*
 * Runs the whole bridge once in the order a game would: registering, three kinds of share, a share
 * answer, then a login and its answer, and prints every string UnityPlayer recorded.
 */
package com.QUAVEVAN.SpacetimeOfHand;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.tencent.mm.WeChatApp;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

/**
 * The start: plays Unity's C# side under Robolectric, with WeChat stood in, and prints each message
 * that Unity received, one a line. Run it with: mvn -q test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityExample {
    @Test
    public void playUnitysPart() throws Exception {
        // Unity's player activity is up before the C# side first calls the bridge.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Must come before creatWeChatAPI, or registration fails as UnityActivityTest shows.
        WeChatApp.install();
        // One small green PNG serves as both the shared image and the web page thumb.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);

        UnityActivity unity = UnityActivity.getInstance();
        // Turned on before any call, so messages are also toasted, though only the printed list is
        // read here.
        unity.setAndroidMessageToastshow(true);
        unity.creatWeChatAPI("wx0123456789abcdef");
        unity.weChatShare("Hello from the game", SendMessageToWX.Req.WXSceneSession);
        unity.weChatShare(png.toByteArray(), SendMessageToWX.Req.WXSceneTimeline);
        unity.weChatShare("https://example.com/", "A page", "Shared from the game", png.toByteArray(),
                SendMessageToWX.Req.WXSceneSession);
        // A successful share answer reaches Unity as 4*0*shared, as the tests check.
        WeChatApp.answer(BaseResp.ErrCode.ERR_OK, "shared", null);
        unity.weChatLogin();
        WeChatApp.answer(BaseResp.ErrCode.ERR_OK, null, "example-auth-code");

        // Each printed line reads AndroidManager/ReceiveAndroidMessage/ followed by the message
        // body.
        for (String message : UnityPlayer.messages) {
            System.out.println(message);
        }
    }
}
