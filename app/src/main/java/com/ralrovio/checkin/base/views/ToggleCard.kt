/*
 * Renders a list of titled items as an accordion where at most one entry is selected and shows its
 * body text. One remembered index, itemSelected, is shared by all rows. Clicking a row's card
 * writes that row's index. Every row derives its title color, background, icon, tint and whether
 * its body is expanded by comparing that index with its own. Hover is tracked per row and only
 * changes colors, and the first item starts selected.
 */
package com.ralrovio.checkin.base.views

import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralrovio.checkin.base.compose.BoxWithScrollBarComposable
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.HorizontalDivider
import com.ralrovio.checkin.base.uiControls.ToggleComposable
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.ToggleItem

@Composable
fun ToggleCard(
    items: List<ToggleItem>,
    showBackground: Boolean = true,
    showDivider: Boolean = false,
    fadeIn: EnterTransition = fadeIn(initialAlpha = 0.5f),
    paddingContent: PaddingValues = PaddingValues(start = 22.dp, top = 15.dp, end = 22.dp, bottom = 10.dp),
    fadeOut: ExitTransition = fadeOut(animationSpec = tween(durationMillis = 100)),
    showMinus: Boolean = true,
    titleStyle: TextStyle = TextStyle(
        fontSize = 23.sp,
        fontWeight = FontWeight.W600,
        letterSpacing = (-0.02).sp,
    ),
    textStyle: TextStyle = TextStyle(
        color = Color(0xFF777777),
        fontSize = 20.sp,
        fontWeight = FontWeight.W400,
        letterSpacing = (-0.2).sp,
    ),
) {
    // The index starts at 0, so the first item is open on first composition. There is no way to
    // deselect: clicking the open row writes the same index again, so it stays open until another
    // row is clicked.
    var itemSelected by remember { mutableStateOf(0) }
    // A single interaction source is shared by every row's clickable. Because indication is null,
    // no ripple or press effect is drawn.
    val interactionSource = remember { MutableInteractionSource() }

    BoxWithScrollBarComposable(
        items
    ) { index, item ->
        var isHovered by remember { mutableStateOf(false) }
        // Hover state lives inside the per-item lambda, so each row keeps its own flag. Either
        // selection or hover turns the title to the accent color.
        val textColor =
            if (itemSelected == index || isHovered) Color(0xFF626FF5) else Color(0xFF434343)
        // Only the selected row gets a tinted background, and only when showBackground is true.
        // Otherwise every card stays transparent.
        val backgroundColor = if (showBackground)
            if (itemSelected == index) Color(0xFFEBEDFF)
            else Color.Transparent
        else Color.Transparent
        // The selected row shows the minus icon and all other rows show the plus icon.
        val icon =
            if (itemSelected == index) "icons/minus-selected.svg" else "icons/plus.svg"

        // The clickable comes before the end padding in the chain, so the 20dp gap on the right is
        // still inside the click area.
        Card(
            modifier = Modifier
                .pointerHoverIcon(PointerIcon.Hand)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = { itemSelected = index }
                )
                .padding(end = 20.dp)
                .onPointerEvent(PointerEventType.Enter) {
                    isHovered = true
                }
                .onPointerEvent(PointerEventType.Exit) {
                    isHovered = false
                },
            shape = RoundedCornerShape(30.dp),
            backgroundColor = backgroundColor,
            elevation = 0.dp,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The 0.95 and 0.05 weights split the row width so the title takes almost all of
                // it and the icon gets a narrow column.
                Column(
                    modifier = Modifier.weight(0.95f),
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.Top,
                ) {
                    Text(
                        text = item.title,
                        color = textColor,
                        fontFamily = Roboto.medium,
                        style = titleStyle,
                    )
                }
                Column(
                    modifier = Modifier.weight(0.05f),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    val icRes = svgResource(icon)
                    // Branch order matters. With showMinus false, the selected row's icon is
                    // tinted transparent and so hidden; if this branch came second, the selected
                    // row would match the accent case instead. An unselected, unhovered icon gets
                    // no filter and keeps its own colors.
                    val tint = when {
                        !showMinus && itemSelected == index -> ColorFilter.tint(Color.Transparent)
                        itemSelected == index || isHovered -> ColorFilter.tint(Color(0xFF626FF5))
                        else -> null
                    }
                    Image(
                        painter = icRes,
                        contentDescription = "toggle icon",
                        modifier = Modifier.size(19.dp),
                        contentScale = ContentScale.None,
                        colorFilter = tint,
                    )
                }
            }
        }

        // The body expands only for the selected index, using the supplied transitions. The
        // defaults fade in from half alpha and fade out over 100 ms.
        ToggleComposable(
            expand = itemSelected == index,
            fadeIn = fadeIn,
            fadeOut = fadeOut,
        ) {
            Column(
                modifier = Modifier.padding(paddingContent),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    text = item.text,
                    fontFamily = Roboto.light,
                    style = textStyle
                )
            }
        }

        // When enabled, a divider follows every row, the last one included.
        if (showDivider) {
            HorizontalDivider(
                paddingValues = PaddingValues(0.dp),
                thickness = 1.dp,
                color = Color(0xFF777777).copy(alpha = 0.3f)
            )
        }
    }
}
