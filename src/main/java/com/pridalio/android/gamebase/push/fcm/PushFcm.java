/*
 * Only a private constructor: the class has no instances and carries no state.
 */
package com.pridalio.android.gamebase.push.fcm;

/**
 * Marks the FCM push module as present in the app: GamebaseToastPush looks for
 * push.&lt;type&gt;.Push&lt;Type&gt; by name.
 */
public final class PushFcm {
    private PushFcm() {
    }
}
