/*
 * JVM helpers for the API client: Blowfish encryption of locally stored strings wrapped in Base64,
 * gzip compression of text, IOException-based network error checks and java.util.prefs-backed
 * settings. Each encrypt or decrypt call builds its own Cipher through cipher(), so no cipher
 * state is shared between calls.
 */
package com.ralrovio.checkin.client

import com.ralrovio.logger.Logger
import com.russhwolf.settings.PreferencesSettings
import com.russhwolf.settings.Settings
import io.ktor.client.engine.HttpClientEngineConfig
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Base64
import java.util.prefs.Preferences
import java.util.zip.GZIPOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

internal object ApiClientPlatform {
    private val logger = Logger(this::class.simpleName!!)

    fun isNetworkException(throwable: Throwable) = throwable is IOException
    private val ENCRYPTION_KEY = "ENCRYPTION_KEY_PLACEHOLDER".toByteArray()

    fun encryptLocally(value: String): String =
        cipher(Cipher.ENCRYPT_MODE)
            .doFinal(value.toByteArray())
            .let { Base64.getEncoder().encodeToString(it) }

    /**
     * Returns null, after logging a warning, when the input is not valid Base64 or cannot be
     * decrypted; errors raised while cipher() builds the Cipher happen outside runCatching and
     * still throw.
     */
    fun decryptLocally(value: String): String? =
        cipher(Cipher.DECRYPT_MODE)
            .runCatching {
                doFinal(Base64.getDecoder().decode(value))
            }
            .onFailure(logger::w)
            .getOrNull()
            ?.let(::String)
    private fun cipher(cipherMode: Int): Cipher {
        val secretKey = SecretKeySpec(ENCRYPTION_KEY, "Blowfish")
        return Cipher
            .getInstance("Blowfish")
            .apply { init(cipherMode, secretKey) }
    }

    fun encodeToGzip(content: String): ByteArray = ByteArrayOutputStream().use { outputStream ->
        GZIPOutputStream(outputStream).use { gzipOutputStream ->
            content.byteInputStream().use { inputStream ->
                inputStream.copyTo(gzipOutputStream)
            }
        }
        // Read only after the GZIPOutputStream block has closed, because closing writes the gzip
        // trailer that the returned bytes must include.
        outputStream.toByteArray()
    }

    fun configureEngine(httpClientEngineConfig: HttpClientEngineConfig) {}

    fun getSettings(settingsKey: String): Settings =
        if(settingsKey.isNotEmpty())
            /**
             * A non-empty key gets its own child node under the user root, while an empty key uses
             * the root node itself.
             */
            PreferencesSettings(Preferences.userRoot().node("com/adcentral/$settingsKey"))
        else
            PreferencesSettings(Preferences.userRoot())
}
