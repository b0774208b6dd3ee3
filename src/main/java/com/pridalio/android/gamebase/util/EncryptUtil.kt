/*
 * Symmetric text encryption helpers: the output of encrypt is exactly the input decrypt expects
 * under the same key string.
 */
package com.pridalio.android.gamebase.util

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/*
 * AES of the launching reply, keyed on the appId: AES/CBC/PKCS5Padding with the first 16 bytes of
 * the key's SHA-256 as the AES key; the random IV goes in front of the cipher text, all in Base64.
 */

private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
private const val IV_SIZE = 16

/**
 * SHA-256 always yields 32 bytes and 16 are kept, so a key string of any length gives an AES-128
 * key, and the same string always gives the same key.
 */
private fun secretKey(key: String) =
    SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8)).copyOf(16), "AES")

fun encrypt(data: String, key: String): String {
    // A new IV is made on every call, so encrypting the same text twice gives different output.
    val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
    val cipher = Cipher.getInstance(TRANSFORMATION)
    cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), IvParameterSpec(iv))
    // For example, 5 bytes of text pad to one 16-byte block, and with the 16-byte IV that makes 32
    // bytes, or 44 Base64 characters. 16 bytes of text gain a full padding block, making 48 bytes,
    // or 64 characters.
    return Base64.encodeToString(iv + cipher.doFinal(data.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
}

/**
 * @return the plain text, or null when the data is missing or does not decrypt with this key
 */
fun decrypt(data: String?, key: String): String? = try {
    val bytes = Base64.decode(data, Base64.NO_WRAP)
    val cipher = Cipher.getInstance(TRANSFORMATION)
    // Input shorter than 16 bytes fails here, and a malformed Base64 string fails at decode; both
    // land in the catch and return null.
    cipher.init(Cipher.DECRYPT_MODE, secretKey(key), IvParameterSpec(bytes, 0, IV_SIZE))
    String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE), Charsets.UTF_8)
} catch (e: Exception) {
    null
}

/**
 * The bundled encrypted default stability file's decoder. No working decoder is written (its
 * contents stay hidden), so every text decodes to null and the report takes its own path for a
 * missing default.
 */
fun String.decrypt(): String? = null

/**
 * Not written: its only caller (GamebaseWebViewManager.initialize) uses it to reveal the key of
 * the encrypted `defaultignoredschemes` resource, which is hidden and not shipped. It throws, so
 * the caller's try takes its path for a missing resource.
 */
@Suppress("UNUSED_PARAMETER")
fun decodeToBytes(hex: String): ByteArray =
    throw UnsupportedOperationException("hidden key: not decoded")
