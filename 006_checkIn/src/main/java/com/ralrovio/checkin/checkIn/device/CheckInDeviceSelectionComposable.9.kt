package com.ralrovio.checkin.checkIn.device

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.imageResource
import com.ralrovio.checkin.base.util.Roboto
import dev.icerock.moko.resources.compose.stringResource

// Draws the given image with the alpha feature badge and its beta label on top;
// the badge image and the label colour follow the hover state.
@Composable
fun AlphaFeature(image: String, hover: Boolean) {
    val imageAlpha =
        if (hover) "images/alpha-feature-hover.png" else "images/alpha-feature.png"
    // These are ARGB Longs with full alpha, which Color(Long) reads as 0xAARRGGBB.
    val colorTextAlpha = if (hover) 0xFF626FF5 else 0xFFFFFFFF
    // Box paints its children in order, so each later Row draws over the one before; both overlays
    // are anchored at the top-left corner of the main image.
    Box(contentAlignment = Alignment.TopStart) {
        Row(verticalAlignment = Alignment.Top) {
            Image(
                bitmap = image.imageResource(),
                contentDescription = "",
                contentScale = ContentScale.FillWidth,
                modifier = Modifier
                    .width(179.dp)
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Image(
                bitmap = imageAlpha.imageResource(),
                contentDescription = "",
                contentScale = ContentScale.FillWidth,
                modifier = Modifier
                    .width(112.64.dp)
                    .height(32.63.dp)
            )
        }
        // This Row has the same size as the badge image, so the label is centred on the badge.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
            modifier = Modifier
                .width(112.64.dp)
                .height(32.63.dp)
                .padding(horizontal = 10.dp)
        ) {
            // The label stays on one line with an ellipsis, so a longer translation is cut inside
            // the badge instead of wrapping outside it. The room left is 112.64 - 2 × 10 =
            // 92.64dp.
            Text(
                text = stringResource(MR.strings.beta_feature),
                color = Color(colorTextAlpha),
                fontSize = 13.24.sp,
                fontWeight = FontWeight.W600,
                fontFamily = Roboto.regular,
                lineHeight = 16.sp,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1
            )
        }
    }
}
