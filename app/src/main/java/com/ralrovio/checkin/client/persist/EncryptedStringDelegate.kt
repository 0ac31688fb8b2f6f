/*
 * Lets a property be declared as `by settings.nullableEncryptedString(key)`, which returns the
 * encrypting delegate.
 */
package com.ralrovio.checkin.client.persist

import com.russhwolf.settings.Settings
import kotlin.properties.ReadWriteProperty

public fun Settings.nullableEncryptedString(
    key: String,
): ReadWriteProperty<Any?, String?> = NullableEncryptedStringDelegate(this, key)
