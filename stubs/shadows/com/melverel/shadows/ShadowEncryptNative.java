package com.melverel.shadows;

import com.melverel.encrypt.EncryptNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * stubs/shadows: stands in under Robolectric for com.melverel.encrypt.EncryptNative, whose native
 * library (libyyw_encrypt) is not part of the project. Its static block (System.loadLibrary) does
 * not run; init, the only method the app calls, has nothing to set up here.
 */
@Implements(EncryptNative.class)
public class ShadowEncryptNative {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void init(Object context) {
    }
}
