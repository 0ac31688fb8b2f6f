/*
 * Shows a full-screen promotional image with two link buttons laid over it. The image is chosen by
 * the device language, and the buttons sit side by side in a centered row, 300dp from the top,
 * each opening a fixed web page.
 */
package com.ralrovio.checkin.base.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.unit.dp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.ButtonAdCentral
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun AdCentralSiteComposable() {
    // The URI handler is read here during composition because the click lambdas run outside
    // composition and cannot read it themselves.
    val urlHandler = LocalUriHandler.current
    Box(contentAlignment = Alignment.TopStart) {
        // Only the language code is compared, so an Italian locale for any region picks the
        // Italian image. Because of remember, the check runs once and a later language change does
        // not swap the image while this stays composed.
        val isItalian = remember { Locale.current.language == "it" }
        val painter = if (isItalian) {
            svgResource("images/tv_feature_it.png")
        } else {
            svgResource("images/tv_feature.png")
        }
        // FillBounds stretches the image to fill the box without keeping its aspect ratio.
        Image(
            painter = painter,
            contentDescription = "",
            modifier = Modifier.fillMaxSize().padding(0.dp),
            contentScale = ContentScale.FillBounds
        )
        Row(
            horizontalArrangement = Arrangement.Center,
            modifier = Modifier.fillMaxSize()
        ) {

            // The 53dp end padding is the only gap between the two buttons, since the row centers
            // them as one group.
            Column(
                modifier = Modifier.padding(top = 300.dp, start = 0.dp, end = 53.dp, bottom = 0.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                ButtonAdCentral(stringResource(MR.strings.base_site_learn), {
                    urlHandler.openUri("https://www.promo-portal.example/")
                })
            }

            Column(
                modifier = Modifier.padding(top = 300.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                ButtonAdCentral(stringResource(MR.strings.base_site_subscribe), {
                    urlHandler.openUri("https://app.promo-portal.example/")
                })
            }

        }
    }
}
