package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.Image
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.util.formatToDateString

/**
 * Draws a date field row with a picker icon on the left or right, the date or placeholder text,
 * and an optional dropdown arrow.
 */
@Composable
private fun dateFieldContent(
    height: Dp,
    horizontalPadding: Dp,
    iconRight: Boolean,
    withDropdownIcon: Boolean,
    width: Dp,
    onShowDatePicker: MutableState<Boolean>,
    iconHover: MutableState<Boolean>,
    isFocused: MutableState<Boolean>,
    date: MutableState<String>,
    formattedDate: String,
    placeHolder: String,
    textStyle: TextStyle,
    arrow: String,
) {

    Row(
        modifier = Modifier.height(height)
            .fillMaxWidth()
            .padding(start = horizontalPadding),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Exactly one icon column is drawn, chosen by iconRight. Both sides open the picker the
        // same way.
        if (!iconRight) {
            Column(
                modifier = (if (withDropdownIcon) {
                    Modifier.size(40.dp).padding(horizontal = 10.dp)
                } else Modifier.padding(end = 10.dp))
                    .focusable(false),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The icon is kept out of keyboard focus. Hover enter and exit update iconHover. A
                // click only sets onShowDatePicker to true and never resets it here.
                IconButton(
                    modifier = Modifier
                        .focusable(false)
                        .pointerHoverIcon(PointerIcon.Hand)
                        .onPointerEvent(PointerEventType.Enter) {
                            leftIconEnter(iconHover)
                        }.onPointerEvent(PointerEventType.Exit) {
                            leftIconExit(isFocused, iconHover)
                        },
                    onClick = { onShowDatePicker.value = true }
                ) {
                    leftIconContent(iconHover)
                }
            }
        }
        // Text width is the field width minus the start padding and the icon space. For example,
        // width 200dp, padding 16dp and a dropdown gives 200 - 16 - 80 = 104dp. The 80dp matches
        // the two 40dp icon and arrow columns.
        Column(
            modifier = Modifier.width((width - horizontalPadding) - (if (withDropdownIcon) 80.dp else 30.dp)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // formattedDate is shown only while date.value formats to non-blank text. If date is
            // blank, the placeholder wins even when formattedDate is set.
            val text =
                if (formatToDateString(date.value).isNotBlank())
                    formattedDate.ifEmpty { formatToDateString(date.value) }
                else placeHolder
            // An explicit colour in textStyle overrides both defaults. Otherwise a set date is
            // dark and the placeholder is grey.
            val textColor =
                if (textStyle.color != Color.Unspecified) textStyle.color
                else if (formatToDateString(date.value).isNotBlank()) Color(0xFF434343)
                else Color(0xFF8E8E8E)

            Text(
                modifier = Modifier.padding(start = 10.dp),
                text = text,
                color = textColor,
                fontSize = textStyle.fontSize,
                fontFamily = textStyle.fontFamily
            )
        }
        if (iconRight) {
            Column(
                modifier = (if (withDropdownIcon) {
                    Modifier.size(40.dp).padding(horizontal = 10.dp)
                } else Modifier.padding(start = 10.dp))
                    .focusable(false),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                IconButton(
                    modifier = Modifier
                        .focusable(false)
                        .pointerHoverIcon(PointerIcon.Hand)
                        .onPointerEvent(PointerEventType.Enter) {
                            rightIconEnter(iconHover)
                        }.onPointerEvent(PointerEventType.Exit) {
                            rightIconExit(isFocused, iconHover)
                        },
                    onClick = { onShowDatePicker.value = true }
                ) {
                    rightIconContent(iconHover)
                }
            }
        }
        // The arrow gets its own fixed 40dp slot after the icon.
        if (withDropdownIcon) {
            Column(
                modifier = Modifier.size(40.dp).focusable(false)
                    .padding(horizontal = 10.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    modifier = Modifier.height(10.dp),
                    painter = svgResource(arrow),
                    contentDescription = "arrow icon",
                    contentScale = ContentScale.Fit,
                )
            }
        }
    }
}
