/*
 * Defines parcelable screen entries for Decompose navigation: a pushed screen or an empty Blank.
 */
package com.ralrovio.checkin.base

import androidx.compose.runtime.Composable
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.parcelable.Parcelable

sealed class DecomposeScreen : Parcelable {
    /**
     * T links the component built from the ComponentContext to the content that renders it.
     */
    class PushedScreen<T : Any>(
        val getComponent: (ComponentContext) -> T,
        val content: @Composable (T) -> Unit
    ) : DecomposeScreen()

    data object Blank : DecomposeScreen()
}
