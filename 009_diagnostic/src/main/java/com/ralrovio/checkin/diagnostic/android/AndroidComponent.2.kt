package com.ralrovio.checkin.diagnostic.android

import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.diagnostic.DiagnosticComponent

/**
 * Callers see only the AndroidComponent type; AndroidComponentImpl stays behind this same-named
 * factory.
 */
fun AndroidComponent(
    context: ComponentContext,
    dependencies: AndroidComponent.Dependencies,
    stateBase: DiagnosticComponent.State
): AndroidComponent = AndroidComponentImpl(context, dependencies, stateBase)
