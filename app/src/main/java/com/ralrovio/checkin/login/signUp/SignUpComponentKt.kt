/*
 * Factory that hides SignUpComponentImpl behind the SignUpComponent interface, given a context and
 * dependencies.
 */
@file:JvmName("SignUpComponentKt")

package com.ralrovio.checkin.login.signUp

import com.arkivanov.decompose.ComponentContext

fun SignUpComponent(
    context: ComponentContext,
    dependencies: SignUpComponent.Dependencies
): SignUpComponent =
    SignUpComponentImpl(context, dependencies)
