/*
 * Holds the package's logger, tagged with the component's simple name, and a factory that returns
 * LoadingComponentImpl typed as the LoadingComponent interface.
 */
@file:JvmName("LoadingComponentKt")

package com.ralrovio.checkin.base.login

import com.arkivanov.decompose.ComponentContext
import com.ralrovio.logger.Logger

internal val logger = Logger(LoadingComponent::class.simpleName!!)

fun LoadingComponent(
    context: ComponentContext,
    dependencies: LoadingComponent.Dependencies
): LoadingComponent = LoadingComponentImpl(context, dependencies)
