/*
 * Backs a nullable string property with Settings and encrypts it through ApiClientPlatform.
 * Writing encrypts the value before storing it, and reading decrypts whatever is found. The key is
 * the one passed in, or the property name when that is null, as OptionalKeyDelegate resolves it.
 */
package com.ralrovio.checkin.client.persist

import com.ralrovio.checkin.client.ApiClientPlatform
import com.russhwolf.settings.Settings

internal class NullableEncryptedStringDelegate(
    private val settings: Settings,
    key: String?,
) : OptionalKeyDelegate<String?>(key) {
    // Values are stored encrypted as strings; the type dispatch follows the typed Settings accessors.
    override fun getValue(key: String): String? =
        when (String::class) {
            // The dispatch subject is fixed to String::class, so the getStringOrNull branch
            // supplies the value, and a missing key yields null with decryption skipped.
            Int::class -> settings.getIntOrNull(key) as String?
            Long::class -> settings.getLongOrNull(key) as String?
            String::class -> settings.getStringOrNull(key)
            Float::class -> settings.getFloatOrNull(key) as String?
            Double::class -> settings.getDoubleOrNull(key) as String?
            Boolean::class -> settings.getBooleanOrNull(key) as String?
            else -> throw IllegalArgumentException("Invalid type!")
        }?.let(ApiClientPlatform::decryptLocally)

    override fun setValue(key: String, value: String?) {
        // Null stays null here, so encryptLocally only ever receives a real value.
        val encryptedValue = value
            ?.let(ApiClientPlatform::encryptLocally)
        when (encryptedValue) {
            // Assigning null deletes the key rather than storing anything, so the next read
            // returns null.
            null -> settings.remove(key)
            else -> when (String::class) {
                Int::class -> settings.putInt(key, encryptedValue as Int)
                Long::class -> settings.putLong(key, encryptedValue as Long)
                // The ciphertext string is stored under the resolved key, replacing any earlier
                // value.
                String::class -> settings.putString(key, encryptedValue)
                Float::class -> settings.putFloat(key, encryptedValue as Float)
                Double::class -> settings.putDouble(key, encryptedValue as Double)
                Boolean::class -> settings.putBoolean(key, encryptedValue as Boolean)
                else -> throw IllegalArgumentException("Invalid type!")
            }
        }
    }
}
