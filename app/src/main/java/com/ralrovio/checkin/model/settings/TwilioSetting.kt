/*
 * Groups three required Twilio account strings into one immutable value with no defaults.
 */
package com.ralrovio.checkin.model.settings

data class TwilioSetting(
    val twilioAccountId: String,
    val twilioAuthToken: String,
    val twilioAccountService: String
)
