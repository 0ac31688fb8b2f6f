/*
 * Holds two reusable composable lambdas: an avatar bitmap loaded from a bundled image path, and a
 * downward-arrow menu icon.
 */
package com.ralrovio.checkin.device.uiComposables.uiControls

import androidx.compose.foundation.Image
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.ralrovio.checkin.base.compose.imageResource

object ComposableSingletonsAvatarComposable {
  internal val avatarImage: @Composable () -> Unit = {
      Image(
        bitmap = imageResource("images/avatar.png"),
        contentDescription = "Footer text")
  }

  /**
   * The tint is a fixed opaque dark grey, so it does not follow the current theme colors.
   */
  internal val menuArrowIcon: @Composable () -> Unit = {
      Icon(imageVector =
          Icons.Outlined.KeyboardArrowDown,
        contentDescription = "Menu",
        tint = Color(0xFF232323))
  }
}
