package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.CustomColors

// Popup body: icon, title, description and a row with the optional skip button and the continue button.
@Composable
private fun AlertComposableContent(
    iconPath: String,
    title: String,
    description: String,
    showSkip: Boolean,
    skipText: String,
    onSkip: () -> Unit,
    isSkipFocused: Boolean,
    skipWidth: Dp,
    continueText: String,
    onContinue: () -> Unit,
    isContinueFocused: Boolean,
    popupUi: ColumnScope
) {
    // The Column below is emitted with popupUi as the receiver, so it lays out inside the caller's
    // popup column.
    popupUi.apply {
        // Filling the popup and centring both ways keeps the whole stack in the middle however
        // short the texts are.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The icon is always drawn 48dp tall, and FillHeight lets its width follow the image's
            // aspect ratio.
            Image(
                painter = svgResource(iconPath),
                contentDescription = "",
                modifier = Modifier
                    .padding(bottom = 20.dp)
                    .height(48.dp),
                contentScale = ContentScale.FillHeight
            )

            Text(
                text = title,
                modifier = Modifier
                    .padding( bottom = 20.dp),
                color = Color(0xff434343),
                fontSize = 22.sp,
                fontWeight = FontWeight.W500,
                fontFamily = Roboto.bold,
                textAlign = TextAlign.Center
            )

            Text(
                text = description,
                modifier = Modifier
                    .padding(bottom = 20.dp),
                color = Color(0xff777777),
                fontSize = 18.sp,
                fontWeight = FontWeight.W500,
                fontFamily = Roboto.regular,
                textAlign = TextAlign.Center
            )

            // This 10dp adds to the description's 20dp bottom padding, giving a 30dp gap above the
            // buttons.
            Row(
                modifier = Modifier
                    .padding( top = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                // When showSkip is false, skipText, skipWidth and isSkipFocused are ignored and
                // the continue button sits centred on its own.
                if (showSkip) {
                    // The padding comes after width and height, so it falls inside the fixed size.
                    // Each button draws 40dp tall, and two side by side sit 10dp apart.
                    BorderButton(
                        text = skipText,
                        onClick = { onSkip() },
                        customColors = CustomColors(
                            fontFamily = Roboto.regular,
                            bgColor = Color.White,
                            contentColor = Color(0xff434343),
                            fontSize = 17.sp,
                            lineHeight = 26.sp,
                        ),
                        isFocused = isSkipFocused,
                        modifier =  Modifier
                            .width(skipWidth)
                            .height(50.dp)
                            .padding(5.dp),
                        cornerRadius = 10.dp
                    )
                }

                // Focus comes only from the caller's flags; this function never changes which
                // button is focused.
                BorderButton(
                    text = continueText,
                    onClick = { onContinue() },
                    customColors = CustomColors(
                        fontFamily = Roboto.regular,
                        bgColor = Color.White,
                        contentColor = Color(0xff434343),
                        fontSize = 17.sp,
                        lineHeight = 26.sp,
                    ),
                    isFocused = isContinueFocused,
                    modifier =  Modifier
                        .width(170.dp)
                        .height(50.dp)
                        .padding(5.dp),
                    cornerRadius = 10.dp
                )
            }
        }
    }
}
