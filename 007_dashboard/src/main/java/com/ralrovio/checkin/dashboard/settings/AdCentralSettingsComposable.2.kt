package com.ralrovio.checkin.dashboard.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.util.Roboto

/**
 * Button sized 415×223 dp with square corners and no inner padding, so the fixed Column fills it
 * edge to edge.
 */
@Composable
fun SettingsButtonComposable(image: String, title: String, subtitle: String, onClick: () -> Unit) {
    val context = LocalContext.current
    // The initial value comes from AppTheme.getTheme(context) so the first frame is themed before
    // the flow emits.
    val theme by AppTheme.themeStateFlow.collectAsState(initial = AppTheme.getTheme(context))
    // Remembered without a key, so a theme change does not recompute this initial value. The
    // holder is handed to settingsButtonColor on placement instead.
    val colorText = remember { mutableStateOf(settingsButtonTextColor(theme)) }
    Button(
        onClick = onClick,
        colors = ButtonDefaults.buttonColors(Color(theme.colorResEnum.color)),
        shape = RoundedCornerShape(0.dp),
        contentPadding = PaddingValues(0.dp),
        modifier = Modifier
            .onPlaced {
                // onPlaced runs after composition, on each placement, with the theme captured by
                // the current composition.
                settingsButtonColor(theme, colorText)
            },
    ) {
        Column(modifier = Modifier
            .width(415.dp)
            .height(223.dp)) {
            Row(
                modifier = Modifier
                    .padding(start = 24.dp, top = 18.dp)
            ) {
                Image(
                    painter = svgResource(image),
                    contentDescription = "",
                    contentScale = ContentScale.FillHeight,
                    modifier = Modifier
                        .height(54.dp)
                )
            }
            Row(
                modifier = Modifier.padding(start = 34.dp, top = 13.dp),
            ) {
                Text(
                    text = title,
                    color = colorText.value,
                    fontSize = 21.sp,
                    fontWeight = FontWeight.W500,
                    fontFamily = Roboto.regular,
                    letterSpacing = -0.048.sp,
                    lineHeight = 26.sp
                )
            }
            Row(
                modifier = Modifier.padding(start = 34.dp, top = 14.dp)
            ) {
                // The subtitle colour is fixed and does not follow the theme, unlike the title.
                Text(
                    text = subtitle,
                    color = Color(0xff434343),
                    fontSize = 17.sp,
                    fontWeight = FontWeight.W400,
                    fontFamily = Roboto.light,
                    letterSpacing = -0.048.sp,
                    lineHeight = 21.sp
                )
            }
        }
    }
}
