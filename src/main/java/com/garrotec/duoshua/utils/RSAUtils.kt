package com.garrotec.duoshua.utils

import java.io.ByteArrayOutputStream
import java.security.Key
import java.security.KeyFactory
import java.security.interfaces.RSAKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher

/**
 * RSA (ECB, PKCS#1 padding) in blocks sized to the key, as the app and its server exchange it.
 */
object RSAUtils {

    private const val TRANSFORMATION = "RSA/ECB/PKCS1Padding"

    /** Encrypts the UTF-8 text with an X.509 public key; the result is MIME Base64 with "\n" breaks. */
    @JvmStatic
    fun encryptByPublicKey(data: String, base64Key: String): String {
        val key = KeyFactory.getInstance("RSA")
            .generatePublic(X509EncodedKeySpec(Base64.getMimeDecoder().decode(base64Key)))
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key)
        val out = doBlocks(cipher, data.toByteArray(Charsets.UTF_8), keyBytes(key) - 11)
        return Base64.getMimeEncoder(76, "\n".toByteArray()).encodeToString(out)
    }

    /** Decrypts Base64 text (line breaks allowed) with a PKCS#8 private key and returns the UTF-8 text. */
    @JvmStatic
    fun decryptByPrivateKey(data: String, base64Key: String): String {
        val key = KeyFactory.getInstance("RSA")
            .generatePrivate(PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(base64Key)))
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key)
        val out = doBlocks(cipher, Base64.getMimeDecoder().decode(data), keyBytes(key))
        return String(out, Charsets.UTF_8)
    }

    private fun keyBytes(key: Key): Int = ((key as RSAKey).modulus.bitLength() + 7) / 8

    private fun doBlocks(cipher: Cipher, input: ByteArray, blockSize: Int): ByteArray {
        val out = ByteArrayOutputStream()
        var offset = 0
        while (offset < input.size) {
            val length = minOf(blockSize, input.size - offset)
            out.write(cipher.doFinal(input, offset, length))
            offset += length
        }
        return out.toByteArray()
    }
}
