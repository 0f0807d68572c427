package com.calvofen.android.media.crypto;

/**
 * Base of the delegate handed to the native media engine (MediaEngine's Init and
 * SetCryptoDelegate); the engine calls it back from native code to encrypt and decrypt the media
 * frames.
 */
public abstract class AbstractNativeMediaCryptoCallback {
}
