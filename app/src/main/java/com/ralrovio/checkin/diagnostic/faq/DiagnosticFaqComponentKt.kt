/*
 * A public factory that returns a DiagnosticFaqComponent by passing its four arguments straight to
 * the internal DiagnosticFaqComponentImpl.
 */
package com.ralrovio.checkin.diagnostic.faq

import com.adcentral.client.model.core.User
import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.diagnostic.DiagnosticComponent

fun DiagnosticFaqComponent(
    context: ComponentContext,
    dependencies: DiagnosticFaqComponent.Dependencies,
    stateBase: DiagnosticComponent.State,
    user: User,
): DiagnosticFaqComponent =
    DiagnosticFaqComponentImpl(context, dependencies, stateBase, user)
