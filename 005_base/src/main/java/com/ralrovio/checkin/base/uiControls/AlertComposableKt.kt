package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.localization.MR
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.gsm.client.ImeiHistory

import dev.icerock.moko.resources.compose.stringResource

/**
 * Draws one history entry as label/value rows. Action and date always appear; the "by" and country
 * rows appear only when their text is non-empty, and a value of only spaces still counts as
 * non-empty.
 */
@Composable
private fun ImeiHistoryItem(
    item: ImeiHistory,
    withDefaultTemplate: Boolean = true,
    centerContent: Boolean = false
) {
    Column(
        modifier =
            if (centerContent) {
                // Filling the parent gives SpaceEvenly room to spread the rows; without a bounded
                // height the rows would just stack from the top.
                Modifier.fillMaxSize()
            } else {
                Modifier
            },
        verticalArrangement = if (centerContent) Arrangement.SpaceEvenly else Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier =
                when {
                    // withDefaultTemplate is tested first, so when both flags are true this branch
                    // wins and centerContent changes only the outer Column, not this row's
                    // padding.
                    withDefaultTemplate -> {
                        Modifier
                            .fillMaxWidth()
                            .padding(start = 20.dp)
                    }

                    // No top padding here because SpaceEvenly already spaces the rows when
                    // centered.
                    centerContent -> {
                        Modifier
                            .fillMaxWidth()
                            .padding(start = 5.dp)
                    }

                    else -> {
                        // The first row takes only 5dp of top padding, half the 10dp used by the
                        // rows below it.
                        Modifier
                            .fillMaxWidth()
                            .padding(start = 5.dp, top = 5.dp)
                    }
                },
            horizontalArrangement =
                if (withDefaultTemplate) {
                    Arrangement.Center
                } else {
                    Arrangement.Start
                },
            verticalAlignment = if (withDefaultTemplate) Alignment.Top else Alignment.CenterVertically
        ) {
            // Labels get a fixed width so every value column starts at the same x. For example,
            // the default template gives 70dp + 20dp gap = 90dp from the row's start.
            Column(modifier = Modifier.width(if (withDefaultTemplate) 70.dp else 60.dp)) {
                // The colon is appended here rather than kept in the localized string, so
                // translations must not include their own colon.
                Text(
                    text = stringResource(MR.strings.base_alert_imei_history_action) + ":",
                    color = Color(0xFF777777),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.W500,
                    fontFamily = Roboto.regular,
                    textAlign = if (withDefaultTemplate) TextAlign.Center else TextAlign.Left
                )
            }
            Column(
                modifier =
                    if (withDefaultTemplate) {
                        // With a fixed value width the default row measures 20 + 70 + 20 + 200 =
                        // 310dp. Arrangement.Center then centers that block, and longer values
                        // wrap inside the 200dp.
                        Modifier
                            .padding(start = 20.dp)
                            .width(200.dp)
                    } else {
                        // Without a width the value takes whatever room the row leaves after the
                        // label.
                        Modifier.padding(start = 20.dp)
                    }
            ) {
                Text(
                    text = item.action,
                    color = Color(0xFF777777),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.W400,
                    fontFamily = Roboto.light,
                    textAlign = if (withDefaultTemplate) TextAlign.Center else TextAlign.Left
                )
            }
        }
        // The date row repeats the action row's layout except for the larger top padding.
        Row(
            modifier =
                when {
                    withDefaultTemplate -> {
                        Modifier
                            .fillMaxWidth()
                            .padding(start = 20.dp, top = 10.dp)
                    }

                    // Same as the action row: when centered and not using the default template, no
                    // top padding is added.
                    centerContent -> {
                        Modifier
                            .fillMaxWidth()
                            .padding(start = 5.dp)
                    }

                    else -> {
                        Modifier
                            .fillMaxWidth()
                            .padding(start = 5.dp, top = 10.dp)
                    }
                },
            horizontalArrangement =
                if (withDefaultTemplate) {
                    Arrangement.Center
                } else {
                    Arrangement.Start
                },
            verticalAlignment = if (withDefaultTemplate) Alignment.Top else Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.width(if (withDefaultTemplate) 70.dp else 60.dp)) {
                Text(
                    text = stringResource(MR.strings.base_alert_imei_history_date) + ":",
                    color = Color(0xFF777777),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.W500,
                    fontFamily = Roboto.regular,
                    textAlign = if (withDefaultTemplate) TextAlign.Center else TextAlign.Left
                )
            }
            Column(
                modifier =
                    if (withDefaultTemplate) {
                        Modifier
                            .padding(start = 20.dp)
                            .width(200.dp)
                    } else {
                        Modifier.padding(start = 20.dp)
                    }
            ) {
                Text(
                    text = item.date,
                    color = Color(0xFF777777),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.W400,
                    fontFamily = Roboto.light,
                    textAlign = if (withDefaultTemplate) TextAlign.Center else TextAlign.Left
                )
            }
        }
        // These optional rows do not check centerContent, so they keep their 10dp top padding even
        // when the content is centered.
        if (item.by.isNotEmpty()) {
            Row(
                modifier =
                    if (withDefaultTemplate) {
                        Modifier
                            .fillMaxWidth()
                            .padding(start = 20.dp, top = 10.dp)
                    } else {
                        Modifier
                            .fillMaxWidth()
                            .padding(start = 5.dp, top = 10.dp)
                    },
                horizontalArrangement =
                    if (withDefaultTemplate) {
                        Arrangement.Center
                    } else {
                        Arrangement.Start
                    },
                verticalAlignment = if (withDefaultTemplate) Alignment.Top else Alignment.CenterVertically
            ) {
                // Keep this width in step with the other label columns, or this value will not
                // line up with the values above it.
                Column(modifier = Modifier.width(if (withDefaultTemplate) 70.dp else 60.dp)) {
                    Text(
                        text = stringResource(MR.strings.base_alert_imei_history_by) + ":",
                        color = Color(0xFF777777),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.W500,
                        fontFamily = Roboto.regular,
                        textAlign = if (withDefaultTemplate) TextAlign.Center else TextAlign.Left
                    )
                }
                Column(
                    modifier =
                        if (withDefaultTemplate) {
                            Modifier
                                .padding(start = 20.dp)
                                .width(200.dp)
                        } else {
                            Modifier.padding(start = 20.dp)
                        }
                ) {
                    Text(
                        text = item.by,
                        color = Color(0xFF777777),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.W400,
                        fontFamily = Roboto.light,
                        textAlign = if (withDefaultTemplate) TextAlign.Center else TextAlign.Left
                    )
                }
            }
        }
        // Same layout as the "by" row. Country is skipped only when it is the empty string.
        if (item.country.isNotEmpty()) {
            Row(
                modifier =
                    if (withDefaultTemplate) {
                        Modifier
                            .fillMaxWidth()
                            .padding(start = 20.dp, top = 10.dp)
                    } else {
                        Modifier
                            .fillMaxWidth()
                            .padding(start = 5.dp, top = 10.dp)
                    },
                horizontalArrangement =
                    if (withDefaultTemplate) {
                        Arrangement.Center
                    } else {
                        Arrangement.Start
                    },
                verticalAlignment = if (withDefaultTemplate) Alignment.Top else Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.width(if (withDefaultTemplate) 70.dp else 60.dp)) {
                    Text(
                        text = stringResource(MR.strings.base_alert_imei_history_country) + ":",
                        color = Color(0xFF777777),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.W500,
                        fontFamily = Roboto.regular,
                        textAlign = if (withDefaultTemplate) TextAlign.Center else TextAlign.Left
                    )
                }
                Column(
                    modifier =
                        if (withDefaultTemplate) {
                            Modifier
                                .padding(start = 20.dp)
                                .width(200.dp)
                        } else {
                            Modifier.padding(start = 20.dp)
                        }
                ) {
                    Text(
                        text = item.country,
                        color = Color(0xFF777777),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.W400,
                        fontFamily = Roboto.light,
                        textAlign = if (withDefaultTemplate) TextAlign.Center else TextAlign.Left
                    )
                }
            }
        }
    }
}
