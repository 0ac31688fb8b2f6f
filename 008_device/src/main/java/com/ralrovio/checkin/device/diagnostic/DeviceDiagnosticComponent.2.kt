package com.ralrovio.checkin.device.diagnostic

import com.arkivanov.decompose.ComponentContext

/**
 * Typed as the interface so callers need not name DeviceDiagnosticComponentImpl.
 */
fun DeviceDiagnosticComponent(
    context: ComponentContext,
    dependencies: DeviceDiagnosticComponent.Dependencies
): DeviceDiagnosticComponent =
    DeviceDiagnosticComponentImpl(
        context = context,
        dependencies = dependencies
    )
