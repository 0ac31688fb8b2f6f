/*
 * Holds two identical composable row contents, each drawing a centered white 12sp "Confirm" label
 * in regular Roboto, for use by ExitAppComposable.
 */
package com.ralrovio.checkin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.util.Roboto

@Suppress("ObjectPropertyName")
internal object `ComposableSingletons$ExitAppComposableKt` {
  /**
   * Color(0xFFFFFFFF) is opaque white in ARGB. The RowScope receiver means this content is placed
   * inside a row-based container, such as a button's content slot.
   */
  internal val `lambda$1253291858`: @Composable RowScope.() -> Unit = {
    Text(
      text = "Confirm",
      color = Color(0xFFFFFFFF),
      fontSize = 12.sp,
      fontWeight = FontWeight.W400,
      textAlign = TextAlign.Center,
      fontFamily = Roboto.regular
    )
  }

  /**
   * Same content as the lambda above; editing one label does not change the other.
   */
  internal val `lambda$241922560`: @Composable RowScope.() -> Unit = {
    Text(
      text = "Confirm",
      color = Color(0xFFFFFFFF),
      fontSize = 12.sp,
      fontWeight = FontWeight.W400,
      textAlign = TextAlign.Center,
      fontFamily = Roboto.regular
    )
  }
}
