/*
 * Wraps an untyped receiver as a one-argument function that casts it to
 * AccountInfoSettingsComponent.Model and forwards the setting to onSaveSmsSettings.
 */
package com.ralrovio.checkin.dashboard.settings.account

import com.ralrovio.checkin.model.settings.TwilioSetting

@Suppress("unused")
private class SaveSmsSettingsReference(private val receiver: Any) :
    (TwilioSetting) -> Unit {
    override fun invoke(setting: TwilioSetting) {
        return (receiver as AccountInfoSettingsComponent.Model).onSaveSmsSettings(setting)
    }
}
