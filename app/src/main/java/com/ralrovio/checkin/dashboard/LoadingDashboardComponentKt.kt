/*
 * Factory that hides LoadingDashboardComponentImpl behind the LoadingDashboardComponent interface,
 * passing the context straight through.
 */
package com.ralrovio.checkin.dashboard

import com.arkivanov.decompose.ComponentContext
import com.ralrovio.logger.Logger

private val logger = Logger(LoadingDashboardComponent::class.simpleName!!)

fun LoadingDashboardComponent(
    context: ComponentContext
): LoadingDashboardComponent = LoadingDashboardComponentImpl(context)
