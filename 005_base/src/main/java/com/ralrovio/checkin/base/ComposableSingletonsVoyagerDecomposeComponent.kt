package com.ralrovio.checkin.base

import androidx.compose.runtime.Composable
import com.arkivanov.decompose.Child

@Suppress("ObjectPropertyName", "ObjectPropertyNaming")
internal object ComposableSingletonsVoyagerDecomposeComponent {
    /**
     * The child's instance is itself composable content, so it is called directly.
     */
    val lambdaMinus1291447316: @Composable (Child.Created<DecomposeScreen, @Composable () -> Unit>) -> Unit =
        { it ->
            val instance = it.instance
            instance()
        }

    /**
     * Composable that draws nothing.
     */
    val lambdaMinus1336080403: @Composable () -> Unit =
        {}
}
