package com.ralrovio.checkin.login

import com.arkivanov.decompose.ComponentContext
import com.ralrovio.logger.Logger

/**
 * Package-wide logger tagged with the simple name "LoginComponent", shared by these helpers.
 */
internal val logger = Logger(LoginComponent::class.simpleName!!)

fun LoginComponent(
    context: ComponentContext,
    dependencies: LoginComponent.Dependencies,
    setLanguage: (String) -> Unit,
): LoginComponent = LoginComponentImpl(
    context = context,
    dependencies = dependencies,
    setLanguage = setLanguage,
)
