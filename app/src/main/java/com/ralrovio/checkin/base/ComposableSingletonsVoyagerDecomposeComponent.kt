/*
 * Holds two shared composable lambdas: one renders a created Decompose child by invoking the
 * composable stored as its instance, and the other draws nothing.
 */
package com.ralrovio.checkin.base

import androidx.compose.runtime.Composable
import com.arkivanov.decompose.Child

@Suppress("ObjectPropertyName", "ObjectPropertyNaming")
internal object ComposableSingletonsVoyagerDecomposeComponent {
    val childContent: @Composable (Child.Created<DecomposeScreen, @Composable () -> Unit>) -> Unit =
        { it ->
            val instance = it.instance
            instance()
        }

    val emptyContent: @Composable () -> Unit =
        {}
}
