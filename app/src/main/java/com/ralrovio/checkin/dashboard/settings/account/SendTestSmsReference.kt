/*
 * Wraps an untyped receiver as a two-argument function that forwards the Twilio setting and test
 * SMS info to onSendTestSms.
 */
package com.ralrovio.checkin.dashboard.settings.account

import com.ralrovio.checkin.model.settings.TestSmsInfo
import com.ralrovio.checkin.model.settings.TwilioSetting

@Suppress("unused")
private class SendTestSmsReference(private val receiver: Any) :
    (TwilioSetting, TestSmsInfo) -> Unit {
    override fun invoke(
        setting: TwilioSetting,
        testSmsInfo: TestSmsInfo
    ) {
        // This cast is unchecked, so a receiver that is not an AccountInfoSettingsComponent.Model
        // throws ClassCastException here.
        val component = receiver as AccountInfoSettingsComponent.Model
        return component.onSendTestSms(setting, testSmsInfo)
    }
}
