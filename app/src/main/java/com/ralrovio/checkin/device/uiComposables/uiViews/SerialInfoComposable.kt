/*
 * Renders a fixed, stateless panel that explains a parts serial-number check: an image on the left
 * and a column of localized text lines on the right. The composable takes no parameters and reads
 * no state, so what it shows changes only with the MR string resources resolved through moko's
 * stringResource for the current locale. The text column is made of Rows stacked in a Column, and
 * two of those lines are built with buildAnnotatedString so that only chosen phrases use the
 * Roboto.bold family.
 */
package com.ralrovio.checkin.device.uiComposables.uiViews

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.imageResource
import com.ralrovio.checkin.base.util.Roboto

import dev.icerock.moko.resources.compose.stringResource

/**
 * Takes no arguments, so every call site gets the same panel and can only place it, not configure
 * it.
 */
@Composable
fun PartsInfoComposable() {
    Column {
        Row {
            // The clip comes before the padding, so the 10dp rounded shape covers the whole padded
            // box, 90dp wide and 110dp tall. Its top corners fall on the empty 20dp padding and
            // its bottom corners cut the image.
            Column(
                modifier = Modifier
                    .clip(shape = RoundedCornerShape(size = 10.dp))
                    .padding(
                        top = 20.dp
                    ),
            ) {
                // ContentScale.Fit keeps the bitmap's aspect ratio inside the 90dp square. The
                // contentDescription reuses a localized string so that accessibility services can
                // read the image.
                Image(
                    bitmap = imageResource("images/serial_number.png"),
                    contentScale = ContentScale.Fit,
                    contentDescription = stringResource(MR.strings.checkins_device_parts_trust),
                    modifier = Modifier
                        .size(90.dp)
                )
            }
            // Fixed 10dp horizontal gap between the image column and the text column.
            Spacer(
                modifier = Modifier
                    .width(
                        width = 10.dp,
                    )
            )
            // The 10dp top padding is half the image column's 20dp, so the heading starts 10dp
            // above the top edge of the image.
            Column(
                modifier = Modifier
                    .padding(
                        top = 10.dp
                    ),
            ) {
                Row {
                    Column {
                        // The heading gets its bold look from the Roboto.bold family while the
                        // weight requests 400. Its lineHeight of 10sp is below the 14sp fontSize,
                        // so wrapped lines sit closer together than the glyph height.
                        Text(
                            text = stringResource(MR.strings.checkins_device_parts),
                            color = Color(4282598211),
                            letterSpacing = 0.2.sp,
                            overflow = TextOverflow.Ellipsis,
                            textAlign = TextAlign.Start,
                            fontFamily = Roboto.bold,
                            fontWeight = FontWeight(
                                weight = 400,
                            ),
                            fontSize = 14.sp,
                            lineHeight = 10.sp,
                        )
                    }
                }
                // Only this row has top padding, and it separates the heading from the body lines.
                // The rows below it follow with no gap.
                Row(
                    modifier = Modifier
                        .padding(
                            top = 10.dp
                        ),
                ) {
                    Text(
                        text = buildAnnotatedString {
                            // A space is appended after the plain phrase so that the bold span
                            // that follows does not run into it.
                            append(stringResource(MR.strings.checkins_device_parts_verification_we) + " ")
                            // withStyle pushes this SpanStyle, applies it only to text appended
                            // inside the block, and pops it at the end. The span changes only the
                            // font family, so the 700 weight set on the Text still applies.
                            withStyle(
                                style = SpanStyle(fontFamily = Roboto.bold)
                            )
                            {
                                // The "/" is appended inside the bold span, so the slash is drawn
                                // bold as well.
                                append(stringResource(MR.strings.checkins_device_parts_compare) + "/")
                            }
                        },
                        fontWeight = FontWeight(
                            weight = 700,
                        ),
                        color = Color(4286019447),
                        letterSpacing = 0.1.sp,
                        textAlign = TextAlign.Start,
                        fontFamily = Roboto.regular,
                        overflow = TextOverflow.Ellipsis,
                        fontSize = 14.sp,
                        lineHeight = 10.sp,
                    )
                }
                Row {
                    // The pieces alternate: bold original-SN phrase, regular connector, bold
                    // current-SN phrase, then regular closing text. Each piece except the last
                    // ends with an appended space.
                    Text(
                        text = buildAnnotatedString {
                            withStyle(
                                style = SpanStyle(fontFamily = Roboto.bold)
                            )
                            {
                                append(stringResource(MR.strings.checkins_device_parts_original_sn) + " ")
                            }
                            append(stringResource(MR.strings.checkins_device_parts_with_the) + " ")
                            withStyle(
                                style = SpanStyle(fontFamily = Roboto.bold)
                            )
                            {
                                append(
                                    stringResource(MR.strings.checkins_device_parts_current_sn) + " "
                                )
                            }
                            // This final piece gets no trailing space because nothing follows it
                            // on the line.
                            append(stringResource(MR.strings.checkins_device_parts_of_part))
                        },
                        color = Color(4286019447),
                        letterSpacing = 0.1.sp,
                        textAlign = TextAlign.Start,
                        fontFamily = Roboto.regular,
                        fontWeight = FontWeight(
                            weight = 700,
                        ),
                        overflow = TextOverflow.Ellipsis,
                        fontSize = 14.sp,
                        lineHeight = 10.sp,
                    )
                }
                // Plain single-string rows need no annotated string. They repeat the body styling
                // of the rows above: regular family, weight 700, 14sp.
                Row {
                    Text(
                        text = stringResource(MR.strings.checkins_device_parts_sns_do_not_match),
                        color = Color(4286019447),
                        fontFamily = Roboto.regular,
                        letterSpacing = 0.1.sp,
                        fontWeight = FontWeight(
                            weight = 700,
                        ),
                        overflow = TextOverflow.Ellipsis,
                        textAlign = TextAlign.Start,
                        fontSize = 14.sp,
                        lineHeight = 10.sp,
                    )
                }
                // The last line uses the same styling as the line above, so both read as one
                // continuous block of body text.
                Row {
                    Text(
                        text = stringResource(MR.strings.checkins_device_parts_was_replaced),
                        color = Color(4286019447),
                        fontFamily = Roboto.regular,
                        letterSpacing = 0.1.sp,
                        fontWeight = FontWeight(
                            weight = 700,
                        ),
                        overflow = TextOverflow.Ellipsis,
                        textAlign = TextAlign.Start,
                        fontSize = 14.sp,
                        lineHeight = 10.sp,
                    )
                }
            }
        }

    }
}
