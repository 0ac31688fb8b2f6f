/*
 * Builds a DiagnosticComponent by passing every argument unchanged to DiagnosticComponentImpl,
 * while JvmName fixes the generated class name.
 */
@file:JvmName("DiagnosticComponentKt")

package com.ralrovio.checkin.diagnostic

import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.arkivanov.decompose.ComponentContext

/**
 * Silences the lint warning about a capitalized function name, which lets the call read like a
 * constructor.
 */
@Suppress("FunctionName")
fun DiagnosticComponent(
    user: User,
    organization: Organization,
    store: Store,
    context: ComponentContext,
    dependencies: DiagnosticComponent.Dependencies
): DiagnosticComponent = DiagnosticComponentImpl(
    user, organization, store, context, dependencies
)
