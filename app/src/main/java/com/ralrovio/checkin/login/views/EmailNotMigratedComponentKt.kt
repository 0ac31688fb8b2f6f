/*
 * Public factory that hides the internal implementation, building the component from a user name,
 * email, context and dependencies.
 */
@file:JvmName("EmailNotMigratedComponentKt")

package com.ralrovio.checkin.login.views

import com.arkivanov.decompose.ComponentContext

fun EmailNotMigratedComponent(
    userName: String,
    email: String,
    componentContext: ComponentContext,
    dependency: EmailNotMigratedComponent.Dependencies
): EmailNotMigratedComponent = EmailNotMigratedComponentImpl(userName, email, componentContext, dependency)
