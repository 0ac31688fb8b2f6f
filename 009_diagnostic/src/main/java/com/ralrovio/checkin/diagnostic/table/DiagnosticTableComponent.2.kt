package com.ralrovio.checkin.diagnostic.table

import com.adcentral.client.model.core.User
import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.diagnostic.DiagnosticComponent

/**
 * Exposes only the interface type and hides the implementation. showFactoryResetResult defaults to
 * false.
 */
fun DiagnosticTableComponent(
    context: ComponentContext,
    dependencies: DiagnosticTableComponent.Dependencies,
    stateBase: DiagnosticComponent.State,
    user: User,
    showFactoryResetResult: Boolean = false,
): DiagnosticTableComponent = DiagnosticTableComponentImpl(
    context = context,
    dependencies = dependencies,
    stateBase = stateBase,
    user = user,
    showFactoryResetResult = showFactoryResetResult
)
