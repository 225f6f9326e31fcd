/*
 * Holds two string constants naming a Unity game object and method.
 */
package com.QUAVEVAN.SpacetimeOfHand.util;

public interface UnityParameter {
    String SendGameObjectName = "AndroidManager";//Unity_Goject
    String SendMethodName = "ReceiveAndroidMessage";//Unity_MethodName
}
