package com.garrotec.duoshua.utils

import java.nio.charset.Charset
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES as the app and its server exchange it: requests are AES/ECB, answers AES/CBC, both with
 * PKCS5 padding and plain Base64 text.
 */
object AESUtils {

    /** AES/ECB/PKCS5Padding with the key's UTF-8 bytes; the result is Base64 without line breaks. */
    @JvmStatic
    fun encrypt(data: String, key: String): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"))
        return Base64.getEncoder().encodeToString(cipher.doFinal(data.toByteArray(Charsets.UTF_8)))
    }

    /** AES/CBC/PKCS5Padding decryption of Base64 text; the plain bytes are read in the given charset. */
    @JvmStatic
    fun AESdecrypt(data: String, charset: String, key: String, iv: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(
            Cipher.DECRYPT_MODE,
            SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"),
            IvParameterSpec(iv.toByteArray(Charsets.UTF_8))
        )
        return String(cipher.doFinal(Base64.getDecoder().decode(data)), Charset.forName(charset))
    }
}
