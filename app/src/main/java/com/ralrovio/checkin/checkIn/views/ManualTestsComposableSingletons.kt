/*
 * Holds the same two composable lambdas as a singleton with identical Roboto styling, so callers
 * share one instance of each.
 */
package com.ralrovio.checkin.checkIn.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.localization.MR
import com.ralrovio.checkin.base.util.Roboto

import dev.icerock.moko.resources.compose.stringResource

internal object ManualTestsComposableSingletons {
  /**
   * Gets its label through stringResource, so it follows the current locale, and its RowScope
   * receiver limits it to row content slots.
   */
  val testNowLabel: @Composable() (RowScope.() -> Unit) = {
    Text(
        stringResource(MR.strings.checkins_device_manual_test_now),
        fontFamily = Roboto.regular, color = Color(0xFF434343), fontSize = 14.sp, fontWeight =
        FontWeight(400), lineHeight = 18.sp)
  }

  /**
   * Unlike the label, this text is a fixed literal and is not localized. The 60dp start padding
   * indents it.
   */
  val notAvailableText: @Composable() (() -> Unit) = {
    Text(
        "N/A", fontFamily = Roboto.regular, color = Color(0xFF434343),
        modifier = Modifier.padding(start = 60.dp, top = 10.dp, bottom = 10.dp), fontSize = 14.sp, fontWeight =
        FontWeight(400), lineHeight = 18.sp)
  }
}
