/*
 * Holds two composable lambdas that emit nothing when invoked.
 */
package com.ralrovio.checkin.device.uiComposables.uiControls

import androidx.compose.runtime.Composable

object ComposableSingletonsAutomaticTestKeyComposable {
  internal val statusDotContent: @Composable () -> Unit = {}

  internal val blinkingDotContent: @Composable () -> Unit = {}
}
