/*
 * Builds a login email component from its implementation, while callers see only the interface
 * type.
 */
@file:JvmName("LoginEmailComponentKt")

package com.ralrovio.checkin.login.signIn

import com.arkivanov.decompose.ComponentContext

fun LoginEmailComponent(
    context: ComponentContext,
    dependencies: LoginEmailComponent.Dependencies,
    setLanguage: (String) -> Unit
): LoginEmailComponent = LoginEmailComponentImpl(context, dependencies, setLanguage)
