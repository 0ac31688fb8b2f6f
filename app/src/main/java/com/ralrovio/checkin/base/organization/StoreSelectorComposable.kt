/*
 * Renders a two-pane store picker: a purple side panel with a logo, a live clock and a log-out
 * control, and a light main pane that lists the organization's stores under a name filter.
 * StoreSelectorComposable reads the component's state as Compose state and keeps the search text
 * and the highlighted store locally. It builds one StoreRow for each store that passes the filter.
 * Clicking a row first moves the local highlight and then calls onSelectedStore. ClockComposable
 * runs its own once-a-minute refresh loop, apart from the rest of the screen.
 */
package com.ralrovio.checkin.base.organization

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.client.model.core.Store
import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.compose.BoxWithScrollBarComposable
import com.ralrovio.checkin.base.compose.imageResource
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.formatDateSuffix
import com.ralrovio.checkin.base.formatTime
import com.ralrovio.checkin.base.uiControls.IconButtonUIStandard
import com.ralrovio.checkin.base.uiControls.SearchBarComposable
import com.ralrovio.checkin.base.util.Roboto

import dev.icerock.moko.resources.compose.stringResource

import kotlinx.coroutines.delay
import kotlinx.datetime.Clock

import kotlin.time.DurationUnit
import kotlin.time.toDuration

@Composable
fun StoreSelectorComponent.Model.StoreSelectorComposable() {
    // subscribeAsState turns the component's observable value into Compose state, so the screen
    // recomposes whenever the stores or the organization change.
    val state by this.state.subscribeAsState()

    // Passed to SearchBarComposable as clearText; the search callback sets it back to false as
    // soon as the bar reports text.
    val clearTextSearch = remember { mutableStateOf(false) }
    val searchQuery = remember { mutableStateOf("") }
    // first() throws on an empty list, so the state must hold at least one store. remember has no
    // key, so this initial pick survives later changes to the list.
    val storeSelected = remember { mutableStateOf(state.stores.first()) }

    // Used with a null indication in clickable, so tapping the log-out row draws no ripple.
    val interactionSource = remember { MutableInteractionSource() }

    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // The weights 1.7 and 3 split the width, so the side panel takes 1.7 / 4.7, about 36
        // percent, and the list pane takes the rest.
        Column(
            modifier = Modifier
                .background(Color(0xFF535ED0))
                .weight(1.7f).fillMaxSize()
                .padding(start = 100.dp, end = 40.dp, top = 80.dp, bottom = 80.dp),
        ) {

            Image(
                bitmap = imageResource("images/adcentral-logo.png"),
                contentDescription = "adcentral logo",
                contentScale = ContentScale.FillWidth,
                colorFilter = ColorFilter.tint(Color.White),
                modifier = Modifier.width(140.dp)
            )

            Spacer(modifier = Modifier.height(80.dp))

            ClockComposable()

            // The weighted spacer takes all leftover height, which pushes the log-out row to the
            // bottom of the panel.
            Spacer(modifier = Modifier.weight(1f))

            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                modifier = Modifier.pointerHoverIcon(PointerIcon.Hand).clickable(interactionSource, null) {
                    // The whole row, icon and label together, is the tap target for logging out.
                    onLogOut()
                }
            ) {
                Image(
                    painter = svgResource("icons/circle-left.svg"),
                    contentDescription = "",
                    contentScale = ContentScale.FillHeight,
                    colorFilter = ColorFilter.tint(Color.White),
                    modifier = Modifier.height(35.dp)
                )

                Text(
                    text = stringResource(AR.strings.log_out),
                    fontSize = 21.sp,
                    fontFamily = Roboto.medium,
                    fontWeight = FontWeight.W600,
                    lineHeight = 21.sp,
                    color = Color.White
                )
            }
        }

        Column(
            modifier = Modifier
                .background(Color(0xFFF6F6F6))
                .weight(3f).fillMaxSize()
                .padding(horizontal = 30.dp, vertical = 50.dp),
        ) {
            Column(
                modifier = Modifier
            ) {
                Text(
                    modifier = Modifier,
                    text = "${storeSelected.value.name} ${state.organization.name}",
                    fontFamily = Roboto.medium,
                    fontWeight = FontWeight.W700,
                    fontSize = 32.sp,
                    color = Color(0xFF434343),
                    lineHeight = 37.sp
                )

                // The count is the size of the full list, so it stays the same while the filter
                // hides rows.
                Text(
                    modifier = Modifier,
                    text = "${stringResource(AR.strings.your_stores)}: ${state.stores.size}",
                    color = Color(0xFF777777),
                    fontSize = 20.sp,
                    fontFamily = Roboto.regular,
                    lineHeight = 23.sp
                )
            }

            Spacer(modifier = Modifier.height(20.dp))

            SearchBarComposable(
                width = Dp.Unspecified,
                placeholder = stringResource(MR.strings.filter_search_store),
                height = Dp.Unspecified,
                clearText = clearTextSearch.value
            ) { text ->
                if (clearTextSearch.value) {
                    // Resets the flag so the bar is not cleared again on the next recomposition.
                    clearTextSearch.value = false
                }
                searchQuery.value = text
            }

            Spacer(modifier = Modifier.height(20.dp))

            // The match is case-insensitive and by substring. For example, the query "EAST" keeps
            // "Northeast Plaza". An empty query keeps every store, because contains("") is true.
            // The list is rebuilt on each recomposition.
            val items = state.stores.filter { it.name.lowercase().contains(searchQuery.value.lowercase()) }

            BoxWithScrollBarComposable(
                items = items,
            ) { index, store ->
                val isStoreActive = storeSelected.value.id == store.id
                // The first lambda only moves the highlight on this screen. The trailing lambda
                // hands the chosen store to the component.
                StoreRow(store, isStoreActive, { storeSelected.value = store }) { onSelectedStore(store) }
                // This spacer sits inside the item lambda, so a 10 dp gap follows every row, the
                // last one included.
                Spacer(modifier = Modifier.height(10.dp))
            }
        }
    }
}

@Composable
fun StoreRow(
    store: Store,
    isSelected: Boolean,
    onSelectRow: () -> Unit,
    onSelectStore: () -> Unit)
{

    // Hover state is held per row and is set only by the pointer Enter and Exit events below.
    val isRowFocused = remember { mutableStateOf(false) }

    // Selection tints the icon and the name, while hover, on the next line, tints only the border;
    // the two are independent.
    val textPrimaryColor = if (isSelected) Color(0xFF626FF5) else Color(0xFF434343)
    val borderColor = if (isRowFocused.value) Color(0xFF626FF5) else Color(0xFFE0E0E0)

    val interactionSource = remember { MutableInteractionSource() }

    val shape = RoundedCornerShape(8.dp)
    val border = BorderStroke(1.dp, borderColor)
    Surface(
        modifier = Modifier
            .onPointerEvent(PointerEventType.Enter) { isRowFocused.value = true }
            .onPointerEvent(PointerEventType.Exit) { isRowFocused.value = false }
            .pointerHoverIcon(PointerIcon.Hand)
            .clickable(interactionSource, null) {
                // The highlight moves before the store is reported, so the heading is already
                // updated when onSelectStore runs.
                onSelectRow()
                onSelectStore()
            },
        shape = shape,
        color = Color.White,
        border = border,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(72.dp)
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = svgResource("icons/store-locator.svg"),
                contentDescription = "",
                contentScale = ContentScale.FillHeight,
                colorFilter = ColorFilter.tint(textPrimaryColor),
                modifier = Modifier.height(16.dp)
            )

            Spacer(modifier = Modifier.width(15.dp))

            // Names are upper-cased and cut to one line with an ellipsis, so long names don't grow
            // the fixed 72 dp row.
            Text(
                text = store.name.uppercase(),
                color = textPrimaryColor,
                fontSize = 16.sp,
                lineHeight = 18.sp,
                fontFamily = Roboto.medium,
                fontWeight = FontWeight.W700,
                letterSpacing = 1.25.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )

            Spacer(modifier = Modifier.weight(1f))

            // The arrow button calls only onSelectStore, so using it reports the store without
            // moving the highlight.
            IconButtonUIStandard(
                iconName = "icons/next-gray-disabled.svg"
            ) { onSelectStore() }
        }
    }
}

@Composable
fun ClockComposable() {
    // Seeded with the current time, so the clock shows a value at once rather than waiting for the
    // first tick.
    val time = remember { mutableStateOf(Clock.System.now().formatTime()) }
    // Refresh the displayed time once a minute
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) starts this loop once and cancels it when the clock leaves
        // composition; delay is where that cancellation takes effect. Ticks count from first
        // composition, not from minute boundaries.
        while (true) {
            delay(1.toDuration(DurationUnit.MINUTES))
            time.value = Clock.System.now().formatTime()
        }
    }
    Text(
        modifier = Modifier,
        text = buildAnnotatedString {
            withStyle(SpanStyle(fontSize = 20.sp)) {
                // The date is read during composition, so it refreshes only when the text
                // recomposes, which happens each minute because the text also reads time.value.
                // The two newlines leave a blank line above the large time.
                append("${Clock.System.now().formatDateSuffix()} \n\n")
            }
            // Only the time string is lowercased; the date line above keeps its own casing.
            append(time.value.lowercase())
        },
        fontSize = 104.sp,
        color = Color.White,
        fontFamily = Roboto.medium,
        fontWeight = FontWeight.W700
    )

}
