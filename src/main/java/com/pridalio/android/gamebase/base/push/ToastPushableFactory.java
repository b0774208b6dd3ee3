/*
 * Instantiates the push adapter reflectively through its public single-String constructor, passing
 * the push type along.
 */
package com.pridalio.android.gamebase.base.push;

import java.lang.reflect.Constructor;

import com.pridalio.android.gamebase.base.exception.ProviderException;

// Loads the push adapter by its class name.
class ToastPushableFactory {

    public static GamebaseToastPushable create(String type) throws ProviderException {
        try {
            String className = "com.pridalio.android.gamebase.push.toastpush.PushAdapter";
            Class<?> cls = Class.forName(className);
            Constructor<?> constructor = cls.getConstructor(String.class);

            // The cast sits inside the try, so a loaded class of the wrong type surfaces as
            // ProviderException just like a missing class or constructor.
            return (GamebaseToastPushable) constructor.newInstance(type);
        } catch (Exception e) {
            throw new ProviderException("Exception occurred from PushFactory.newToastPushable() : ", e);
        }
    }
}
