/*
 * Bridges Voyager navigation and Decompose with a Voyager screen that draws the child stack from
 * the ambient LocalDecomposeLifecycle value and animates changes with a combined fade and scale.
 * Its lifecycle owner is created lazily through ScreenLifecycleStore, so recompositions of the
 * same screen reuse one owner.
 */
package com.ralrovio.checkin.base

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.lifecycle.ScreenLifecycleProvider
import cafe.adriel.voyager.core.lifecycle.ScreenLifecycleStore
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import com.arkivanov.decompose.extensions.compose.jetbrains.stack.Children
import com.arkivanov.decompose.extensions.compose.jetbrains.stack.animation.fade
import com.arkivanov.decompose.extensions.compose.jetbrains.stack.animation.plus
import com.arkivanov.decompose.extensions.compose.jetbrains.stack.animation.scale
import com.arkivanov.decompose.extensions.compose.jetbrains.stack.animation.stackAnimation

internal class DecomposeScreenView : Screen, ScreenLifecycleProvider {

    /**
     * uniqueScreenKey gives every instance its own key, so separate instances do not share stored
     * lifecycle owners.
     */
    override val key: String = uniqueScreenKey

    /**
     * The factory runs only when the store holds no owner for this screen yet; later calls return
     * the stored one.
     */
    override fun getLifecycleOwner(): DecomposeScreenLifecycleOwner =
        ScreenLifecycleStore.get(this) {
            return@get DecomposeScreenLifecycleOwner()
        }

    @Composable
    override fun Content() {
        val lifecycle = LocalDecomposeLifecycle.current
        Children(
            lifecycle.child,
            animation = stackAnimation(fade() + scale()),
        ) {
            // Each active child draws itself through its instance() content.
            it.instance()
        }
    }
}
