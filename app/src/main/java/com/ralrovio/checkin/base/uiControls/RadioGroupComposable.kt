/*
 * Draws radio-button groups in Compose and, for a date filter, turns the chosen option into a
 * start and end instant. RadioGroupDateUi builds string-id items for each date filter and hands
 * them to RadioGroupUi, whose click callback maps the id back to a SearchFilters value and reports
 * a time span. RadioGroupUi and RadioGroupComposable lay out one clickable row or column per item
 * and delegate each item's icon and label to RadioGroupUiBody or RadioGroupImageUiBody. Each group
 * keeps a remembered selection that a click writes and every recomposition resets to the caller's
 * value, and the bodies compare it with each item id to pick the selected icon and accent colour.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.localization.MR
import com.ralrovio.checkin.base.getLastDayOfMonth
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.RadioItem
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.checkin.server.model.device.SearchFilters

import dev.icerock.moko.resources.compose.stringResource

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime

import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.milliseconds

/**
 * Shows the date filters as a radio group and, on each click, reports the chosen filter with the
 * span it covers, reading the system clock and the system default time zone at the moment of the
 * click.
 */
@Composable
fun RadioGroupDateUi(
    initialState: SearchFilters,
    onClick: (SearchFilters, Instant, Instant) -> Unit
) {
    // List order is display order; each item id is the filter's string value, which is what the
    // click callback receives back.
    val dateFilters = listOf(
        StringItem(SearchFilters.ALL_TIME.value, stringResource(MR.strings.filter_date_any_time)),
        StringItem(SearchFilters.YESTERDAY.value, stringResource(MR.strings.filter_date_yesterday)),
        StringItem(SearchFilters.TODAY.value, stringResource(MR.strings.filter_date_today)),
        StringItem(SearchFilters.THIS_MONTH.value, stringResource(MR.strings.filter_date_month)),
        StringItem(SearchFilters.THIS_YEAR.value, stringResource(MR.strings.filter_date_year)),
        StringItem(SearchFilters.DATE_RANGE.value, stringResource(MR.strings.filter_date_custom))
    )

    RadioGroupUi(
        value = initialState.value,
        values = dateFilters
    ) {
        // Turns the clicked id back into a filter, and any result not matched by a branch below
        // falls through to the all-time case.
        when (SearchFilters.get(it)) {
            // All time runs from a fixed start instant up to the current moment.
            SearchFilters.ALL_TIME -> onClick(
                SearchFilters.ALL_TIME,
                Instant.parse("2020-01-01T00:00:00Z"),
                Clock.System.now()
            )

            // Worked example: a click at 15:30 local gives 00:00:00.000 to 23:59:59.999 of the
            // same local date.
            SearchFilters.TODAY -> {
                val tz = TimeZone.currentSystemDefault()
                val now = Clock.System.now().toLocalDateTime(tz)
                val startTime = now.date.atStartOfDayIn(tz)
                // Subtracting one millisecond keeps the end inside the day, so it does not equal
                // the next day's start.
                val endTime = startTime + (1.days - 1.milliseconds)
                onClick(SearchFilters.TODAY, startTime, endTime)
            }

            SearchFilters.THIS_MONTH -> {
                val tz = TimeZone.currentSystemDefault()
                val now = Clock.System.now().toLocalDateTime(tz)
                // Starts at local midnight of the 1st of the current month.
                val startTime = LocalDate(now.year, now.monthNumber, 1).atStartOfDayIn(tz)
                // The end is the start of the month's last day plus a day minus a millisecond, so
                // when getLastDayOfMonth reports 30 the span ends at 23:59:59.999 local on the
                // 30th.
                val endTime = LocalDate(now.year, now.monthNumber, getLastDayOfMonth(now.monthNumber, now.year))
                    .atStartOfDayIn(tz) + (1.days - 1.milliseconds)
                onClick(SearchFilters.THIS_MONTH, startTime, endTime)
            }

            SearchFilters.THIS_YEAR -> {
                val tz = TimeZone.currentSystemDefault()
                val now = Clock.System.now().toLocalDateTime(tz)
                // Starts at local midnight of 1 January of the current year.
                val startTime = LocalDate(now.year, 1, 1).atStartOfDayIn(tz)
                // Ends at the local midnight that follows today, so the span covers the year up to
                // the end of today rather than to the end of December.
                val endTime = now.date.atStartOfDayIn(tz) + 1.days
                onClick(SearchFilters.THIS_YEAR, startTime, endTime)
            }

            SearchFilters.YESTERDAY -> {
                val tz = TimeZone.currentSystemDefault()
                val now = Clock.System.now().toLocalDateTime(tz)
                // Steps back a flat 24 hours from today's local midnight, and the end below is
                // then 24 hours minus one millisecond after that start.
                val startTime = now.date.atStartOfDayIn(tz) - 1.days
                val endTime = startTime + (1.days - 1.milliseconds)
                onClick(SearchFilters.YESTERDAY, startTime, endTime)
            }

            SearchFilters.DATE_RANGE -> {
                // only reported when switching to the custom range from another filter
                if (it != initialState.value) {
                    // Reports a fixed start instant and the current moment.
                    onClick(
                        SearchFilters.DATE_RANGE,
                        Instant.parse("2022-01-01T00:00:00Z"),
                        Clock.System.now()
                    )
                }
            }

            else -> onClick(
                SearchFilters.ALL_TIME,
                Instant.parse("2020-01-01T00:00:00Z"),
                Clock.System.now()
            )
        }
    }
}

/**
 * Radio group keyed by string ids; the caller owns the selection through value and receives the
 * clicked id through onClick.
 */
@Composable
fun RadioGroupUi(
    value: String,
    values: List<StringItem>,
    height: Dp = 16.dp,
    textSize: TextUnit = 12.sp,
    textColor: Color = Color(0xFF777777),
    paddingValues: PaddingValues = PaddingValues(0.dp),
    bodyPaddingValues: PaddingValues = PaddingValues(start = 20.dp),
    position: RadioGroupPosition = RadioGroupPosition.COLUMN,
    onClick: (String) -> Unit
) {
    // A click writes the item id here so the bodies read it, but the next line resets it to value
    // on every recomposition, so the caller's value decides what stays selected.
    val selectedValue = remember { mutableStateOf(value) }
    selectedValue.value = value
    when (position) {
        RadioGroupPosition.ROW -> {
            // Horizontal layout: items sit side by side and each item's width follows its content.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                values.forEach {
                    // Padding sits before clickable in the modifier chain, so taps on the padding
                    // area do not select the item, while the hand cursor covers it.
                    Column(
                        modifier = Modifier
                            .padding(paddingValues)
                            .pointerHoverIcon(PointerIcon.Hand)
                            .clickable(
                                onClick = {
                                    selectedValue.value = it.id
                                    onClick(it.id)
                                }
                            ),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        RadioGroupUiBody(
                            value = it,
                            selectedValue = selectedValue.value,
                            height = height,
                            textSize = textSize,
                            textColor = textColor,
                            position = position,
                            paddingValues = bodyPaddingValues
                        )
                    }
                }
            }
        }

        // Vertical layout: each item fills the width, so the whole row is the click target.
        RadioGroupPosition.COLUMN -> Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            values.forEach {
                Row(
                    modifier = Modifier
                        .padding(paddingValues)
                        .fillMaxWidth()
                        .pointerHoverIcon(icon = PointerIcon.Hand, overrideDescendants = false)
                        .clickable(
                            onClick = {
                                selectedValue.value = it.id
                                onClick(it.id)
                            }
                        ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    RadioGroupUiBody(
                        value = it,
                        selectedValue = selectedValue.value,
                        height = height,
                        textSize = textSize,
                        textColor = textColor,
                        position = position,
                        paddingValues = bodyPaddingValues
                    )
                }
            }
        }
    }
}

/**
 * Draws one string-id item as an icon followed by a single-line label, highlighted when
 * selectedValue equals the item id.
 */
@Composable
fun RadioGroupUiBody(
    value: StringItem,
    selectedValue: String,
    height: Dp,
    textSize: TextUnit,
    textColor: Color,
    position: RadioGroupPosition,
    paddingValues: PaddingValues = PaddingValues(start = 20.dp),
) {
    // Surface height is height plus 9dp, so the default 16dp gives a 25dp row; only the column
    // layout stretches it to full width.
    Surface(
        modifier = when (position) {
            RadioGroupPosition.ROW -> Modifier.height(height + 9.dp)
            RadioGroupPosition.COLUMN -> Modifier
                .fillMaxWidth()
                .height(height + 9.dp)

        },
        color = Color.White
    ) {
        Row(
            modifier = Modifier.fillMaxHeight(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // paddingValues applies only around the icon, which with the default puts 20dp before
            // it.
            Column(
                modifier = Modifier.padding(paddingValues),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The icon is height plus 2dp square, 18dp with the default, and the file picked
                // depends on whether this item is the selected one.
                Image(
                    painter = if (selectedValue == value.id) {
                        svgResource("icons/radio_group_selected.svg")
                    } else {
                        svgResource("icons/radio_group_unselected.svg")
                    },
                    "",
                    modifier = Modifier.size(height + 2.dp),
                    contentScale = ContentScale.FillHeight
                )
            }
            // 14dp separates the icon from the label.
            Column(
                modifier = Modifier.padding(start = 14.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A selected label uses the accent colour and others use textColor; maxLines 1
                // keeps each option on one line.
                Text(
                    text = value.text,
                    color = if (value.id == selectedValue) Color(0xFF626FF5) else textColor,
                    fontSize = textSize,
                    fontWeight = FontWeight.W500,
                    fontFamily = Roboto.regular,
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * Generic form of the group keyed by values of type T; selection compares with equals, and when
 * onClick is null a click still writes the local selection.
 */
@Composable
fun <T> RadioGroupComposable(
    value: T,
    values: List<RadioItem<T>>,
    height: Dp = 16.dp,
    textSize: TextUnit = 12.sp,
    textColor: Color = Color(0xFF777777),
    paddingValues: PaddingValues = PaddingValues(0.dp),
    position: RadioGroupPosition = RadioGroupPosition.COLUMN,
    onClick: ((T) -> Unit)? = null,
) {
    // Same rule as the string group: every recomposition resets the local selection to the
    // caller's value.
    val selectedValue = remember { mutableStateOf(value) }
    selectedValue.value = value
    when (position) {
        RadioGroupPosition.ROW -> {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The index exists only so the first item can drop the inner padding.
                values.forEachIndexed { index, it ->
                    Column(
                        modifier = Modifier
                            .pointerHoverIcon(PointerIcon.Hand)
                            .padding(paddingValues)
                            .clickable(
                                onClick = {
                                    selectedValue.value = it.id
                                    onClick?.invoke(it.id)
                                }
                            ),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        RadioGroupImageUiBody(
                            value = it,
                            selectedValue = selectedValue.value,
                            height = height,
                            textSize = textSize,
                            textColor = textColor,
                            position = position,
                            paddingValues = if (index != 0) paddingValues else PaddingValues(0.dp)
                        )
                    }
                }
            }
        }

        // Column layout: each row fills the width and the body keeps its default 10dp start
        // padding.
        RadioGroupPosition.COLUMN -> Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            values.forEach {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .pointerHoverIcon(icon = PointerIcon.Hand, overrideDescendants = false)
                        .padding(paddingValues)
                        .clickable(
                            onClick = {
                                selectedValue.value = it.id
                                onClick?.invoke(it.id)
                            }
                        ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // No paddingValues is passed, so the body falls back to its own default.
                    RadioGroupImageUiBody(
                        value = it,
                        selectedValue = selectedValue.value,
                        height = height,
                        textSize = textSize,
                        textColor = textColor,
                        position = position,
                    )
                }
            }
        }
    }
}

/**
 * Draws one typed item as icon, label and an optional trailing image.
 */
@Composable
fun <T> RadioGroupImageUiBody(
    value: RadioItem<T>,
    selectedValue: T,
    height: Dp,
    textSize: TextUnit,
    textColor: Color,
    position: RadioGroupPosition,
    paddingValues: PaddingValues = PaddingValues(start = 10.dp),
) {
    // Same height rule as the string body: height plus 9dp, full width only in column layout.
    Surface(
        modifier = when (position) {
            RadioGroupPosition.ROW -> Modifier.height(height + 9.dp)
            RadioGroupPosition.COLUMN -> Modifier
                .fillMaxWidth()
                .height(height + 9.dp)

        },
        color = Color.White
    ) {
        // Unlike the string body, the padding wraps the whole content row rather than the icon
        // alone.
        Row(
            modifier = Modifier.fillMaxHeight().padding(paddingValues),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Selection is decided by equality between selectedValue and the item id.
                Image(
                    painter = if (selectedValue == value.id) {
                        svgResource("icons/radio_group_selected.svg")
                    } else {
                        svgResource("icons/radio_group_unselected.svg")
                    },
                    "",
                    modifier = Modifier.size(height + 2.dp),
                    contentScale = ContentScale.FillHeight
                )
            }
            // A 4dp gap separates the icon from the label, narrower than the 14dp in the string
            // body.
            Column(
                modifier = Modifier.padding(start = 4.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = value.text,
                    color = if (value.id == selectedValue) Color(0xFF626FF5) else textColor,
                    fontSize = textSize,
                    fontWeight = FontWeight.W500,
                    fontFamily = Roboto.regular,
                    maxLines = 1
                )
            }
            // The trailing image is drawn only when the item names one, at the height given by the
            // item's imageSize with width following its aspect ratio.
            if (value.image != null) {
                Column(
                    modifier = Modifier.padding(start = 4.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Image(
                        painter = svgResource(value.image!!),
                        contentDescription = "",
                        modifier = Modifier.height(value.imageSize),
                        contentScale = ContentScale.FillHeight
                    )
                }
            }
        }
    }
}
