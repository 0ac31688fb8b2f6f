package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.base.compose.PopupUI
import com.ralrovio.gsm.client.PrologMobileContentResponse
import kotlinx.datetime.Instant

@Composable
fun AlertContentComposable(
    iconPath: String,
    iconOnTop: Boolean = false,
    title: String,
    description: String,
    skipText: String,
    buttonColor: Color = Color(0xFF434343),
    continueText: String,
    onSkip: () -> Unit,
    isSkipFocused: Boolean = false,
    onContinue: () -> Unit,
    allowContinue: Boolean = true,
    isContinueFocused: Boolean = true,
    showContinue: Boolean = true,
    showSkip: Boolean,
    skipAsTextButton: Boolean = false,
    maxWidth: Dp = 277.dp,
    maxHeight: Dp = 421.dp,
    topPadding: Dp = 90.dp,
    iconSize: Dp = 50.dp,
    spaceBetweenIconAndTitle: Dp = 170.dp,
    spaceBetweenTitleAndTopButtons: Dp = 170.dp,
    spaceBetweenButtonAndSkipButton: Dp = 50.dp,
    continueButtonWidth: Dp = 50.dp,
    iconHeight: Dp = 30.dp,
    lineHeight: Dp = 20.dp,
    lightGray: Color = Color.LightGray,
    white: Color = Color.White,
    accentColor: Color = Color(0xFF626FF5),
    iconColorFilter: ColorFilter? = null,
    bottomTextButton: String? = "",
    onBottomTextButtonClick: (() -> Unit)? = null,
    content: @Composable () -> Unit
){
    PopupUI(true, iconOnTop, iconPath, onSkip, maxWidth, maxHeight, lineHeight) {
        Box() {
            // Box overlays its children, so this column stacks on top of the main column rather
            // than above it.
            if (iconOnTop){
                Column(
                    Modifier.padding(0.dp)
                ) {
                    GetIconImage(
                        iconPath, description = description, colorFilter = iconColorFilter,
                        width = iconSize, height = iconHeight
                    )
                    Spacer(modifier = Modifier.height(topPadding))
                }
            }

            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                if (!iconOnTop){
                    // When iconOnTop is set, the top spacing sits in the overlay column, so it is
                    // skipped here.
                    Spacer(modifier = Modifier.height(topPadding))
                }
                GetIconImage(iconPath, description = description, colorFilter = iconColorFilter,
                    width = iconSize, height = iconHeight)
                Spacer(modifier = Modifier.height(spaceBetweenIconAndTitle))
                // An empty title hides only the text, and both surrounding spacers still take
                // their height.
                if (title.isNotEmpty()) {
                    TitleText(title.uppercase(), style = MaterialTheme.typography.headlineMedium, textAlign = TextAlign.Center)
                }
                Spacer(modifier = Modifier.height(spaceBetweenTitleAndTopButtons))
                content()
                Spacer(modifier = Modifier.height(spaceBetweenButtonAndSkipButton))
                // bottomTextButton must not be null here, because the !! throws. An empty text or
                // a null click handler hides the link.
                if (bottomTextButton!!.isNotEmpty() && onBottomTextButtonClick != null) {
                    LinkText(bottomTextButton, onClick = onBottomTextButtonClick, buttonColor = buttonColor)
                }
                // A true skipAsTextButton with showSkip replaces the whole button row with a skip
                // link, so the continue button is not drawn even when showContinue is true.
                if (skipAsTextButton && showSkip){
                    LinkText(skipText, onClick = onSkip, buttonColor = buttonColor)
                }
                else{
                    // IntrinsicSize.Max sizes the row to its tallest button, so the skip button's
                    // fillMaxHeight matches the continue button's height.
                    Row (
                        Modifier
                            .defaultMinSize(minHeight = Dp.Unspecified)
                            .fillMaxWidth()
                            .height(IntrinsicSize.Max)
                            .padding(PaddingValues(bottom = allowContinue.ifTrue { 0.dp } ?: 8.dp)),
                        horizontalArrangement = Arrangement.spacedBy(0.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Continue gets 2 of 5 weight parts beside skip. With allowContinue false,
                        // it keeps that share but does not fill it. Its 8dp end gap appears only
                        // when skip is shown.
                        if (showContinue) DialogButton(text = continueText, onClick = onContinue, modifier = Modifier.weight(2f, allowContinue).wrapContentHeight()
                            .padding(end = showSkip.ifTrue(8f.dp) ?: 0.dp),
                            isFocus = isContinueFocused,
                            enabled = allowContinue,
                            buttonColor = buttonColor)
                        if (showSkip) DialogButton(text = skipText, onClick = onSkip,
                            modifier = Modifier.weight(3f).fillMaxHeight(),
                            isFocus = isSkipFocused,
                            textColor = buttonColor,
                            backgroundColor = white,
                            buttonColor = buttonColor
                        )
                    }
                }
            }
        }
    }
}
@Composable
fun PrologAlertComposable(prolog: PrologMobileContentResponse,
                          creationDate: Instant,
                          onClose: () -> Unit,
                          maxWidth: Dp = 430.dp, maxHeight: Dp = 610.dp
) {
    // The popup's own close action does nothing; closing is handled by the prolog details.
    PopupUI(true, onClose = {}, maxHeight = maxHeight, maxWidth = maxWidth) {
        // Box overlays its children, so the spacer does not push the details down. The header is
        // drawn last and sits above the details.
        Box()
        {
            Spacer(modifier = Modifier.height(60.dp))

            PrologMobileDetails(prolog, creationDate, onClose)

            PrologHeader(prolog.prologTypeResponse)
        }
    }
}
