/*
 * Stacks one row per map entry, picking each row's composable from the runtime type or value of
 * that entry.
 */
package com.ralrovio.checkin.device.uiComposables.uiControls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.InternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.IosPartVerificationResult

/**
 * Rows follow the map's iteration order; onClick reaches only the plain text rows and defaults to
 * a no-op.
 */
@Composable
fun KeyContainerComposable(
  keys: Map<String, Any?>, onClick: (String) -> Unit = {}
) {
  // SpaceBetween spreads the rows over the full available height, pinning the first and last rows
  // to the edges.
  Column(
    modifier = Modifier.padding(start = 10.dp, end = 10.dp, bottom = 10.dp, top = 10.dp).fillMaxHeight(),
    verticalArrangement = Arrangement.SpaceBetween,
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    // Test results (or a missing value) get the automatic test row, plain text gets a clickable row
    keys.forEach { (key, value) ->
      when {
        // This case is checked first, so a COMING_SOON verification result shows here rather than
        // as an automatic test row.
        value == "Coming Soon!" ||
          value == IosPartVerificationResult.COMING_SOON -> KeyComingSoonComposable(key = key)

        // The nullable type check also matches null; any other value must be a String, or the cast
        // below throws.
        value is InternalDiagnosticTestResult ||
          value is ExternalDiagnosticTestResult? ||
          value is IosPartVerificationResult
        -> AutomaticTestKeyComposable(key = key, value = value)

        else -> HorizontalKeyComposable(key = key, value = value as String, onClick = onClick)
      }
    }
  }
}
