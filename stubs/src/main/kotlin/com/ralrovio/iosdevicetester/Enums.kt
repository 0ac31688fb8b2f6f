// Stand-in for the outside library com.ralrovio.iosdevicetester (a phone-testing library; the real phone is not here): its enums.
package com.ralrovio.iosdevicetester

/** Finds the constant whose name matches [value], ignoring case and treating spaces, dashes and slashes as underscores.
 * The result enums take Any?, so a result given as the constant itself is read back as is. */
internal inline fun <reified E : Enum<E>> enumOrNull(value: String?): E? {
    val key = value?.trim()?.replace(Regex("[ /-]"), "_")?.uppercase() ?: return null
    return enumValues<E>().firstOrNull { it.name == key }
}

enum class TestStatus {
    SUCCESS, ERROR, FAILED, LOADING, PROGRESS, IN_PROGRESS;

    /** A section whose reading has not succeeded shows its values as unknown. */
    fun isUnknownStatus(): Boolean = this != SUCCESS
}

enum class ExternalDiagnosticTestResult {
    PASS, DAMAGED, WARNING, TESTING, NOT_APPLY, COMING_SOON;

    companion object {
        fun fromString(value: Any?): ExternalDiagnosticTestResult? = enumOrNull<ExternalDiagnosticTestResult>(value?.toString())
    }
}

enum class InternalDiagnosticTestResult {
    PASS, DAMAGED, TESTING, NOT_APPLY, COMING_SOON;

    companion object {
        fun fromString(value: Any?): InternalDiagnosticTestResult? = enumOrNull<InternalDiagnosticTestResult>(value?.toString())
    }
}

enum class ManualTestResult {
    PASS, DAMAGED, NOT_APPLY, COMING_SOON;

    companion object {
        fun fromString(value: Any?): ManualTestResult? = enumOrNull<ManualTestResult>(value?.toString())
    }
}

enum class IosPartVerificationResult {
    ORIGINAL, REPLACED, DAMAGED, UNKNOWN, NOT_APPLY, COMING_SOON;

    companion object {
        fun fromString(value: Any?): IosPartVerificationResult? = enumOrNull<IosPartVerificationResult>(value?.toString())
    }
}

enum class ActivationState {
    ACTIVATED, DEACTIVATED, UNACTIVATED;

    companion object {
        fun fromStringEnum(value: String?): ActivationState? = enumOrNull<ActivationState>(value)
    }
}

enum class SimStatus {
    ABSENT, PRESENT, READY, INSERTED, INSERTED_READY, INSERTED_LOCKED;

    companion object {
        fun fromStringEnum(value: String?): SimStatus? = enumOrNull<SimStatus>(value)
    }
}

enum class SimTrayStatus {
    ABSENT, PRESENT, INSERTED, INSERTED_WITH_SIM, INSERTED_WITHOUT_SIM;

    companion object {
        fun fromStringEnum(value: String?): SimTrayStatus? = enumOrNull<SimTrayStatus>(value)
    }
}

enum class CarrierLockStatus { LOCKED, NO_LOCK, UNKNOWN }

enum class IOsMode {
    NORMAL, RECOVERY, DFU;

    companion object {
        fun fromStringEnum(value: String?): IOsMode? = enumOrNull<IOsMode>(value)
    }
}

enum class AndroidMode {
    NORMAL, RECOVERY, BOOTLOADER, SIDELOAD;

    companion object {
        fun fromStringEnum(value: String?): AndroidMode? = enumOrNull<AndroidMode>(value)
    }
}

enum class DeviceType {
    IPHONE, IPAD, IPOD, ANDROID_PHONE, ANDROID_TABLET, UNKNOWN;

    companion object {
        fun fromStringEnum(value: String?): DeviceType? = enumOrNull<DeviceType>(value)
    }
}

enum class DeviceTestType { CHECK_INS, DIAGNOSTICS }

enum class IosButtons {
    HOME_BUTTON, POWER_BUTTON, VOL_UP, VOL_DOWN, RINGER_SWITCH, ACTION_BUTTON, CAPTURE_BUTTON;

    companion object {
        fun fromStringEnum(value: String?): IosButtons? = enumOrNull<IosButtons>(value)
    }
}

enum class IosColor {
    BLACK, WHITE, SILVER, GOLD, ROSE_GOLD, SPACE_GRAY, SPACE_BLACK, JET_BLACK, RED, BLUE, GREEN, YELLOW, PURPLE, PINK,
    CORAL, GRAPHITE, MIDNIGHT, STARLIGHT, PACIFIC_BLUE, SIERRA_BLUE, ALPINE_GREEN, DEEP_PURPLE, NATURAL_TITANIUM, UNKNOWN;

    companion object {
        fun fromStringEnum(value: String?): IosColor? = enumOrNull<IosColor>(value)
    }
}

enum class IosEnclosureColor {
    BLACK, WHITE, SILVER, GOLD, ROSE_GOLD, SPACE_GRAY, SPACE_BLACK, JET_BLACK, RED, BLUE, GREEN, YELLOW, PURPLE, PINK,
    CORAL, GRAPHITE, MIDNIGHT, STARLIGHT, PACIFIC_BLUE, SIERRA_BLUE, ALPINE_GREEN, DEEP_PURPLE, NATURAL_TITANIUM, UNKNOWN;

    companion object {
        fun fromStringEnum(value: String?): IosEnclosureColor? = enumOrNull<IosEnclosureColor>(value)
    }
}

/** Cellular technology the modem reports; shown by name. */
enum class IosActiveWirelessTechnology {
    GSM, CDMA, UMTS, LTE, NR, UNKNOWN;

    companion object {
        fun fromStringEnum(value: String?): IosActiveWirelessTechnology? = enumOrNull<IosActiveWirelessTechnology>(value)
    }
}

enum class AndroidActiveWirelessTechnology {
    GSM, CDMA, UMTS, LTE, NR, UNKNOWN;

    companion object {
        fun fromString(value: String?): AndroidActiveWirelessTechnology? = enumOrNull<AndroidActiveWirelessTechnology>(value)
    }
}

/** Sales region of the part number ("LL/A" is written LL_A; toString keeps the underscore). */
enum class IosRegionCode {
    LL_A, C_A, X_A, B_A, ZD_A, ZP_A, CH_A, J_A, KH_A, TA_A, ZA_A, FS_A, T_A, E_A, UNKNOWN;

    companion object {
        fun fromStringEnum(value: String?): IosRegionCode? = enumOrNull<IosRegionCode>(value)
    }
}

enum class RegionCode {
    US, CA, MX, GB, EU, CN, JP, KR, IN, BR, AU, UNKNOWN;

    companion object {
        fun fromString(value: String?): RegionCode? = enumOrNull<RegionCode>(value)
    }
}

/** Battery health codes as the Android battery service numbers them. */
enum class AndroidBatteryHealth(val intValue: Int, val displayName: String) {
    UNKNOWN(1, "Unknown"), GOOD(2, "Good"), OVERHEAT(3, "Overheat"), DEAD(4, "Dead"),
    OVER_VOLTAGE(5, "Over voltage"), UNSPECIFIED_FAILURE(6, "Failure"), COLD(7, "Cold");

    companion object {
        fun fromInt(value: Int?): AndroidBatteryHealth? = entries.firstOrNull { it.intValue == value }
    }
}

/** Charge status codes as the Android battery service numbers them. */
enum class AndroidChargeStatus(val intValue: Int) {
    UNKNOWN(1), CHARGING(2), DISCHARGING(3), NOT_CHARGING(4), FULL(5);

    companion object {
        fun fromInt(value: Int?): AndroidChargeStatus? = entries.firstOrNull { it.intValue == value }
    }
}

/** iPhone models, each with the hardware identifiers that name it. */
enum class DeviceModel(vararg val identifiers: String) {
    IPHONE_5S("iPhone6,1", "iPhone6,2"), IPHONE_6("iPhone7,2"), IPHONE_6_PLUS("iPhone7,1"),
    IPHONE_6S("iPhone8,1"), IPHONE_6S_PLUS("iPhone8,2"), IPHONE_SE_1GEN("iPhone8,4"),
    IPHONE_7("iPhone9,1", "iPhone9,3"), IPHONE_7_PLUS("iPhone9,2", "iPhone9,4"),
    IPHONE_8("iPhone10,1", "iPhone10,4"), IPHONE_8_PLUS("iPhone10,2", "iPhone10,5"), IPHONE_X("iPhone10,3", "iPhone10,6"),
    IPHONE_XS("iPhone11,2"), IPHONE_XS_MAX("iPhone11,4", "iPhone11,6"), IPHONE_XR("iPhone11,8"),
    IPHONE_11("iPhone12,1"), IPHONE_11_PRO("iPhone12,3"), IPHONE_11_PRO_MAX("iPhone12,5"), IPHONE_SE_2GEN("iPhone12,8"),
    IPHONE_12_MINI("iPhone13,1"), IPHONE_12("iPhone13,2"), IPHONE_12_PRO("iPhone13,3"), IPHONE_12_PRO_MAX("iPhone13,4"),
    IPHONE_13_PRO("iPhone14,2"), IPHONE_13_PRO_MAX("iPhone14,3"), IPHONE_13_MINI("iPhone14,4"), IPHONE_13("iPhone14,5"),
    IPHONE_SE_3GEN("iPhone14,6"), IPHONE_14("iPhone14,7"), IPHONE_14_PLUS("iPhone14,8"),
    IPHONE_14_PRO("iPhone15,2"), IPHONE_14_PRO_MAX("iPhone15,3");

    companion object {
        /** Accepts a hardware identifier ("iPhone12,1") or a constant name ("IPHONE_11"). */
        fun fromString(value: String?): DeviceModel? =
            entries.firstOrNull { model -> model.identifiers.any { it.equals(value?.trim(), ignoreCase = true) } }
                ?: enumOrNull<DeviceModel>(value)
    }
}

enum class IosHardwarePart {
    SCREEN, BATTERY, FRONT_CAMERA, BACK_CAMERA, TELEPHOTO_CAMERA, ULTRA_WIDE_CAMERA, IR_CAMERA, FRONT_IR_PROJECTOR,
    FACE_ID, TOUCH_ID, HOME_BUTTON, POWER_BUTTON, VOL_UP, VOL_DOWN, RINGER_SWITCH, SPEAKER, MIC, VIBRATOR, AUDIO_JACK,
    PROXIMITY_SENSOR, AMBIENT_LIGHT_SENSOR, GYRO_ACCEL_SENSOR, TRISTAR, WIFI, BLUETOOTH, NFC, WIRELESS_CHARGE
}

enum class ManualTest {
    VIBRATOR, SPEAKER, LCD, WIRELESS_CHARGE, TOUCHSCREEN, LED_FLASH, MIC, FRONT_CAMERA, BACK_CAMERA, WIFI, BLUETOOTH, NFC
}

enum class IosManualTest { NONE, VIBRATOR, SPEAKER, LCD, WIRELESS_CHARGE, TOUCHSCREEN, LED_FLASH, MIC }

enum class IosCommands { ACTIVATE, DEACTIVATE, ERASE, REBOOT, SHUTDOWN, RECOVERY }

enum class IosProperties {
    ASSISTIVE_TOUCH, INVERT_DISPLAY, VOICE_OVER, WIFI_CONNECTION, SETUP_DONE, VISUAL_ALERTS, VIBRATION, LANGUAGE
}

enum class IosPropertiesValues { ENABLE, DISABLE, ENGLISH, SPANISH }

enum class IosDeviceConnectionType { USB, NETWORK }

enum class IosDeviceActivationStatus { SUCCESS, ID_REQUIRED, ERROR }

enum class IosAccessory {
    MAGSAFE_CHARGER, MAGSAFE_CASE, MAGSAFE_WALLET, UNKNOWN;

    companion object {
        fun fromString(value: String?): IosAccessory? = enumOrNull<IosAccessory>(value)
    }
}

enum class IosAccessoryConnectionType {
    WIRED, INDUCTIVE, WIRELESS, UNKNOWN;

    companion object {
        fun fromString(value: String?): IosAccessoryConnectionType? = enumOrNull<IosAccessoryConnectionType>(value)
    }
}

enum class HelperMessageType {
    FACTORY_RESET_PERMISSION, FACTORY_RESET_STARTED, FACTORY_RESET_ALLOWED, FACTORY_RESET_DENIED;

    companion object {
        fun fromString(value: String?): HelperMessageType? = enumOrNull<HelperMessageType>(value)
    }
}
