package com.ralrovio.checkin.login.views

import com.arkivanov.decompose.ComponentContext

/**
 * Public entry point, so the implementation class can stay internal to this module.
 */
fun VerifyPasswordPhoneComponent(
    countryCode: String,
    phoneNumber: String,
    context: ComponentContext,
    dependencies: VerifyPasswordPhoneComponent.Dependencies
): VerifyPasswordPhoneComponent {
    return VerifyPasswordPhoneComponentImpl(
        countryCode,
        phoneNumber,
        context,
        dependencies
    )
}
