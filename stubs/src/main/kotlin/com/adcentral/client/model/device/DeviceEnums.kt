// Stand-in for the outside library package com.adcentral.client.model.device (device enums the program uses).
package com.adcentral.client.model.device

import kotlinx.serialization.Serializable

/** Kind of device a check-in is for; [rawValue] is the wire value. */
@Serializable
enum class DeviceTypes {
    SMARTPHONE, TABLET, SMARTWATCH, LAPTOP, COMPUTER, GAME_CONSOLE, OTHER;

    val rawValue: String get() = name
}

/** "GAME_CONSOLE" -> "Game Console". */
fun DeviceTypes.toDisplayName(): String =
    name.lowercase().split('_').joinToString(" ") { it.replaceFirstChar(Char::uppercaseChar) }

/** Reads a constant name or a display name ("Game Console", "game_console"); anything else is OTHER. */
fun toDeviceTypes(value: String): DeviceTypes {
    val key = value.trim().replace(' ', '_').uppercase()
    return DeviceTypes.entries.firstOrNull { it.name == key } ?: DeviceTypes.OTHER
}

@JvmName("stringToDeviceTypes")
fun String.toDeviceTypes(): DeviceTypes = toDeviceTypes(this)

/** How a device was tested: by the Android or the iOS tester, or by hand. */
@Serializable
enum class DeviceTestTypes { ANDROID, IOS, MANUAL }

@Serializable
enum class DevicePasswordTypes {
    CODE, PATTERN;

    companion object {
        fun toEnumType(value: String?): DevicePasswordTypes? = entries.firstOrNull { it.name.equals(value, ignoreCase = true) }
    }
}

@Serializable
enum class DeviceCarrierModes { UNLOCKED, LOCKED }

/** The three images of a device-review ad. */
@Serializable
enum class DeviceReviewAdvertisingFileTypes { BACKGROUND, INITIAL, HOVER }

/** Whose ad it is: one store's, or the whole organization's. */
@Serializable
enum class DeviceReviewAdvertisingTypes { STORE, ORGANIZATION }
