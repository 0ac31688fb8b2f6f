/*
 * Saves Twilio credentials onto the store form, pushes the store update, then asks the repository
 * to send a test SMS and reports the outcome through a callback. The sendingSmsTest flag in shared
 * data blocks overlapping runs and is reset in a finally block.
 */
package com.ralrovio.checkin.dashboard.settings.account

import com.adcentral.client.model.core.Store
import com.ralrovio.checkin.model.settings.TestSmsInfo
import com.ralrovio.checkin.model.settings.TwilioSetting

internal suspend fun AccountInfoSettingsComponentImpl.sendTestSms(
    twilioSettings: TwilioSetting,
    store: Store,
    testInfo: TestSmsInfo,
    handleTestSmsResult: (Boolean) -> Unit,
) {
    // Returns early while a test is running, so repeated taps can't start a second update and
    // send.
    if (data.sendingSmsTest) return
    data = data.copy(sendingSmsTest = true, smsTestSuccess = false)
    try {
        try {
            // The Twilio credentials are saved on the store before the test message is sent
            val storeEntity =
                data.storeForm.copy(
                    twilioServiceId = twilioSettings.twilioAccountService,
                    twilioAuthToken = twilioSettings.twilioAuthToken,
                    twilioAccountId = twilioSettings.twilioAccountId,
                )
            val updatedStore =
                organizationRepository.updateStore(
                    store = storeEntity,
                )
            // A null result stops the flow before any SMS is sent, and the catch below reports it
            // as false.
            if (updatedStore == null) {
                throw IllegalStateException("Couldn't update twilio settings for store ${store.id} - ${store.name}")
            }
            val validSettings =
                organizationRepository.testSms(
                    storeId = data.store.id,
                    phoneCode = testInfo.phoneCode,
                    phoneNumber = testInfo.phoneNumber,
                    message = testInfo.message,
                )
            handleTestSmsResult(validSettings)
        } catch (e: Exception) {
            handleTestSmsResult(false)
        }
    } finally {
        // Runs in finally, so the guard is cleared even when the result callback throws.
        data = data.copy(sendingSmsTest = false)
    }
}
