/*
 * Lays out a list of item rows in a fixed-size card that scrolls vertically, with a scrollbar
 * drawn over its right edge. Each function creates one ScrollState and shares it between the
 * Column's verticalScroll and the scrollbar adapter, so dragging either moves both. Children of
 * the outer Box are drawn in order: the card first, then an optional half-transparent white
 * overlay when disabled, then the scrollbar on top. NoBorderCardWithScrollbar is a plainer variant
 * with zero elevation, the default Card shape, no border, no spacing and a fixed scrollbar style
 * and inset.
 */
package com.ralrovio.checkin.base.compose

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.ralrovio.checkin.model.CardWithScrollbarItem

@Composable
fun CardWithScrollbar(
    width: Dp = 100.dp,
    height: Dp = 100.dp,
    cornerRadius: Dp = 25.dp,
    enabled: Boolean = true,
    items: List<CardWithScrollbarItem>,
    color: Color = Color.White,
    elevation: Dp = 8.dp,
    modifier: Modifier = Modifier,
    bottomPadding : Dp = 130.dp,
    allowFillMaxHeight : Boolean = false,
    padding: PaddingValues = PaddingValues(0.dp),
    scrollStyle: ScrollbarStyle = LocalScrollbarStyle.current.copy(
        unhoverColor = Color.LightGray,
        hoverColor = Color.Gray
    ),
    spacing: Dp = 0.dp,
    scrollbarPadding: Dp = 10.dp,
    content: @Composable () -> Unit
) {
    // This one state is read by both the Column below and the scrollbar adapter, so they stay in
    // step.
    val verticalScrollState = rememberScrollState(-2000)

    // Scroll one step down and back up once on first composition
    LaunchedEffect(Unit){
        // scrollTo clamps to 0..maxValue, so the net move is zero: from 0 with maxValue 0, both
        // calls land on 0; from 5 with maxValue 50, it goes to 6 and back to 5.
        verticalScrollState.scrollTo(verticalScrollState.value+1)
        verticalScrollState.scrollTo(verticalScrollState.value-1)
    }


    // With allowFillMaxHeight the card first takes the full available height; otherwise it starts
    // from the given height.
    val cardModifier = if(allowFillMaxHeight) modifier.fillMaxHeight()
        else modifier.height(height)

    Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
        // The 4dp border uses the same colour as the background, so it shows no separate outline
        // on the rounded shape.
        Card(
            modifier = cardModifier
                .width(width)
                .height(height)
                .defaultMinSize(width, height)
            ,
            shape = RoundedCornerShape(cornerRadius),
            backgroundColor = color,
            border = BorderStroke(4.dp, color),
            elevation = elevation
        ) {
            // verticalScroll comes before padding, so the padding sits inside the scrolled content
            // and scrolls away with it rather than staying fixed.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(verticalScrollState)
                    .padding(padding)
                ,
                verticalArrangement = Arrangement.spacedBy(spacing),
                horizontalAlignment = Alignment.Start,
            ) {
                // Each item gets its own Row, so items stack top to bottom with the spacing gap
                // between them; an empty list leaves the card blank but still scrollable to zero.
                for(item in items){
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        item.content()
                    }
                }
            }
        }

        // Drawn after the card, this white layer at alpha 0.5 washes out the card with the same
        // size and corner shape.
        if(!enabled) {
            Surface(
                modifier = Modifier
                    .width(width)
                    .height(height)
                    .defaultMinSize(width, height)
                    .alpha(0.5f)
               ,
                shape = RoundedCornerShape(cornerRadius),
                color = Color.White,
                contentColor = Color.White,
                border = BorderStroke(4.dp, Color.White),
                content = {}
            )
        }

        // The scrollbar fills the Box height less 20dp at the top and bottomPadding at the bottom;
        // for a 400dp card with the default 130dp that leaves a 250dp track.
        VerticalScrollbar(
            adapter = rememberScrollbarAdapter(
                scrollState = verticalScrollState,
            ),
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .fillMaxHeight().padding(top = 20.dp, end = scrollbarPadding, bottom = bottomPadding)
                ,
            style = scrollStyle.toCompose(),
        )

    }
}

/**
 * Works like CardWithScrollbar, but with no initial scroll nudge, no spacing between items, a 10dp
 * scrollbar end inset and a scrollbar style fixed to light grey when not hovered and grey when
 * hovered.
 */
@Composable
fun NoBorderCardWithScrollbar(
    width: Dp,
    height: Dp,
    enabled: Boolean,
    items: List<CardWithScrollbarItem>,
    modifier: Modifier,
    bottomPadding : Dp = 130.dp,
    padding: PaddingValues = PaddingValues(0.dp),
    content: @Composable () -> Unit
) {
    val verticalScrollState = rememberScrollState(-2000)


    Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
        // Elevation 0 and no shape or border, so the card keeps the default Card shape with no
        // shadow or outline.
        Card(
            modifier = modifier
                .width(width)
                .height(height)
                .defaultMinSize(width, height)
            ,
            backgroundColor = Color.White,
            elevation = 0.dp
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(verticalScrollState)
                    .padding(padding)
                ,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                for(item in items){
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        item.content()
                    }
                }
            }
        }

        // Without a shape, this overlay is a plain rectangle over the card.
        if(!enabled) {
            Surface(
                modifier = Modifier
                    .width(width)
                    .height(height)
                    .defaultMinSize(width, height)
                    .alpha(0.5f)
                ,
                color = Color.White,
                contentColor = Color.White,
                content = {}
            )
        }

        // The style is built here from the current LocalScrollbarStyle, so callers cannot change
        // the colours.
        VerticalScrollbar(
            adapter = rememberScrollbarAdapter(
                scrollState = verticalScrollState,
            ),
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .fillMaxHeight().padding(top = 20.dp, end = 10.dp, bottom = bottomPadding)
            ,
            style = LocalScrollbarStyle.current.copy(unhoverColor = Color.LightGray, hoverColor = Color.Gray).toCompose(),
        )

    }
}
