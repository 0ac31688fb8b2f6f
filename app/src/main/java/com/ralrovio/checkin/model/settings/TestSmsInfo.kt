/*
 * Bundles a phone code, phone number and message text into one immutable value with no defaults.
 */
package com.ralrovio.checkin.model.settings

data class TestSmsInfo (
    val phoneCode: String,
    val phoneNumber: String,
    val message: String
)
