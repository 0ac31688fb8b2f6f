/*
 * Exposes a factory named like the interface, so callers get the component without seeing the
 * internal implementation class.
 */
@file:JvmName("CheckInSelectManualFormComponentKt")

package com.ralrovio.checkin.checkIn.manualTestForms

import com.arkivanov.decompose.ComponentContext

fun CheckInSelectManualFormComponent(
    context: ComponentContext,
    dependencies: CheckInSelectManualFormComponent.Dependencies
): CheckInSelectManualFormComponent =
    CheckInSelectManualFormComponentImpl(
        context = context,
        dependencies = dependencies
    )
