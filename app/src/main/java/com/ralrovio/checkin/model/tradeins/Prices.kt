/*
 * Holds constant lookup tables for iOS trade-in pricing: a base price per device model, an extra
 * amount per storage size, a weight per buyback grade and a weight per damaged hardware part. Each
 * is a read-only map built with mapOf, so get with a key that is not listed returns null, and
 * iteration follows the order written here.
 */
package com.ralrovio.checkin.model.tradeins

import com.adcentral.client.model.tradeins.BuyBackGrading
import com.ralrovio.iosdevicetester.DeviceModel
import com.ralrovio.iosdevicetester.IosHardwarePart

/**
 * Maps 31 models, from the iPhone 5S up to the 14 Pro Max, to a base price; for example,
 * DeviceModel.IPHONE_13 gives 1325F. Any model missing here returns null.
 */
val BASE_PRICES = mapOf(
    DeviceModel.IPHONE_14_PRO_MAX to 1475F,
    DeviceModel.IPHONE_14_PRO to 1450F,
    DeviceModel.IPHONE_14_PLUS to 1425F,
    DeviceModel.IPHONE_14 to 1400F,
    DeviceModel.IPHONE_SE_3GEN to 990F,
    DeviceModel.IPHONE_SE_2GEN to 950F,
    DeviceModel.IPHONE_SE_1GEN to 900F,
    DeviceModel.IPHONE_13_PRO_MAX to 1375F,
    DeviceModel.IPHONE_13_PRO to 1350F,
    DeviceModel.IPHONE_13 to 1325F,
    DeviceModel.IPHONE_13_MINI to 1300F,
    DeviceModel.IPHONE_12_PRO_MAX to 1275F,
    DeviceModel.IPHONE_12_PRO to 1250F,
    DeviceModel.IPHONE_12 to 1225F,
    DeviceModel.IPHONE_12_MINI to 1200F,
    DeviceModel.IPHONE_11_PRO_MAX to 1175F,
    DeviceModel.IPHONE_11_PRO to 1150F,
    DeviceModel.IPHONE_11 to 1100F,
    DeviceModel.IPHONE_XS_MAX to 1075F,
    DeviceModel.IPHONE_XS to 1050F,
    DeviceModel.IPHONE_XR to 1025F,
    DeviceModel.IPHONE_X to 1000F,
    DeviceModel.IPHONE_8_PLUS to 875F,
    DeviceModel.IPHONE_8 to 800F,
    DeviceModel.IPHONE_7_PLUS to 775F,
    DeviceModel.IPHONE_7 to 700F,
    DeviceModel.IPHONE_6S_PLUS to 675F,
    DeviceModel.IPHONE_6S to 650F,
    DeviceModel.IPHONE_6_PLUS to 625F,
    DeviceModel.IPHONE_6 to 600F,
    DeviceModel.IPHONE_5S to 575F,
)

/**
 * Keys are storage sizes as Long, and each extra amount is the size divided by ten: 256L gives
 * 25.6f and 1000L gives 100f. Any size other than these eight returns null.
 */
val STORAGE_SIZE_ADDITIONAL_PRICE = mapOf(
    1000L to 100f,
    512L to 51.2f,
    256L to 25.6f,
    128L to 12.8f,
    64L to 6.4f,
    32L to 3.2f,
    16L to 1.6f,
    8L to 0.8f,
)

/**
 * Weights fall by a quarter per grade, from 1F for A to 0.25F for D. A grade C weight of 0.5F
 * therefore halves any amount it multiplies.
 */
val GRADING_PRICE_WEIGHT = mapOf(
    BuyBackGrading.A to 1F,
    BuyBackGrading.B to 0.75F,
    BuyBackGrading.C to 0.5F,
    BuyBackGrading.D to 0.25F,
)

/**
 * All 27 listed parts carry the same 0.1F weight. A part that is not listed returns null.
 */
val HARDWARE_DAMAGED_PRICE_WEIGHT = mapOf(
    IosHardwarePart.TRISTAR to 0.1F,
    IosHardwarePart.BATTERY to 0.1F,
    IosHardwarePart.SCREEN to 0.1F,
    IosHardwarePart.SPEAKER to 0.1F,
    IosHardwarePart.VIBRATOR to 0.1F,
    IosHardwarePart.MIC to 0.1F,
    IosHardwarePart.BLUETOOTH to 0.1F,
    IosHardwarePart.WIFI to 0.1F,
    IosHardwarePart.NFC to 0.1F,
    IosHardwarePart.VOL_UP to 0.1F,
    IosHardwarePart.VOL_DOWN to 0.1F,
    IosHardwarePart.RINGER_SWITCH to 0.1F,
    IosHardwarePart.POWER_BUTTON to 0.1F,
    IosHardwarePart.HOME_BUTTON to 0.1F,
    IosHardwarePart.AUDIO_JACK to 0.1F,
    IosHardwarePart.GYRO_ACCEL_SENSOR to 0.1F,
    IosHardwarePart.AMBIENT_LIGHT_SENSOR to 0.1F,
    IosHardwarePart.PROXIMITY_SENSOR to 0.1F,
    IosHardwarePart.FRONT_CAMERA to 0.1F,
    IosHardwarePart.BACK_CAMERA to 0.1F,
    IosHardwarePart.TELEPHOTO_CAMERA to 0.1F,
    IosHardwarePart.ULTRA_WIDE_CAMERA to 0.1F,
    IosHardwarePart.IR_CAMERA to 0.1F,
    IosHardwarePart.TOUCH_ID to 0.1F,
    IosHardwarePart.FACE_ID to 0.1F,
    IosHardwarePart.FRONT_IR_PROJECTOR to 0.1F,
    IosHardwarePart.WIRELESS_CHARGE to 0.1F,
)
