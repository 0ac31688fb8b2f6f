package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.Image
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.formatBasic
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.server.model.device.DateFilter
import com.ralrovio.checkin.server.model.device.SearchFilters
import dev.icerock.moko.resources.compose.stringResource

// Date filter drop-down row, with its label text and arrow icon.
@Composable
private fun DateFilterDropDownRow(
    expanded: MutableState<Boolean>,
    date: MutableState<DateFilter>
) {
    // The width is a minimum, not fixed, so long text can widen the row, and SpaceBetween keeps
    // the arrow at the far end.
    Row(
        modifier = Modifier.defaultMinSize(minWidth = 255.dp).height(46.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The arrow points up while the menu is open and down while it's closed, and is picked
        // again on each recomposition of expanded.
        val icon = if (expanded.value) {
            "icons/arrow-up-filled.png"
        } else {
            "icons/arrow-down-filled.png"
        }
        Column(
            modifier = Modifier.height(46.dp).padding(start = 19.dp, end = 19.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // Two spans share size, weight and font and differ only in colour, so the label reads
            // lighter than the chosen value.
            val appendText = buildAnnotatedString {
                withStyle(
                    SpanStyle(
                        color = Color(0xFFC1C1C1),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.W500,
                        fontFamily = Roboto.regular
                    )
                ) {
                    append(stringResource(MR.strings.filter_date_time_range))
                }

                withStyle(
                    SpanStyle(
                        color = Color(0xFF777777),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.W500,
                        fontFamily = Roboto.regular
                    )
                ) {
                    // A custom range is the only choice that shows its dates instead of a label,
                    // e.g. " <formatted start> - <formatted end>", so this test has to stay ahead
                    // of the when below.
                    if (date.value.id == SearchFilters.DATE_RANGE) {
                        append(" ${formatBasic(date.value.startDate)} - ${formatBasic(date.value.endDate)}")
                    } else {
                        // This when has no else, so an id not listed here appends nothing and the
                        // row shows only the grey label.
                        when (date.value.id) {
                            SearchFilters.TODAY -> {
                                // Every value starts with a space so it doesn't run into the label
                                // in the first span.
                                append(" ${stringResource(MR.strings.filter_date_today)}")
                            }

                            SearchFilters.YESTERDAY -> {
                                append(" ${stringResource(MR.strings.filter_date_yesterday)}")
                            }

                            SearchFilters.ALL_TIME -> {
                                append(" ${stringResource(MR.strings.filter_date_any_time)}")
                            }

                            SearchFilters.THIS_WEEK -> {
                                append(" ${stringResource(AR.strings.filter_this_week)}")
                            }

                            SearchFilters.LAST_WEEK -> {
                                append(" ${stringResource(AR.strings.filter_last_week)}")
                            }

                            SearchFilters.THIS_MONTH -> {
                                append(" ${stringResource(MR.strings.filter_date_month)}")
                            }

                            SearchFilters.CURRENT_MONTH -> {
                                append(" ${stringResource(AR.strings.current_month)}")
                            }

                            SearchFilters.PREVIOUS_MONTH -> {
                                append(" ${stringResource(AR.strings.filter_date_previous_month)}")
                            }

                            SearchFilters.LAST_MONTH -> {
                                append(" ${stringResource(AR.strings.filter_last_month)}")
                            }

                            SearchFilters.THIS_YEAR -> {
                                append(" ${stringResource(MR.strings.filter_date_year)}")
                            }

                            SearchFilters.LAST_YEAR -> {
                                append(" ${stringResource(AR.strings.last_year)}")
                            }

                            SearchFilters.DATE_RANGE -> {
                                append(" ${stringResource(MR.strings.filter_date_custom)}")
                            }

                            SearchFilters.LAST_SEVEN_DAYS -> {
                                append(" ${stringResource(MR.strings.filter_last_seven_days)}")
                            }

                            SearchFilters.LAST_FOURTEEN_DAYS -> {
                                append(" ${stringResource(MR.strings.filter_last_fourteen_days)}")
                            }

                            SearchFilters.LAST_THIRTY_DAYS -> {
                                append(" ${stringResource(MR.strings.filter_last_thirty_days)}")
                            }

                            SearchFilters.LAST_NINETY_DAYS -> {
                                append(" ${stringResource(MR.strings.filter_last_ninety_days)}")
                            }

                            SearchFilters.LAST_SIXTY_DAYS -> {
                                append(" ${stringResource(MR.strings.filter_last_sixty_days)}")
                            }

                            SearchFilters.LAST_THREE_MONTHS -> {
                                // One plural-style string serves the 3, 6 and 9 month choices,
                                // with the month count passed as its format argument.
                                append(" ${stringResource(AR.strings.last_months, 3)}")
                            }

                            SearchFilters.LAST_SIX_MONTHS -> {
                                append(" ${stringResource(AR.strings.last_months, 6)}")
                            }

                            SearchFilters.LAST_NINE_MONTHS -> {
                                append(" ${stringResource(AR.strings.last_months, 9)}")
                            }
                        }
                    }
                }
            }
            // Kept to one line with an ellipsis so a long date range is cut short rather than
            // wrapping past the fixed 46dp height.
            Text(
                text = appendText,
                lineHeight = 19.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )

        }

        Column(
            modifier = Modifier.height(46.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // Padding comes before size, so the icon draws at 10dp inside a 30dp-wide slot, and
            // the transparent colours leave only the image visible.
            Surface(
                modifier = Modifier.focusable().padding(end = 20.dp).size(10.dp),
                shape = RoundedCornerShape(13.dp),
                color = Color.Transparent,
                contentColor = Color.Transparent
            ) {
                BasicDateFilterArrowIcon(icon)
            }
        }
    }
}

/**
 * Draws the arrow image at the given resource path, scaled to fit the 10dp box around it.
 */
@Composable
private fun BasicDateFilterArrowIcon(resource: String) {
    val imageVector = svgResource(resource)
    Image(
        painter = imageVector,
        contentDescription = "arrow icon",
        contentScale = ContentScale.Fit
    )
}
