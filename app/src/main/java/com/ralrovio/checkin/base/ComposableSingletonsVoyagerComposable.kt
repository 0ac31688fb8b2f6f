/*
 * Holds one shared composable lambda that renders a Voyager Screen through its Content, for slots
 * run inside an AnimatedVisibilityScope.
 */
package com.ralrovio.checkin.base

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen

@Suppress("ObjectPropertyName", "ObjectPropertyNaming")
internal object ComposableSingletonsVoyagerComposable {
    val screenContent: @Composable AnimatedVisibilityScope.(Screen) -> Unit = { it ->
        it.Content()
    }
}
