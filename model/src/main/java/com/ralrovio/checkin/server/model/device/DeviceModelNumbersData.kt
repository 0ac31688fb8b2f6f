/*
 * Groups every model number string under one brand and model name.
 */
package com.ralrovio.checkin.server.model.device

data class DeviceModelNumbersData(
    val brandName: String,
    val modelName: String,
    val modelNumbers: List<String>
)
