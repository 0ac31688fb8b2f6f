/*
 * Holds one composable lambda that draws an SVG avatar image, scaled to fit. Padding comes before
 * size in the modifier chain, so the 5.dp sits outside the 28.dp image and the whole footprint is
 * 38.dp square.
 */
package com.ralrovio.checkin.base.user.uiControls

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import com.ralrovio.checkin.base.compose.svgResource

// Customer avatar icon shown in the customer info banner.
internal object ComposableSingletonsCustomerInfoBannerComposableKt {
    val lambda: @Composable () -> Unit = {
        Image(
            svgResource("icons/customer-avatar.svg"),
            contentDescription = "",
            modifier = Modifier
                .padding(5.dp)
                .size(28.dp),
            contentScale = ContentScale.Fit
        )
    }
}
