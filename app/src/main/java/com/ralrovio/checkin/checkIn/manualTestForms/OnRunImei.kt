/*
 * Looks up GSM data for an IMEI and applies it to the manual test form state held by the
 * component. Both content response types go through the same steps. The GSM brand, marketing name
 * and model name are stored first. A brand that matches the loaded brand list then sets the form's
 * manufacturer, clears the model and schedules the model list load. Validation and the IMEI status
 * check follow. An error response is sent to the component's output as a localized error, and a
 * null result does nothing.
 */
package com.ralrovio.checkin.checkIn.manualTestForms

import com.adcentral.localization.MR
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.gsm.client.GsmContentResponse
import com.ralrovio.gsm.client.GsmErrorResponse
import com.ralrovio.gsm.client.GsmV2ContentResponse
import kotlinx.coroutines.delay

internal suspend fun onRunImei(
    component: CheckInManualTestFormComponentImpl,
    imei: String,
    model: CheckInManualTestFormComponentImplModel
) {
    when (val result = component.checkInRepository.findDeviceGsmData(imei)) {
        is GsmContentResponse -> {
            // These are stored before the brand check, so they reflect this lookup even when the
            // brand is not in the list.
            component.data = component.data.copy(
                gsmBrand = result.brandName,
                gsmModel = result.marketingName,
                gsmMpn = result.modelName
            )

            // Matching is an exact, case-sensitive comparison of names. With no match, the form's
            // manufacturer, model and color keep their current values.
            val foundBrand =
                component.data.deviceBrands.find { it.name == result.brandName }
            if (foundBrand != null) {
                // reset models
                component.data = component.data.copy(
                    deviceManualTestDetail = component.data.deviceManualTestDetail.copy(
                        deviceManufacturer = result.brandName,
                        deviceModel = "",
                        deviceColor = "isFakeColor"
                    ),
                    selectedBrand = foundBrand
                )

                // select brand & list below.
                component.resumePauseLaunch {
                    // The model list load waits two seconds inside resumePauseLaunch. The
                    // marketing name goes through processModelName before it is used to pick the
                    // model.
                    delay(2000)
                    model.setDeviceModels(
                        brand = foundBrand,
                        modelName = component.processModelName(result.marketingName)
                    )
                }
            }
            // Runs whether or not a brand matched, so the blacklist, greylist and history status
            // is requested on every content response.
            component.validateManualTest()
            component.getGSMImeiStatus(
                result.blacklistStatus,
                result.greylistStatus,
                result.imeiHistory
            )
        }

        is GsmV2ContentResponse -> {
            // Same steps as the branch above; this response type exposes the same field names.
            component.data = component.data.copy(
                gsmBrand = result.brandName,
                gsmModel = result.marketingName,
                gsmMpn = result.modelName
            )

            val foundBrand =
                component.data.deviceBrands.find { it.name == result.brandName }
            if (foundBrand != null) {
                // reset models
                component.data = component.data.copy(
                    deviceManualTestDetail = component.data.deviceManualTestDetail.copy(
                        deviceManufacturer = result.brandName,
                        deviceModel = "",
                        deviceColor = "isFakeColor"
                    ),
                    selectedBrand = foundBrand
                )
                // select brand & list below.
                component.resumePauseLaunch {
                    delay(2000)

                    model.setDeviceModels(
                        brand = foundBrand,
                        modelName = component.processModelName(result.marketingName)
                    )
                }
            }
            component.validateManualTest()
            component.getGSMImeiStatus(
                result.blacklistStatus,
                result.greylistStatus,
                result.imeiHistory
            )
        }

        is GsmErrorResponse -> {
            // A null message becomes an empty string, so the error output is sent with a non-null
            // detail.
            component.output(
                CheckInManualTestFormComponent.Output.Error(
                    MR.strings.unexpected_error.localized(), result.message ?: ""
                )
            )
        }

        // A null lookup result returns with no state change and no output.
        null -> {}
    }
}
