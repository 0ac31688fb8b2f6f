/*
 * Draws a Decompose child by invoking the composable lambda held as that created child's instance.
 */
package com.ralrovio.checkin.diagnostic

import androidx.compose.runtime.Composable
import com.arkivanov.decompose.Child

internal object ComposableSingletonsDiagnosticComposable {
    val lambda: @Composable (Child.Created<DiagnosticComponent.Screen, @Composable () -> Unit>) -> Unit = {
        it.instance()
    }
}
