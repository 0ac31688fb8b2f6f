/*
 * Top-level builder for the component; the annotation fixes its JVM class name.
 */
@file:JvmName("LoginPhoneNumberComponentKt")

package com.ralrovio.checkin.login.signIn

import com.arkivanov.decompose.ComponentContext

/**
 * Named like the interface so calls read as construction; all arguments pass unchanged to
 * LoginPhoneNumberComponentImpl.
 */
fun LoginPhoneNumberComponent(
    context: ComponentContext,
    dependencies: LoginPhoneNumberComponent.Dependencies,
    setLanguage: (String) -> Unit
): LoginPhoneNumberComponent = LoginPhoneNumberComponentImpl(
    context = context,
    dependencies = dependencies,
    setLanguage = setLanguage
)
