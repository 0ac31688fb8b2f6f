package com.ralrovio.checkin.device.uiComposables.uiControls

import androidx.compose.runtime.Composable

object ComposableSingletonsAutomaticTestKeyComposable {
  /**
   * Both lambdas have empty bodies, so passing either as content draws nothing.
   */
  internal val lambda1716522987: @Composable () -> Unit = {}

  internal val lambda1389489759: @Composable () -> Unit = {}
}
