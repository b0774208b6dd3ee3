/*
 * Turns strings into Base64 text and back with a Cipher of the given transformation. The key is
 * derived once per instance from the app's package name and identifier.
 */
package com.pridalio.android.gamebase.base.common

import android.content.Context
import android.util.Base64
import com.pridalio.android.gamebase.base.crypto.Pbkdf2KeyDeriver
import com.pridalio.android.gamebase.base.log.Logger
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

/**
 * Encrypts the SDK's preference values with a key derived (PBKDF2) from the app's identity.
 * Each value gets a random IV, stored in front of the cipher text; the result is Base64 text.
 * Both directions return null on failure.
 */
class AesCipher(context: Context, private val transformation: String) {
    /**
     * The package name is the password and the identifier is the salt. The identifier includes
     * ANDROID_ID, so a different ANDROID_ID yields a different key.
     */
    private val key: SecretKey? = Pbkdf2KeyDeriver.deriveKey(
        context.packageName.toCharArray(),
        (AppIdentifier.getIdentifier(context) ?: context.packageName).toByteArray(Charsets.UTF_8)
    )

    fun encrypt(plainText: String): String? = try {
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(transformation)
        cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))
        // The output holds 16 random IV bytes followed by the cipher bytes, all encoded as Base64
        // without line breaks.
        Base64.encodeToString(iv + cipher.doFinal(plainText.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    } catch (e: Exception) {
        Logger.w(LOG_TAG, "encrypt failed: ${e.message}")
        null
    }

    fun decrypt(cipherText: String?): String? = try {
        val bytes = Base64.decode(cipherText, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(transformation)
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(bytes, 0, IV_SIZE))
        // Reverses that layout: bytes 0 to 15 are the IV and the rest is cipher text. A null
        // input, or one shorter than 16 bytes, throws inside the try and yields null.
        String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE), Charsets.UTF_8)
    } catch (e: Exception) {
        Logger.w(LOG_TAG, "decrypt failed: ${e.message}")
        null
    }

    private companion object {
        const val LOG_TAG = "AESCipher"
        const val IV_SIZE = 16
    }
}
