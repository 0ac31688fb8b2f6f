/*
 * Creates the component through a top-level factory function, so callers never name the
 * implementation class. The JVM class name is fixed for Java callers.
 */
@file:JvmName("DiagnosticBatchInformationComponentKt")

package com.ralrovio.checkin.diagnostic.batch

import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.diagnostic.DiagnosticComponent

/**
 * Passes the context, dependencies and parent state unchanged to the implementation.
 */
@Suppress("FunctionName")
fun DiagnosticBatchInformationComponent(
    context: ComponentContext,
    dependencies: DiagnosticBatchInformationComponent.Dependencies,
    stateBase: DiagnosticComponent.State,
): DiagnosticBatchInformationComponent = DiagnosticBatchInformationComponentImpl(context, dependencies, stateBase)
