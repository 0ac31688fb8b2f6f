/*
 * Holds the logger used by the email confirmation component and a factory that returns the
 * internal implementation behind the public interface.
 */
package com.ralrovio.checkin.login.views

import com.arkivanov.decompose.ComponentContext
import com.ralrovio.logger.Logger

internal val logger = Logger(ConfirmEmailAddressComponent::class.simpleName!!)

fun ConfirmEmailAddressComponent(
    context: ComponentContext,
    dependencies: ConfirmEmailAddressComponent.Dependencies,
): ConfirmEmailAddressComponent = ConfirmEmailAddressComponentImpl(context, dependencies)
