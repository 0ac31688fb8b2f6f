/*
 * Signs out through the repository and, once that call returns, replaces the navigation stack with
 * only the email login screen.
 */
package com.ralrovio.checkin.login

import com.arkivanov.decompose.router.stack.navigate

internal class SignOutAndShowEmail(
    private val component: LoginComponentImpl,
) {
    suspend operator fun invoke() {
        component.authRepository.signOut()
        component.navigation.navigate {
            listOf(LoginComponent.Screen.LoginEmail)
        }
    }
}
