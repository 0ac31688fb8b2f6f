/*
 * Creates the form component by passing the context and dependencies to its implementation.
 */
package com.ralrovio.checkin.diagnostic.manualTestForms

import com.arkivanov.decompose.ComponentContext

fun BatchManualTestFormComponent(
    context: ComponentContext,
    dependencies: BatchManualTestFormComponent.Dependencies
): BatchManualTestFormComponent = BatchManualTestFormComponentImpl(context, dependencies)
