package com.ralrovio.checkin.dashboard

import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.model.user.UserReady
import com.ralrovio.logger.Logger

private val logger = Logger(DashboardComponent::class.simpleName!!)

/**
 * Shares the interface's name, so callers build it like a constructor and never name the
 * implementation class.
 */
fun DashboardComponent(
    context: ComponentContext,
    dependencies: DashboardComponent.Dependencies,
    userState: UserReady,
    appVersion: String,
    setLanguage: (String) -> Unit
): DashboardComponent = DashboardComponentImpl(
    context,
    dependencies,
    userState,
    appVersion,
    setLanguage
)
