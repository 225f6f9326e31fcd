/*
 * A plain stand-in for the WeChat app, which these machines do not have, under Robolectric. It makes
 * WeChat look installed to the open SDK, hands back the request that the app last sent to WeChat, and
 * answers it as WeChat does: through the SDK's own channel to the package that sent the request,
 * then starts the activity that the answer names in that package's manifest.
 */
package com.tencent.mm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

public final class WeChatApp {
    public static final String PACKAGE = "com.tencent.mm";

    private WeChatApp() {
    }

    /** Installs WeChat, signed with the certificate that the SDK itself checks for. */
    public static void install() throws ReflectiveOperationException {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[] {new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The intent of the request that the app last sent to WeChat, or null. */
    public static Intent lastRequest() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return intent != null && PACKAGE.equals(intent.getComponent().getPackageName()) ? intent : null;
    }

    /**
     * Answers the last request as the user's choice in WeChat would: a SendAuth.Resp to a login, a
     * SendMessageToWX.Resp to a share, echoing the request's transaction and state.
     */
    public static Activity answer(int errCode, String errStr, String code) throws ReflectiveOperationException {
        Bundle request = lastRequest().getExtras();
        BaseResp resp;
        // Only logins and shares get a matching answer here; the WeChat app also answers other
        // requests, such as payments, with their own response types, which this class builds only
        // when one is passed to send.
        if (request.getInt("_wxapi_command_type") == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = code;
            auth.state = new SendAuth.Req(request).state;
            resp = auth;
        } else {
            resp = new SendMessageToWX.Resp();
        }
        resp.errCode = errCode;
        resp.errStr = errStr;
        resp.transaction = request.getString("_wxapi_basereq_transaction");
        return send(resp);
    }

    /** Sends any answer to the package that made the last request, and starts the activity it names. */
    public static Activity send(BaseResp resp) throws ReflectiveOperationException {
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = lastRequest().getStringExtra(ConstantsAPI.APP_PACKAGE);
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return PACKAGE;
            }
        }, args);
        Intent answer = shadowOf(app).getNextStartedActivity();
        String activity = app.getPackageManager().resolveActivity(answer, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(activity).asSubclass(Activity.class), answer).create().get();
    }
}
