/*
 * Supplies nine composable label lambdas, each run with a RowScope receiver and drawing one Text
 * for a device action or language name. All use one style: opaque 0xFF232323 color, Poppins
 * normal, 8.sp text with an equal 8.sp line height, start alignment, and one line that ends in an
 * ellipsis when cut. They share no state; as internal vars they can be reassigned, and a caller
 * gets whichever lambda the field holds when read.
 */
package com.ralrovio.checkin.device.uiComposables.uiComponents

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

import com.ralrovio.checkin.device.uiComposables.util.fonts.Poppins

// Label contents for the device action buttons.
object ComposableSingletonsDeviceActionsComposable {
  /**
   * With maxLines 1 and Ellipsis overflow, a label wider than its row space is cut with an
   * ellipsis instead of wrapping; line height equal to font size adds no extra leading.
   */
  internal var `lambda$866339172`: @Composable RowScope.() -> Unit = {
    Text(text = 
      "Factory Reset", color = Color(0xFF232323), 
      overflow = TextOverflow.Ellipsis, fontSize = 8.sp, textAlign =
      TextAlign.Start, lineHeight = 8.sp, maxLines = 1, fontFamily = Poppins.normal
    )
  }

  internal var `lambda$1387129627`: @Composable RowScope.() -> Unit = {
    Text(text = 
      "Restart", color = Color(0xFF232323), 
      overflow = TextOverflow.Ellipsis, fontSize = 8.sp, textAlign =
      TextAlign.Start, lineHeight = 8.sp, maxLines = 1, fontFamily = Poppins.normal
    )
  }

  internal var `lambda$322162396`: @Composable RowScope.() -> Unit = {
    Text(text = 
      "Shutdown", color = Color(0xFF232323), 
      overflow = TextOverflow.Ellipsis, fontSize = 8.sp, textAlign =
      TextAlign.Start, lineHeight = 8.sp, maxLines = 1, fontFamily = Poppins.normal
    )
  }

  /**
   * Activate and Deactivate are separate fields; picking which one to show is left to the caller.
   */
  internal var `lambda$-742804835`: @Composable RowScope.() -> Unit = {
    Text(text = 
      "Activate", color = Color(0xFF232323), 
      overflow = TextOverflow.Ellipsis, fontSize = 8.sp, textAlign =
      TextAlign.Start, lineHeight = 8.sp, maxLines = 1, fontFamily = Poppins.normal
    )
  }

  internal var `lambda$-1807772066`: @Composable RowScope.() -> Unit = {
    Text(text = 
      "Deactivate", color = Color(0xFF232323), 
      overflow = TextOverflow.Ellipsis, fontSize = 8.sp, textAlign =
      TextAlign.Start, lineHeight = 8.sp, maxLines = 1, fontFamily = Poppins.normal
    )
  }

  /**
   * Language names are literal English strings rather than resources, so they read the same under
   * any device locale.
   */
  internal var `lambda$1422227999`: @Composable RowScope.() -> Unit = {
    Text(text = 
      "English", color = Color(0xFF232323), 
      overflow = TextOverflow.Ellipsis, fontSize = 8.sp, textAlign =
      TextAlign.Start, lineHeight = 8.sp, maxLines = 1, fontFamily = Poppins.normal
    )
  }

  internal var `lambda$357260768`: @Composable RowScope.() -> Unit = {
    Text(text = 
      "Spanish", color = Color(0xFF232323), 
      overflow = TextOverflow.Ellipsis, fontSize = 8.sp, textAlign =
      TextAlign.Start, lineHeight = 8.sp, maxLines = 1, fontFamily = Poppins.normal
    )
  }

  /**
   * This label and the next are the longest, so they are the first to be ellipsized in a narrow
   * row.
   */
  internal var `lambda$958473780`: @Composable RowScope.() -> Unit = {
    Text(text = 
      "Activate Assistive Touch", color = Color(0xFF232323), 
      overflow = TextOverflow.Ellipsis, fontSize = 8.sp, textAlign =
      TextAlign.Start, lineHeight = 8.sp, maxLines = 1, fontFamily = Poppins.normal
    )
  }

  /**
   * No common style value is read, so changing the look means editing all nine lambdas alike.
   */
  internal var `lambda$-565898709`: @Composable RowScope.() -> Unit = {
    Text(text = 
      "Deactivate Assistive Touch", color = Color(0xFF232323), 
      overflow = TextOverflow.Ellipsis, fontSize = 8.sp, textAlign =
      TextAlign.Start, lineHeight = 8.sp, maxLines = 1, fontFamily = Poppins.normal
    )
  }
}
