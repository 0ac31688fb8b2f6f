package com.ralrovio.checkin.checkIn.tickets.preview

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.CardUIWithScrollbar
import com.ralrovio.checkin.base.uiControls.HorizontalDivider
import com.ralrovio.checkin.base.uiControls.NoBorderButton
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.base.util.debouncedClick
import com.ralrovio.checkin.model.CardWithScrollbarItem
import com.ralrovio.checkin.model.CustomColors
import dev.icerock.moko.resources.compose.stringResource

/**
 * Shows the device tests as a scrollable list, newest first, with an add button for
 * smartphone and tablet tests and the number of tests below the list.
 */
@Composable
fun DeviceTestListComposable(
    tests: MutableList<DeviceTest>,
    selectedTest: DeviceTest,
    onAddNewTest: () -> Unit,
    onSelectTest: (DeviceTest) -> Unit
) {
    // A single interaction source is shared by every row. Because indication is null, no row shows
    // a press ripple. remember keeps the same instance across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    Row(
        modifier = Modifier
            .width(240.dp)
            .height(690.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The add button and its divider depend only on the selected test's device type, not
            // on the list. For any other type the list starts at the top with no button.
            when (selectedTest.deviceType) {
                DeviceTypes.SMARTPHONE, DeviceTypes.TABLET -> {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top
                    ) {
                        NoBorderButton(
                            text = "+" + stringResource(MR.strings.add_new_test),
                            onClick = debouncedClick {
                                onAddNewTest()
                            },
                            customColors = CustomColors(
                                backgroundColor = Color.White,
                                textColor = Color(0xFF434343),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.W500,
                                lineHeight = 14.sp,
                                disabledTextColor = Color(0xFF626FF5),
                            ),
                        )
                    }
                    HorizontalDivider(
                        contentPadding = PaddingValues(
                            start = 15.dp,
                            end = 15.dp
                        ),
                        color = Color(0xFFE0E0E0),
                        thickness = 1.dp
                    )
                }

                else -> {}
            }
            Row(
                modifier = Modifier
                    .height(570.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                CardUIWithScrollbar(
                    width = 240.dp,
                    height = 600.dp,
                    radius = 0.dp,
                    cardItems = tests.sortedByDescending { it.id }.map { test ->
                        CardWithScrollbarItem {
                            // Selection is checked with ==. Every entry equal to selectedTest is
                            // highlighted, not only the same instance.
                            val isSelected = test == selectedTest
                            val cardColor =
                                if (isSelected) Color(0xFFe5eded) else Color(0xFFffffff)
                            val textColor =
                                if (isSelected) Color(0xFF005663) else Color(0xFF59697a)
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .width(200.dp)
                                    .clip(RoundedCornerShape(3.dp))
                                    .background(cardColor)
                                    .clickable(
                                        interactionSource = interactionSource,
                                        indication = null,
                                        onClick = debouncedClick { onSelectTest(test) }
                                    ),
                                verticalAlignment = Alignment.Top,
                                horizontalArrangement = Arrangement.Start
                            ) {
                                // Padding is applied outside the height, so each row is 24 + 5 + 5
                                // = 34dp tall.
                                Box(
                                    modifier = Modifier.padding(
                                        horizontal = 12.dp,
                                        vertical = 5.dp
                                    ).height(24.dp)
                                ) {
                                    Column(
                                        verticalArrangement = Arrangement.Center,
                                        modifier = Modifier.height(24.dp)
                                    ) {
                                        // When deviceDetail or its name is null, the raw device
                                        // type value is shown instead. Long names stay on one line
                                        // and end in an ellipsis.
                                        Text(
                                            text = test.deviceDetail?.name
                                                ?: test.deviceType.rawValue,
                                            style = TextStyle(
                                                color = textColor,
                                                fontSize = 14.sp,
                                                lineHeight = 24.sp,
                                                fontFamily = Roboto.regular,
                                                fontWeight = FontWeight(400),
                                                letterSpacing = (-0.2).sp
                                            ),
                                            maxLines = 1,
                                            overflow = TextOverflow.Ellipsis,
                                            softWrap = false
                                        )
                                    }
                                }
                            }
                        }
                    },
                    elevation = 0.dp,
                    contentPadding = PaddingValues(
                        start = 15.dp,
                        top = 20.dp,
                        end = 15.dp
                    ),
                    spacing = 20.dp,
                ) {}
            }
            HorizontalDivider(
                contentPadding = PaddingValues(
                    start = 15.dp,
                    end = 15.dp
                ),
                color = Color(0xFFE0E0E0),
                thickness = 21.dp
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Center
            ) {
                Text(
                    text = MR.plurals.tests.localized(quantity = tests.size, args = *arrayOf(tests.size)),
                    color = Color(0xFF777777),
                    fontSize = 14.sp,
                    letterSpacing = -0.2.sp,
                    fontFamily = Roboto.regular,
                    fontWeight = FontWeight.W400,
                    lineHeight = 24.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
}
