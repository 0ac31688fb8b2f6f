/*
 * Draws a full-screen diagnostics waiting screen by stacking two columns in one Box: the first
 * paints a background image, and the second pushes a title block and a wide illustration to the
 * bottom edge. Texts come from the shared localized string resources, and images are loaded by
 * asset path through imageResource. It takes no parameters and keeps no state, so only the locale
 * changes what it shows.
 */
package com.ralrovio.checkin.diagnostic.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.imageResource
import com.ralrovio.checkin.base.util.Roboto

import dev.icerock.moko.resources.compose.stringResource

@Composable
fun DiagnosticWaitingComposable() {
    // Box draws its children in order, so the background column is painted first and the content
    // column is laid over it.
    Box(contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
       ) {
           // FillBounds stretches the bitmap to the bounds it gets without keeping its aspect
           // ratio.
           Image(bitmap = imageResource("images/faq-background.png"), contentDescription = "", contentScale = ContentScale.FillBounds)
       }
        // Arrangement.Bottom places the title block and the illustration against the bottom edge,
        // so any spare height ends up above the title.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row () {
                Column(
                    modifier = Modifier.padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 68.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Row {
                        // FillHeight scales the gradient to the fixed 30 dp height and keeps its
                        // aspect ratio, so its width follows from the bitmap's proportions.
                        Image(bitmap = imageResource("images/diagnostics-titlte-gradient.png"), contentDescription = "", modifier = Modifier.height(30.dp), contentScale = ContentScale.FillHeight)
                    }
                    Row (modifier = Modifier.padding( horizontal = 0.dp, vertical = 10.dp)) {
                        Text(
                            text = stringResource(MR.strings.diagnostic_waiting),
                            color = Color(0xFF434343),
                            fontSize = 56.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = Roboto.regular,
                            lineHeight = 66.sp
                        )
                    }
                    Row () {
                        Text(
                            text = stringResource(MR.strings.diagnostic_waiting_subtitle),
                            color = Color(0xFF777777),
                            fontSize = 32.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = Roboto.light,
                            textAlign = TextAlign.Center,
                            lineHeight = 38.sp,
                        )
                    }
                }
            }
            // The row is fixed at 1209 dp and the image fills that width, while FillWidth sets the
            // height from the aspect ratio. For example, a bitmap twice as wide as tall ends up
            // about 604 dp high.
            Row (modifier = Modifier.width(1209.dp)) {
                Image(bitmap = imageResource("images/diagnostic-waiting.png"), contentDescription = "", modifier = Modifier.fillMaxWidth(), contentScale = ContentScale.FillWidth)
            }
        }
    }
}
