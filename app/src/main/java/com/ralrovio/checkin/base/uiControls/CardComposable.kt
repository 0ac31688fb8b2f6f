/*
 * Compose building blocks for rounded white cards and their headers. CardUI stacks a Material card
 * and, when disabled, a half-transparent white surface of the same size and shape, so the card
 * looks faded. The two scrollbar variants only forward their arguments to composables in the
 * base.compose package, renaming some on the way (maxHeight becomes bottomPadding, borderColor
 * becomes color). CardUIHeader lays out a CardUIHeaderIcon tile beside a title, and switches to a
 * stacked title and subtitle when additionalText is given.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralrovio.checkin.base.compose.LocalScrollbarStyle
import com.ralrovio.checkin.base.compose.ScrollbarStyle
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.CardWithScrollbarItem

/**
 * Draws a white card of the given size, corner radius, elevation and 1 dp border. width and height
 * are set both as the fixed size and as the minimum size. padding wraps the Column that holds
 * content.
 */
@Composable
fun CardUI(
    width: Dp = 100.dp,
    height: Dp = 100.dp,
    cornerRadius: Dp = 25.dp,
    enabled: Boolean = true,
    elevation: Dp = 8.dp,
    borderColor: Color = Color.White,
    padding: PaddingValues = PaddingValues(0.dp),
    content: @Composable () -> Unit,
) {
    // Box draws its children in declaration order, so the disabled overlay declared after the Card
    // is painted on top of it.
    Box() {
        Card(
            modifier = Modifier
                .width((width))
                .height(height)
                .defaultMinSize(width, height),
            shape = RoundedCornerShape(cornerRadius),
            backgroundColor = Color.White,
            border = BorderStroke(1.dp, borderColor), elevation = elevation
        ) {
            Column(Modifier.padding(padding)) {
                content()
            }
        }
        // Semi-transparent overlay marking the card as disabled
        if (!enabled) {
            // The overlay repeats the card's size modifiers and corner radius so it covers the
            // card exactly. alpha 0.5 lets the card show through at half strength, and the overlay
            // has no content of its own.
            androidx.compose.material.Surface(
                modifier = Modifier
                    .width((width))
                    .height(height)
                    .defaultMinSize(width, height)
                    .alpha(0.5f),
                shape = RoundedCornerShape(cornerRadius),
                color = Color.White, contentColor = Color.White,
                border = BorderStroke(4.dp, Color.White)
            ) {

            }
        }
    }


}


/**
 * Unlike CardUI, elevation defaults to 0 dp here. The default scrollStyle is the ambient
 * LocalScrollbarStyle with light grey unhover and grey hover colours.
 */
@Composable
fun CardUIWithScrollbar(
        width: Dp = 100.dp,
        height: Dp = 100.dp,
        cornerRadius: Dp = 25.dp,
        enabled: Boolean = true,
        items: List<CardWithScrollbarItem>,
        borderColor: Color = Color.White,
        elevation: Dp = 0.dp,
        modifier: Modifier = Modifier,
        maxHeight: Dp = 130.dp,
        allowFillMaxHeight: Boolean = false,
        padding:PaddingValues = PaddingValues(0.dp),
        scrollStyle: ScrollbarStyle? = LocalScrollbarStyle.current.copy(unhoverColor = Color.LightGray, hoverColor = Color.Gray),
        spacing: Dp = 0.dp,
        scrollbarPadding: Dp = 10.dp,
        content: @Composable () -> Unit

) {
    // maxHeight is handed over as bottomPadding. A null scrollStyle falls back to the unmodified
    // LocalScrollbarStyle.current, not to this function's grey default.
    com.ralrovio.checkin.base.compose.CardWithScrollbar(
            width = width,
            height = height,
            cornerRadius = cornerRadius,
            enabled = enabled,
            items = items,
            color = borderColor,
            elevation = elevation,
            modifier = modifier,
            bottomPadding = maxHeight,
            allowFillMaxHeight = allowFillMaxHeight,
            padding = padding,
            scrollStyle = scrollStyle ?: LocalScrollbarStyle.current,
            spacing = spacing,
            scrollbarPadding = scrollbarPadding,
            content = content)

}


/**
 * Exposes only size, enabled state, items, modifier, maxHeight and padding. Corner radius, border,
 * elevation, spacing and scroll style are left to whatever NoBorderCardWithScrollbar uses.
 */
@Composable
fun NoBorderCardUIWithScrollbar(
        width: Dp = 100.dp,
        height: Dp = 100.dp,
        enabled: Boolean = true,
        items: List<CardWithScrollbarItem>,
        modifier: Modifier = Modifier,
        maxHeight: Dp = 130.dp,
        padding: PaddingValues = PaddingValues(0.dp),
        content: @Composable () -> Unit

) {
    // As in CardUIWithScrollbar, maxHeight is passed as bottomPadding.
    com.ralrovio.checkin.base.compose.NoBorderCardWithScrollbar(
            width = width,
            height = height,
            enabled = enabled,
            items = items,
            modifier = modifier,
            bottomPadding = maxHeight,
            padding = padding,
            content = content)

}


@Composable
fun CardUIHeader(iconPath: String, title: String, additionalText: String? = null, center: Boolean = false, content: @Composable() (() -> Unit)? = null) {

    // With center, the icon and text are grouped in the middle of the row. Without it,
    // SpaceBetween places the icon at the start and the text block at the end of the full-width
    // row.
    Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = if (center) Arrangement.Center else Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
    ) {
        CardUIHeaderIcon(iconPath)
        // Keeps a fixed 32 dp gap between the icon and the text in the centred layout, since
        // Arrangement.Center adds no space of its own.
        if (center) {
            androidx.compose.foundation.layout.Spacer(Modifier.width(32.dp))
        }
        // When additionalText is set, the title and the smaller grey subtitle are stacked and
        // right-aligned. The content slot is not drawn in this branch.
        if (additionalText != null) {
            Column(
                    horizontalAlignment = Alignment.End
            ) {
                Text(
                        text = title,
                        color = Color(0xFF434343),
                        fontSize = 16.sp,
                        fontWeight = FontWeight(500),
                        fontFamily = Roboto.regular,
                        letterSpacing = (-0.442553).sp,
                        lineHeight = 19.sp,
                        overflow = TextOverflow.Ellipsis
                )
                Text(
                        text = additionalText,
                        color = Color(0xFF646464),
                        fontSize = 12.sp,
                        fontWeight = FontWeight(400),
                        fontFamily = Roboto.regular,
                        lineHeight = 12.sp,
                        overflow = TextOverflow.Ellipsis
                )
            }
        } else {
            // Without additionalText, the title sits in a row and the optional content follows
            // directly after it.
            Row(

                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                        text = title,
                        color = Color(0xFF434343),
                        fontSize = 16.sp,
                        fontWeight = FontWeight(500),
                        fontFamily = Roboto.regular,
                        letterSpacing = (-0.442553).sp,
                        textAlign = TextAlign.Right,
                        lineHeight = 19.sp,
                        overflow = TextOverflow.Ellipsis
                )
                // The trailing content is invoked only when a lambda was supplied.
                content?.let { it() }
            }
        }

    }

}

/**
 * Draws a fixed 32 by 32 dp tile with 3 dp corners and no visible border or elevation. A null
 * image gives an empty white tile; otherwise the tile background is light grey.
 */
@Composable
fun CardUIHeaderIcon(image: String?, height: Dp? = null) {
    androidx.compose.material.Card(
            modifier = Modifier
                    .height(32.dp)
                    .width(32.dp),
            shape = RoundedCornerShape(3.dp),
            backgroundColor = if (image != null) Color(0xFFF6F6F6) else Color.White, contentColor = if (image != null) Color(0xFFF6F6F6) else Color.White,
            border = BorderStroke(0.dp, Color.White), elevation = 0.dp
    ) {

        Row(
                modifier = Modifier.background(if (image != null) Color(0xFFF6F6F6) else Color.White),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically

        ) {
            if (image != null) {
                // The path string is passed to svgResource to obtain the painter drawn in the
                // tile.
                val painterResource = svgResource(image)

                Image(

                        painter = painterResource,
                        contentDescription = "TittleIcon",
                        modifier = if (height == null) Modifier else Modifier.height(height)
                )
            }

        }
    }
}
