/*
 * Holds the composable that renders a navigation child by invoking the composable function stored
 * as that child's instance.
 */
package com.ralrovio.checkin

import androidx.compose.runtime.Composable
import com.arkivanov.decompose.Child

@Suppress("ObjectPropertyName")
internal object `ComposableSingletons$RootComposableKt` {
  internal val `lambda$-1123508072`: @Composable (Child.Created<RootComponent.Screen, @Composable () -> Unit>) -> Unit =
    { child ->
      child.instance()
    }
}
