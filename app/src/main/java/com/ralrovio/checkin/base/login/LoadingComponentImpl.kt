/*
 * Reacts to authentication state for the loading step. The init block collects the repository's
 * auth state change flow and sends each value to onAuthStateChange. That method emits Success when
 * the user is authorized and tries a refresh-token sign-in when a refresh token exists. A
 * ServiceException raises the error flag, and onRetry runs the same handling again with the
 * current auth state.
 */
package com.ralrovio.checkin.base.login

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.base.createDestroyLaunch
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.client.manager.AuthState
import com.ralrovio.checkin.model.ServiceException
import com.ralrovio.checkin.repository.auth.AuthResult

internal class LoadingComponentImpl(
    context: ComponentContext,
    dependencies: LoadingComponent.Dependencies
) : LoadingComponent,
    ComponentContext by context,
    LoadingComponent.Dependencies by dependencies {

    /**
     * This is the same instance that model.state exposes, so every write through data reaches
     * observers.
     */
    private val state = MutableValue(LoadingComponent.State())
    private var data: LoadingComponent.State
        get() = state.value
        set(value) {
            state.value = value
        }

    init {
        resumePauseLaunch {
            authRepository.authStateChangedFlow.collect {
                onAuthStateChange(it)
            }
        }
    }

    internal suspend fun onAuthStateChange(authState: AuthState) {
        try {
            // Clears any earlier error before each attempt, so a retry that no longer throws also
            // removes the error flag.
            data = data.copy(
                isError = false
            )
            when (authState) {
                is AuthState.Authorized -> {
                    output(LoadingComponent.Output.Success)
                }

                is AuthState.Unauthorized.NoRefreshToken -> Unit

                is AuthState.Unauthorized.HasRefreshToken -> {
                    when (authRepository.signInWithRefreshToken()) {
                        is AuthResult.Success -> Unit

                        is AuthResult.Error -> Unit
                    }
                }
            }
        } catch (e: ServiceException) {
            logger.w(e)
            data = data.copy(
                isError = true
            )
        }
    }

    override val model =
        object : LoadingComponent.Model {
            override val state: Value<LoadingComponent.State> = this@LoadingComponentImpl.state

            override fun onRetry() {
                createDestroyLaunch {
                    // Reads the current auth state directly, so a retry acts even when no new
                    // change event arrives.
                    onAuthStateChange(authRepository.authStateFlow.value)
                }
            }
        }
}
