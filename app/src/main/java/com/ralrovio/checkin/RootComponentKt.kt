/*
 * Gives a factory named like the interface, so callers build `RootComponentImpl` without naming
 * it; `JvmName` fixes the Java class name.
 */
@file:JvmName("RootComponentKt")

package com.ralrovio.checkin

import com.arkivanov.decompose.ComponentContext

fun RootComponent(
    context: ComponentContext,
    dependencies: RootComponent.Dependencies,
    appVersion: String,
    setLanguage: (String) -> Unit,
): RootComponent = RootComponentImpl(
    context = context,
    dependencies = dependencies,
    appVersion = appVersion,
    setLanguage = setLanguage
)
