/*
 * Backs the password-confirmation screen with a state fixed at Finished and a model whose login
 * event emits Success through output.
 */
package com.ralrovio.checkin.login.views

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value

internal class ConfirmPasswordComponentImpl(
    context: ComponentContext,
    dependencies: ConfirmPasswordComponent.Dependencies,
) : ConfirmPasswordComponent, ComponentContext by context, ConfirmPasswordComponent.Dependencies by dependencies {

    /**
     * Starts at Finished, and nothing in this class ever assigns a new value.
     */
    private val state = MutableValue(ConfirmPasswordComponent.State.Finished)

    override val model = object : ConfirmPasswordComponent.Model {

        // Exposes the private MutableValue as a read-only Value.
        override val state: Value<ConfirmPasswordComponent.State> = this@ConfirmPasswordComponentImpl.state

        override fun onLogin() {
            // Each call emits Success again, with no check against state.
            output(ConfirmPasswordComponent.Output.Success)
        }
    }
}
