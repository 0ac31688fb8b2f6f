package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.CustomColors

// Content of the alert popup: icon or spacer, title, optional description, custom content,
// the skip and continue actions, and the optional bottom text button.
@Composable
private fun ColumnScope.alertContentLayout(
    iconOnTop:Boolean,
    iconPath: String,
    iconSize: Dp,
    iconColorFilter: ColorFilter?,
    title: String,
    description: String,
    content: @Composable () -> Unit,
    rowPadding: Dp,
    onBottomTextButtonClick: (() -> Unit)?,
    bottomTextButton: String,
    skipPadding: Dp,
    skipAsTextButton: Boolean,
    showContinue: Boolean,
    continueText: String,
    onContinue: () -> Unit,
    isContinueFocused: Boolean,
    allowContinue: Boolean,
    continueWidth: Dp,
    continueHeight: Dp,
    continueBorderColor: Color,
    continueDisabledColor: Color,
    continueColor: Color,
    showSkip: Boolean,
    skipText: String,
    onSkip: () -> Unit,
    skipColor: Color,
    isSkipFocused: Boolean,
    skipWidth: Dp,
    skipHeight: Dp,
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon is drawn only when iconOnTop is false. When it is true, a fixed 35dp spacer
        // takes its place so the title keeps a top gap.
        if (iconOnTop.not()) {
            val painter = svgResource(iconPath)
            Image(
                painter = painter,
                contentDescription = "",
                modifier = Modifier
                    .padding(top = 20.dp, bottom = 10.dp)
                    .height(iconSize),
                contentScale = ContentScale.FillHeight,
                colorFilter = iconColorFilter
            )
        } else {
            Spacer(Modifier.height(35.dp))
        }

        Text(
            text = title,
            modifier = Modifier.padding(start = 40.dp, end = 40.dp, bottom = 20.dp),
            color = Color(0xFF434343),
            fontSize = 21.sp,
            fontWeight = FontWeight.W500,
            fontFamily = Roboto.bold,
            textAlign = TextAlign.Center
        )

        // An empty description drops this Text and its 10dp bottom padding entirely, rather than
        // leaving a blank line.
        if (description.isNotEmpty()) {
            Text(
                text = description,
                modifier = Modifier.padding(start = 40.dp, end = 40.dp, bottom = 10.dp),
                color = Color(0xFF777777),
                fontSize = 18.sp,
                fontWeight = FontWeight.W500,
                fontFamily = Roboto.regular,
                textAlign = TextAlign.Center
            )
        }

        content()

        // The same rowPadding is applied above and below the action row.
        Row(modifier = Modifier.padding(top = rowPadding, bottom = rowPadding), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            // This column is composed even when showSkip is false, so skipPadding still pushes the
            // continue action right with no skip button present.
            Column(modifier = Modifier.padding(end = skipPadding), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start){
                if (showSkip) {
                    // The wrapper is keyed on onSkip, so it is rebuilt only when a different
                    // callback is passed.
                    val skipClick = remember(onSkip) {{ onSkip()}}
                    BorderButton(text = skipText, action = skipClick, colors = CustomColors(fontFamily = Roboto.regular, textColor = Color.White, backgroundColor = skipColor, fontSize = 17.sp, lineHeight = 26.sp), isFocused = isSkipFocused, modifier = Modifier.width(skipWidth).height(skipHeight).padding(5.dp), radius = 10.dp)
                }
            }

            // skipAsTextButton takes precedence over showContinue. In this branch the continue
            // button is always shown, and skipText also appears as an underlined link. With
            // showSkip true, skip therefore appears twice: as a bordered button and as a link.
            if (skipAsTextButton) {
                Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                    val continueClick = remember(onContinue) {{ onContinue()}}
                    // This continue button takes no border, disabled or background colours.
                    // continueBorderColor, continueDisabledColor and continueColor only take
                    // effect in the showContinue branch.
                    BorderButton(text = continueText, action = continueClick, colors = CustomColors(fontFamily = Roboto.regular, textColor = Color.White, backgroundColor = Color(0xFF434343), fontSize = 17.sp, lineHeight = 26.sp), isFocused = isContinueFocused, enabled = allowContinue, modifier = Modifier.width(continueWidth).height(continueHeight).padding(5.dp), radius = 10.dp)
                    // The link calls the same onSkip as the skip button.
                    val skipTextClick = remember(onSkip) {{ onSkip() }}
                    Text(
                        text = skipText,
                        modifier = Modifier
                            .padding(start = 40.dp, top = 10.dp, end = 40.dp, bottom = 10.dp)
                            .pointerHoverIcon(PointerIcon.Hand)
                            .clickable(onClick = skipTextClick),
                        color = Color(0xFF626FF5),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W500,
                        fontFamily = Roboto.regular,
                        textDecoration = TextDecoration.Underline,
                        textAlign = TextAlign.Center
                    )
                }
            } else if (showContinue) {
                val continueClick = remember(onContinue) {{ onContinue()}}
                // allowContinue only disables the button. The button is still composed and keeps
                // its width and height.
                BorderButton(text = continueText, action = continueClick, colors = CustomColors(fontFamily = Roboto.regular, textColor = Color.White, backgroundColor = Color(0xFF434343), fontSize = 17.sp, lineHeight = 26.sp), isFocused = isContinueFocused, enabled = allowContinue, modifier = Modifier.width(continueWidth).height(continueHeight).padding(5.dp), radius = 10.dp, backgroundBorder = continueBorderColor, disabledBackground = continueDisabledColor, background = continueColor)
            }
        }

        // The bottom link needs both a callback and non-empty text. Either one alone shows
        // nothing.
        if (onBottomTextButtonClick != null && bottomTextButton.isNotEmpty()) {
            // onBottomTextButtonClick is a parameter, so the null check above lets it be called
            // directly inside the remembered lambda.
            val textAction = remember(onBottomTextButtonClick) {{ onBottomTextButtonClick() }}
            Text(
                text = bottomTextButton,
                modifier = Modifier
                    .padding(start = 40.dp, end = 40.dp, top = 10.dp, bottom = 10.dp)
                    .pointerHoverIcon(PointerIcon.Hand)
                    .clickable(onClick = textAction),
                color = Color(0xFF626FF5),
                fontSize = 16.sp,
                fontWeight = FontWeight.W500,
                fontFamily = Roboto.regular,
                textDecoration = TextDecoration.Underline,
                textAlign = TextAlign.Center
            )
        }
    }
}
