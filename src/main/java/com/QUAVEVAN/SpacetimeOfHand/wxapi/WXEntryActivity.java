/*
 * Receives WeChat SDK callbacks in an activity and forwards their results to Unity through the
 * UnityActivity singleton. onCreate and onNewIntent hand the intent to handleIntent with this
 * activity as handler. onResp sends login and share responses on as "errCode*detail" strings, and
 * the activity finishes after every request or response. WeChatParameter.APP_ID must be set before
 * this activity starts, since the API is created from it.
 */
package com.QUAVEVAN.SpacetimeOfHand.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.QUAVEVAN.SpacetimeOfHand.UnityActivity;
import com.QUAVEVAN.SpacetimeOfHand.util.CallUnityType;
import com.QUAVEVAN.SpacetimeOfHand.util.WeChatParameter;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
    UnityActivity myUnity;
    IWXAPI api;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All later callbacks report through this instance, so it is fetched before the API is
        // made and the intent is handled.
        myUnity = UnityActivity.getInstance();
        myUnity.callUnity("API注册成功--WXEntryActivity.onCreat",CallUnityType.ANDRDID_MESSAGE);
        api = WXAPIFactory.createWXAPI(this, WeChatParameter.APP_ID);
        // An intent the handler does not accept fires no callback, so finish here instead.
        if(!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }


    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        myUnity.callUnity("WeChatEntry onNewIntent",CallUnityType.ANDRDID_MESSAGE);
        // Keeps getIntent() in step with the newest intent delivered to this reused activity.
        setIntent(intent);
        if(!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq)
    {
        // Requests from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp)
    {
        switch (baseResp.getType())
        {
            case ConstantsAPI.COMMAND_SENDAUTH:
                weChatLogin(baseResp);
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                weChatShare(baseResp);
                break;
            default:
                // An unknown type is only reported as a warning; the activity still finishes
                // below.
                myUnity.callUnity("Is unKnow BaseResp.GetType(),Type:"+baseResp.getType(),CallUnityType.WARRING);
                break;
        }
        // Finishing after every response, known or not, keeps the activity from staying open once
        // the result is sent.
        finish();
    }

    private void weChatLogin(BaseResp baseResp)
    {
        // Any code not listed falls through and sends nothing to Unity.
        switch (baseResp.errCode)
        {
            case BaseResp.ErrCode.ERR_OK:
                //用户同意
                myUnity.callUnity(baseResp.errCode + "*" + ((SendAuth.Resp)baseResp).code,CallUnityType.WECHAT_LOGIN);
                break;

            case BaseResp.ErrCode.ERR_UNSUPPORT:
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_USER_CANCEL:
            case BaseResp.ErrCode.ERR_BAN:
            case BaseResp.ErrCode.ERR_SENT_FAILED:
            case BaseResp.ErrCode.ERR_COMM:
                //授权被拒绝或失败
                myUnity.callUnity(baseResp.errCode + "*" + baseResp.errStr,CallUnityType.WECHAT_LOGIN);
                break;
        }
    }

    /**
     * Success and listed failures send the same errCode*errStr form, so Unity tells them apart
     * only by the code before the '*'.
     */
    private void weChatShare(BaseResp baseResp)
    {
        switch (baseResp.errCode)
        {
            case BaseResp.ErrCode.ERR_OK:
                myUnity.callUnity(baseResp.errCode + "*" + baseResp.errStr,CallUnityType.WECHAT_SHARE);
                break;

            case BaseResp.ErrCode.ERR_UNSUPPORT:
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_USER_CANCEL:
            case BaseResp.ErrCode.ERR_BAN:
            case BaseResp.ErrCode.ERR_SENT_FAILED:
            case BaseResp.ErrCode.ERR_COMM:
                myUnity.callUnity(baseResp.errCode + "*" + baseResp.errStr,CallUnityType.WECHAT_SHARE);
                break;
        }
    }

}
