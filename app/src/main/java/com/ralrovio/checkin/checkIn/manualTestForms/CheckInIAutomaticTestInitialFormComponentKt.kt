/*
 * Public factory that hides the internal implementation, so callers get only the interface, built
 * from a context and dependencies.
 */
package com.ralrovio.checkin.checkIn.manualTestForms

import com.arkivanov.decompose.ComponentContext

fun CheckInIAutomaticTestInitialFormComponent(
    context: ComponentContext,
    dependencies: CheckInIAutomaticTestInitialFormComponent.Dependencies
): CheckInIAutomaticTestInitialFormComponent {
    return CheckInIAutomaticTestInitialFormComponentImpl(
        context = context,
        dependencies = dependencies
    )
}
