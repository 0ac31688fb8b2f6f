/*
 * Enumerates device kinds, each with a display string, and converts between those strings, this
 * enum and the client DeviceTypes enum. String lookup ignores case.
 */
package com.ralrovio.checkin.server.model.device

enum class DeviceTypes(val value: String) {
    IPHONE("iPhone"),
    ANDROID("Android"),
    SMARTPHONE("Smartphone"),
    LAPTOP("Laptop"),
    TABLET("Tablet"),
    CONSOLE("Console"),
    SMARTWATCH("Smartwatch"),
    COMPUTER("Computer"),
    OTHER("Other");



    companion object {

        /**
         * Returns the first entry whose value matches ignoring case: "IPHONE" gives IPHONE, and
         * "Phone" gives null.
         */
        fun get(value: String): DeviceTypes? {
            return entries.find {
                it.value.equals(value, ignoreCase = true)
            }
        }

        fun getValuesByString(items: List<String>): List<DeviceTypes> {
            // Unmatched strings are dropped, so ["tablet", "foo"] gives [TABLET].
            return items.mapNotNull { DeviceTypes.get(it) }
        }

        fun getValue(it: DeviceTypes): String = it.value

        /**
         * IPHONE, ANDROID and SMARTPHONE all map to SMARTPHONE, so this mapping cannot be reversed
         * uniquely.
         */
        fun DeviceTypes.toPgDeviceTypes(): com.adcentral.client.model.device.DeviceTypes {
            return when(this) {
                IPHONE -> com.adcentral.client.model.device.DeviceTypes.SMARTPHONE
                ANDROID -> com.adcentral.client.model.device.DeviceTypes.SMARTPHONE
                SMARTPHONE -> com.adcentral.client.model.device.DeviceTypes.SMARTPHONE
                LAPTOP -> com.adcentral.client.model.device.DeviceTypes.LAPTOP
                TABLET -> com.adcentral.client.model.device.DeviceTypes.TABLET
                // The target name differs here.
                CONSOLE -> com.adcentral.client.model.device.DeviceTypes.GAME_CONSOLE
                SMARTWATCH -> com.adcentral.client.model.device.DeviceTypes.SMARTWATCH
                COMPUTER -> com.adcentral.client.model.device.DeviceTypes.COMPUTER
                OTHER -> com.adcentral.client.model.device.DeviceTypes.OTHER
            }
        }
        /**
         * Rebuilt on each access, in declaration order.
         */
        val stringValues: List<String> get() = entries.map { it.value }
    }
}
