/*
 * Public factory that returns the component as its interface type while the implementation class
 * stays internal to the module.
 */
@file:JvmName("CheckInIAutomaticTestAndroidInitialFormComponentKt")

package com.ralrovio.checkin.checkIn.manualTestForms

import com.arkivanov.decompose.ComponentContext

fun CheckInIAutomaticTestAndroidInitialFormComponent(
    context: ComponentContext,
    dependencies: CheckInIAutomaticTestAndroidInitialFormComponent.Dependencies,
): CheckInIAutomaticTestAndroidInitialFormComponent {
    return CheckInIAutomaticTestAndroidInitialFormComponentImpl(context, dependencies)
}
