/*
 * Maps each auth state to a login screen and, when the screen's kind differs from the active one,
 * replaces the whole navigation stack with that single screen.
 */
package com.ralrovio.checkin.login

import com.arkivanov.decompose.router.stack.navigate
import com.ralrovio.checkin.client.manager.AuthState

internal class AuthStateCollector(
    private val component: LoginComponentImpl,
) {
    suspend operator fun invoke(state: AuthState) {
        val screen: LoginComponent.Screen = when (state) {
            is AuthState.Unauthorized.HasRefreshToken,
            is AuthState.Authorized,
            -> LoginComponent.Screen.Loading

            is AuthState.Unauthorized.NoRefreshToken,
            -> LoginComponent.Screen.LoginPhoneNumber
        }

        // Compares classes, not instances, so a repeated state leaves the existing stack in place.
        if (screen::class != component.router.value.active.configuration::class) {
            component.navigation.navigate { listOf(screen) }
        }
    }
}
