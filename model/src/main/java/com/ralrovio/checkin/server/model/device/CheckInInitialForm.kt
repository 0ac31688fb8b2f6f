/*
 * Holds a device check-in form's answers in a serializable sealed class whose one variant,
 * FormData, stores them as strings plus one integer.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
sealed class CheckInInitialForm {
    @Serializable
    data class FormData(
        val doesDevicePowerOn: String = "",
        val devicePassword: String = "",
        val devicePasswordType: Int = 0,
        val deviceColor: String = "",
        val location: String = "",
        val deviceMainProblem: String = "",
        val wasDeviceInContactWithLiquids: String = "",
        val wasDevicePreviouslyRepaired: String = "",
        val backGlassCracked: String = "",
        val deviceAccessories: String = "",
        val additionalAccessories: String = ""
    ) : CheckInInitialForm()
}
