/*
 * Derives a 128-bit AES key from a password and salt with PBKDF2 over HMAC-SHA1 and 1000
 * iterations. It returns null instead of throwing when the input is missing or any step fails.
 * deriveKey is the public entry point and only forwards to pbkdf2. Every exception path prints the
 * stack trace and logs a warning.
 */
package com.pridalio.android.gamebase.base.crypto

import com.pridalio.android.gamebase.base.log.Logger

import java.security.NoSuchAlgorithmException
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

object Pbkdf2KeyDeriver {
    private const val LOG_TAG = "AESCipher"

    @JvmStatic
    fun deriveKey(password: CharArray?, salt: ByteArray?): SecretKey? {
        return pbkdf2(password, salt)
    }

    private fun pbkdf2(password: CharArray?, salt: ByteArray?): SecretKey? {
        // A null or empty password or salt returns null before any key derivation starts.
        if (password == null || password.isEmpty() || salt == null || salt.isEmpty()) {
            return null
        }

        try {
            // Failure to obtain a factory is caught by the outer handler and yields null. A JVM
            // without the 8-bit variant takes plain PBKDF2WithHmacSHA1, equal for ASCII passwords.
            val secretKeyFactory = try {
                SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1And8bit")
            } catch (e: NoSuchAlgorithmException) {
                SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
            }
            // The last argument is the key length in bits, so the encoded key is 16 bytes, and
            // 1000 is the iteration count.
            val keySpec = PBEKeySpec(password, salt, 1000, 128)
            return try {
                // The derived bytes are wrapped in a key spec labelled AES so the key can be used
                // with AES ciphers.
                SecretKeySpec(secretKeyFactory.generateSecret(keySpec).encoded, "AES")
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.w(LOG_TAG, "Exception : ${e.message}")
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.w(LOG_TAG, "Exception : ${e.message}")
            return null
        }
    }
}
