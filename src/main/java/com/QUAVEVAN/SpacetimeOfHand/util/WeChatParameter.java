package com.QUAVEVAN.SpacetimeOfHand.util;

/**
 * APP_ID must be set before WXEntryActivity starts, because onCreate reads it.
 */
public class WeChatParameter
{
    /**
     * WeChat app id used to create the API
     */
    public static String APP_ID;
}
