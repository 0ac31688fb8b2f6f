/*
 * Keeps one shared, reusable composable lambda whose body emits no UI content.
 */
package com.ralrovio.checkin.diagnostic.batch

import androidx.compose.runtime.Composable

internal object ComposableSingletonsDiagnosticBatchInformationComposable {
  internal val emptyContent: @Composable () -> Unit = @Composable {
  }

}
