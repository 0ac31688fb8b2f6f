/*
 * Holds one shared composable lambda that draws an SVG icon at 29 dp, scaled to fill its height.
 */
package com.ralrovio.checkin.dashboard.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.base.compose.svgResource

/**
 * As an object, its lambda is created once and reused wherever the icon is placed.
 */
internal object ComposableSingletonsSmsSettings {

  /** Grey circle-cross icon. */
  internal val circleCrossIcon: @Composable () -> Unit = {
    Image(
        painter = svgResource("icons/circle-cross-grey.svg"),
        modifier = Modifier.size(29.dp),
        contentDescription = "", contentScale = ContentScale.FillHeight)
  }
}
