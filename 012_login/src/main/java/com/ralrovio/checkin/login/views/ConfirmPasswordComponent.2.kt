package com.ralrovio.checkin.login.views

import com.arkivanov.decompose.ComponentContext

/**
 * Returns the interface type, so callers never depend on the internal implementation.
 */
fun ConfirmPasswordComponent(
    context: ComponentContext,
    dependencies: ConfirmPasswordComponent.Dependencies,
): ConfirmPasswordComponent =
    ConfirmPasswordComponentImpl(context, dependencies)
