/*
 * Keeps one reusable composable for rendering created Decompose children.
 */
package com.ralrovio.checkin.diagnostic.android

import androidx.compose.runtime.Composable
import com.arkivanov.decompose.Child

internal object ComposableSingletonsAndroidComposable {
  /**
   * Renders a child by calling the composable lambda stored as its instance.
   */
  internal val childContent: @Composable (Child.Created<out AndroidComponent.Screen, out @Composable () -> Unit>) -> Unit =
      { it -> it.instance() }

}
