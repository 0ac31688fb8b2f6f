/*
 * Looks up GSM data for an IMEI inside createDestroyLaunch and turns each kind of response into
 * either an IMEI status or an Error output.
 */
package com.ralrovio.checkin.checkIn.test

import com.adcentral.localization.MR
import com.ralrovio.gsm.client.GsmContentResponse
import com.ralrovio.gsm.client.GsmErrorResponse
import com.ralrovio.gsm.client.GsmV2ContentResponse
import com.ralrovio.checkin.base.createDestroyLaunch

internal fun CheckInTestComponentImpl.onRunImei(imei: String) {
    createDestroyLaunch {
        when (val response = checkInRepository.findDeviceGsmData(imei)) {
            is GsmContentResponse -> {
                // Blacklist status, greylist status and history are passed in that order.
                getGSMImeiStatus(
                    response.blacklistStatus,
                    response.greylistStatus,
                    response.imeiHistory
                )
            }

            is GsmV2ContentResponse -> {
                // V2 responses carry the same three fields, so they are handled the same way.
                getGSMImeiStatus(
                    response.blacklistStatus,
                    response.greylistStatus,
                    response.imeiHistory
                )
            }

            is GsmErrorResponse -> {
                // A null error message is shown as an empty detail string.
                output(
                    CheckInTestComponent.Output.Error(MR.strings.unexpected_error.localized(), response.message ?: "")
                )
            }
            // A null response produces no output.
            null -> {}
        }
    }
}
