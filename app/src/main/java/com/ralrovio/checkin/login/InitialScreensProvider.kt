/*
 * Supplies the starting navigation stack as a single-entry list holding the configured screen.
 */
package com.ralrovio.checkin.login

class InitialScreensProvider(
    private val initialConfiguration: LoginComponent.Screen,
) : () -> List<LoginComponent.Screen> {
    override fun invoke(): List<LoginComponent.Screen> = listOf(initialConfiguration)
}
