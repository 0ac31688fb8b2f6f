/*
 * Forwards a screen and its component context to the login component's resolveChild and returns
 * the composable content it builds.
 */
package com.ralrovio.checkin.login

import androidx.compose.runtime.Composable
import com.arkivanov.decompose.ComponentContext

internal class ChildResolver(
    private val component: LoginComponentImpl,
) {
    operator fun invoke(
        screen: LoginComponent.Screen,
        context: ComponentContext,
    ): @Composable() (() -> Unit) = component.resolveChild(screen, context)
}
