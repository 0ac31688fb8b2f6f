/*
 * Runs a Decompose child stack inside a Voyager screen, with composition driving a lifecycle
 * registry. The first composition creates the registry, entering the effect resumes it, leaving it
 * stops it, and Voyager's onDispose destroys it either at once or at the next stop. Each pushed
 * screen renders its content with a component built from its child context.
 */
package com.ralrovio.checkin.base

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.ProvidedValue
import cafe.adriel.voyager.core.lifecycle.ScreenLifecycleOwner
import cafe.adriel.voyager.core.screen.Screen
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.router.stack.StackNavigation
import com.arkivanov.decompose.router.stack.childStack
import com.arkivanov.decompose.value.Value
import com.arkivanov.essenty.lifecycle.Lifecycle
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.lifecycle.create
import com.arkivanov.essenty.lifecycle.destroy
import com.arkivanov.essenty.lifecycle.resume
import com.arkivanov.essenty.lifecycle.stop

class DecomposeScreenLifecycleOwner(
    private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry()
) : ScreenLifecycleOwner, ComponentContext by DefaultComponentContext(lifecycleRegistry) {
    private var isCreated = false
    /**
     * Set by onDispose while content is still active, so the next onStop destroys the registry
     * instead of stopping it.
     */
    private var mustDestroy = false
    val navigation = StackNavigation<DecomposeScreen>()
    /**
     * Starts at Blank, which renders nothing until navigation pushes a screen; handleBackButton
     * lets back presses pop the stack.
     */
    val child: Value<ChildStack<DecomposeScreen, @Composable () -> Unit>> = childStack(
        source = navigation,
        initialConfiguration = DecomposeScreen.Blank,
        handleBackButton = true,
        childFactory = ::resolveChild
    )

    private fun onCreate() {
        isCreated = true
        lifecycleRegistry.create()
    }

    private fun onStart() {
        lifecycleRegistry.resume()
    }

    private fun onStop() {
        if (mustDestroy) {
            lifecycleRegistry.destroy()
        } else {
            lifecycleRegistry.stop()
        }
    }

    @Composable
    override fun ProvideBeforeScreenContent(
        provideSaveableState: @Composable (
            key: String,
            content: @Composable () -> Unit
        ) -> Unit,
        content: @Composable () -> Unit
    ) {
        provideSaveableState("lifecycle") {
            LifecycleDisposableEffect()
            CompositionLocalProvider(
                *getHooks().toTypedArray()
            ) {
                content()
            }
        }
    }

    @Composable
    private fun LifecycleDisposableEffect() {
        // The isCreated guard keeps recompositions from calling create more than once per owner.
        if (!isCreated) onCreate()

        DisposableEffect(this) {
            onStart()
            onDispose { onStop() }
        }
    }

    override fun onDispose(@Suppress("UNUSED_PARAMETER") screen: Screen) {
        // CREATED here means the effect never started or has already stopped, so nothing is
        // composed and destroying now is possible.
        if (lifecycleRegistry.state == Lifecycle.State.CREATED) {
            lifecycleRegistry.destroy()
        } else {
            // Destroy once the screen content stops
            mustDestroy = true
        }
    }

    @Composable
    private fun getHooks(): List<ProvidedValue<*>> {
        return listOf(LocalDecomposeLifecycle provides this)
    }

    private fun resolveChild(
        screen: DecomposeScreen,
        context: ComponentContext
    ): @Composable () -> Unit = when(screen) {
        is DecomposeScreen.PushedScreen<*> -> getDisplay(screen, context)
        DecomposeScreen.Blank -> {
            { }
        }
    }


    private fun <T : Any> getDisplay(pushedScreen: DecomposeScreen.PushedScreen<T>, context: ComponentContext): @Composable () -> Unit {
        // Built once when the child is created, outside the lambda, so recompositions reuse the
        // same component.
        val component = pushedScreen.getComponent(context)
        return {
            pushedScreen.content(component)
        }
    }


}
