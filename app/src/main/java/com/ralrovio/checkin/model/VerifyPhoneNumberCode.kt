/*
 * Holds six digit fields as separate strings, each empty by default, so a partly entered code can
 * be built.
 */
package com.ralrovio.checkin.model

data class VerifyPhoneNumberCode(
    val digit1: String = "",
    val digit2: String = "",
    val digit3: String = "",
    val digit4: String = "",
    val digit5: String = "",
    val digit6: String = ""
)
