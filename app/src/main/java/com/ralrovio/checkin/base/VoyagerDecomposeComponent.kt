/*
 * Bridges Voyager navigation and Decompose components. Each helper creates a fresh
 * DecomposeScreenView and sets its lifecycle owner's stack to a single PushedScreen holding the
 * component factory and its content. It then pushes that view onto the Voyager navigator or uses
 * it to replace the current screen.
 */
package com.ralrovio.checkin.base

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf

import cafe.adriel.voyager.navigator.Navigator

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.router.stack.StackNavigator
import com.arkivanov.decompose.router.stack.navigate

/**
 * There is no default, so reading this outside a provider throws.
 */
val LocalDecomposeLifecycle = compositionLocalOf<DecomposeScreenLifecycleOwner> {
    error("No Decompose Lifecycle Passed")
}

fun <T : Any> Navigator.pushDecompose(
    getComponent: (ComponentContext) -> T,
    content: @Composable (T) -> Unit,
) {
    val screen = DecomposeScreenView()
    (screen.getLifecycleOwner().navigation as StackNavigator<DecomposeScreen.PushedScreen<*>>).navigate {
        // Ignores the current stack and returns a one-element list, so the view starts with only
        // this component.
        listOf(DecomposeScreen.PushedScreen(getComponent, content))
    }
    push(screen)
}

fun <T : Any> Navigator.replaceDecompose(
    getComponent: (ComponentContext) -> T,
    content: @Composable (T) -> Unit,
) {
    val screen = DecomposeScreenView()
    (screen.getLifecycleOwner().navigation as StackNavigator<DecomposeScreen.PushedScreen<*>>).navigate {
        listOf(DecomposeScreen.PushedScreen(getComponent, content))
    }

    // Uses the same seeding as pushDecompose, but swaps the current Voyager screen instead of
    // stacking on it.
    replace(screen)
}
