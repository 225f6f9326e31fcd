/*
 * Tags each message sent to Unity with an integer code: negative for errors, zero for warnings,
 * positive for messages and results.
 */
package com.QUAVEVAN.SpacetimeOfHand.util;

public enum CallUnityType
{
    WARRING(0),
    ANDROID_ERROR(-1),ANDRDID_MESSAGE(1),
    WECHAT_ERROR(-2),WECHAT_MESSAGE(2),WECHAT_LOGIN(3),WECHAT_SHARE(4),WECHAT_PAY(5),
    WECHAT_NOT_INSTALLED(-4);
    private final int index;

    private CallUnityType(int index)
    {
        this.index = index;
    }
    public int getIndex()
    {
        return index;
    }
}
