/*
 * Compose layouts for IMEI alert dialogs. They cover labelled rows for one IMEI history entry, a
 * header with the IMEI and its status, a generic popup body with an icon, texts and one or two
 * buttons, and a two-column device and carrier sheet. No function here holds state: each one reads
 * its parameters, localized strings from MR, fonts from Roboto and fixed styling, and reports taps
 * only through the callbacks it receives. Layout variants are chosen by boolean flags at each
 * call, so one history entry can be drawn either as a centered dialog template or as start-aligned
 * rows.
 */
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
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.model.CustomColors
import java.util.Locale
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import com.ralrovio.checkin.base.formatLongV2
import com.ralrovio.gsm.client.PrologMobileContentResponse
import kotlinx.datetime.Instant

/**
 * Draws one IMEI history entry as label/value rows. Action and date always appear; "by" and
 * country appear only when those strings are non-empty, so an entry with both blank shows two
 * rows. withDefaultTemplate selects the centered dialog styling: 70 dp label, 200 dp value,
 * centered text and top alignment. When it is false, rows are start-aligned with a 60 dp label and
 * a value of free width. centerContent always changes the outer column, but it changes row padding
 * only when withDefaultTemplate is false.
 */
@Composable
internal fun ImeiHistoryItem(
    item: ImeiHistory,
    withDefaultTemplate: Boolean = true,
    centerContent: Boolean = false
) {
    // With centerContent the column takes all the space it is offered and SpaceEvenly spreads the
    // rows over it. Otherwise the column wraps its rows and stacks them from the top.
    Column(
        modifier =
            if (centerContent) {
                Modifier.fillMaxSize()
            } else {
                Modifier
            },
        verticalArrangement = if (centerContent) Arrangement.SpaceEvenly else Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The when branches are checked in order and withDefaultTemplate comes first. When both
        // flags are true, the 20 dp template padding wins and centerContent has no effect on this
        // row's padding.
        Row(
            modifier =
                when {
                    withDefaultTemplate -> {
                        Modifier
                            .fillMaxWidth()
                            .padding(start = 20.dp)
                    }

                    // Centered, non-template layout: this row gets no top padding, and the outer
                    // SpaceEvenly arrangement provides the vertical spacing between rows.
                    centerContent -> {
                        Modifier
                            .fillMaxWidth()
                            .padding(start = 5.dp)
                    }

                    else -> {
                        // Plain inline layout: the first row gets 5 dp of top padding, while the
                        // rows below it get 10 dp.
                        Modifier
                            .fillMaxWidth()
                            .padding(start = 5.dp, top = 5.dp)
                    }
                },
            horizontalArrangement =
                if (withDefaultTemplate) {
                    // Template rows center their label/value pair, and every row uses the same
                    // fixed widths, so labels and values line up from row to row.
                    Arrangement.Center
                } else {
                    Arrangement.Start
                },
            verticalAlignment = if (withDefaultTemplate) Alignment.Top else Alignment.CenterVertically
        ) {
            // All four rows use the same label width, so each value starts at the same horizontal
            // position. A colon is appended to the localized label text.
            Column(modifier = Modifier.width(if (withDefaultTemplate) 70.dp else 60.dp)) {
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
                        // Padding comes before width, so the value column is a 20 dp gap plus 200
                        // dp for the text, 220 dp in all. With the 70 dp label, a template row is
                        // 290 dp wide.
                        Modifier
                            .padding(start = 20.dp)
                            .width(200.dp)
                    } else {
                        // Without the template, the value column has no width limit and takes
                        // whatever room is left in the row after the label.
                        Modifier.padding(start = 20.dp)
                    }
            ) {
                // item.action is shown exactly as given, with no formatting or fallback, so an
                // empty action leaves the value cell blank while its label still shows.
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
        // The date row has the same structure as the action row. The template and plain inline
        // variants add 10 dp of top padding here, while the centerContent branch again adds none.
        Row(
            modifier =
                when {
                    withDefaultTemplate -> {
                        Modifier
                            .fillMaxWidth()
                            .padding(start = 20.dp, top = 10.dp)
                    }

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
            // The date label uses the same fixed label width and weight as the action label, so
            // both colons line up in one column.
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
                // item.date is displayed as the string it already is; any date formatting has to
                // happen before the entry reaches this composable.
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
        // The "by" row is optional: an empty string hides the whole row, label included. Unlike
        // the first two rows, this row ignores centerContent and always keeps 10 dp of top
        // padding.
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
                // The label width here matches the rows above, so an optional row still aligns
                // with the action and date rows when it is shown.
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
        // The country row follows the same rule: it is skipped entirely when item.country is
        // empty, and otherwise it is styled like the "by" row.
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
                // The country label is the localized string plus a colon and is styled like the
                // other labels.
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

// Popup body: icon, title, description and a row with the optional skip button and the continue button.
@Composable
private fun AlertComposableContent(
    iconPath: String,
    title: String,
    description: String,
    showSkip: Boolean,
    skipText: String,
    onSkip: () -> Unit,
    isSkipFocused: Boolean,
    skipWidth: Dp,
    continueText: String,
    onContinue: () -> Unit,
    isContinueFocused: Boolean,
    popupUi: ColumnScope
) {
    // Runs with popupUi as its receiver through apply. The nested Column fills the space it is
    // given and centers the icon, title, description and button row both horizontally and
    // vertically.
    popupUi.apply {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The icon is loaded from iconPath through svgResource and scaled to a fixed 48 dp
            // height with FillHeight, so its width follows the image's aspect ratio. It has an
            // empty content description.
            Image(
                painter = svgResource(iconPath),
                contentDescription = "",
                modifier = Modifier
                    .padding(bottom = 20.dp)
                    .height(48.dp),
                contentScale = ContentScale.FillHeight
            )

            // The title uses the bold family at 22 sp and the description uses the regular family
            // at 18 sp. Both are centered, and each is followed by 20 dp of space.
            Text(
                text = title,
                modifier = Modifier
                    .padding( bottom = 20.dp),
                color = Color(0xff434343),
                fontSize = 22.sp,
                fontWeight = FontWeight.W500,
                fontFamily = Roboto.bold,
                textAlign = TextAlign.Center
            )

            Text(
                text = description,
                modifier = Modifier
                    .padding(bottom = 20.dp),
                color = Color(0xff777777),
                fontSize = 18.sp,
                fontWeight = FontWeight.W500,
                fontFamily = Roboto.regular,
                textAlign = TextAlign.Center
            )

            // The row's 10 dp top padding adds to the description's 20 dp bottom padding, giving
            // 30 dp between the description and the buttons.
            Row(
                modifier = Modifier
                    .padding( top = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                // The skip button is drawn only when showSkip is true, and skipText, onSkip and
                // skipWidth matter only then. The continue button is fixed at 170 dp, so with skip
                // shown the row is skipWidth + 170 dp wide, for example 340 dp for a 170 dp skip
                // width.
                if (showSkip) {
                    // Focus is not tracked here: isSkipFocused and isContinueFocused go straight
                    // to BorderButton, so the caller decides which button looks focused.
                    BorderButton(
                        text = skipText,
                        onClick = { onSkip() },
                        customColors = CustomColors(
                            fontFamily = Roboto.regular,
                            background = Color.White,
                            textColor = Color(0xff434343),
                            fontSize = 17.sp,
                            lineHeight = 26.sp,
                        ),
                        isFocused = isSkipFocused,
                        modifier =  Modifier
                            .width(skipWidth)
                            .height(50.dp)
                            .padding(5.dp),
                        cornerRadius = 10.dp
                    )
                }

                // The continue button is always present. Its 5 dp padding is applied after the 170
                // by 50 dp size, which leaves 160 by 40 dp for the button inside.
                BorderButton(
                    text = continueText,
                    onClick = { onContinue() },
                    customColors = CustomColors(
                        fontFamily = Roboto.regular,
                        background = Color.White,
                        textColor = Color(0xff434343),
                        fontSize = 17.sp,
                        lineHeight = 26.sp,
                    ),
                    isFocused = isContinueFocused,
                    modifier =  Modifier
                        .width(170.dp)
                        .height(50.dp)
                        .padding(5.dp),
                    cornerRadius = 10.dp
                )
            }
        }
    }
}

// Body of the IMEI history alert: shows the IMEI and, when there is a history,
// the current status of the IMEI.
@Composable
internal fun ImeiHistoryAlertContent(
    history: List<*>,
    imei: String,
    imeiStatus: String
) {
    // The height depends only on whether history has entries: 93 dp for the IMEI row plus the
    // status row, or 45 dp for the IMEI row alone. The width is fixed at 315 dp, and the elements
    // of history are never read.
    Column(
        Modifier
            .height(if (history.isNotEmpty()) 93.dp else 45.dp)
            .width(315.dp),
        Arrangement.Center,
        Alignment.CenterHorizontally
    ) {

        // The IMEI row places the localized label with a colon and the imei string in separate
        // columns side by side, both at 16 sp.
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    text = stringResource(MR.strings.base_alert_imei) + ":",
                    color = Color(0xFF434343),
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center,
                    fontWeight = FontWeight.W600,
                    fontFamily = Roboto.regular
                )
            }

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = imei,
                    color = Color(0xFF626FF5),
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center,
                    fontWeight = FontWeight.W600,
                    fontFamily = Roboto.regular
                )
            }
        }

        // The status row appears only when history is non-empty. With an empty list, imeiStatus is
        // not shown at all.
        if (history.isNotEmpty()) {
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(
                        text = stringResource(MR.strings.current_status) + ": ",
                        color = Color(0xFF434343),
                        fontSize = 16.sp,
                        textAlign = TextAlign.Center,
                        fontWeight = FontWeight.W600,
                        fontFamily = Roboto.regular
                    )
                }
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The status color comes from a case-insensitive comparison with CLEAN.
                    // Uppercasing uses Locale.ROOT, so the result does not change with the device
                    // language. "clean" and "Clean" get the first color, and every other value,
                    // including an empty string, gets the second.
                    Text(
                        text = imeiStatus,
                        color = if (imeiStatus.uppercase(Locale.ROOT) == "CLEAN")
                            Color(0xFF18A900)
                        else
                            Color(0xFFE35B54),
                        fontSize = 16.sp,
                        textAlign = TextAlign.Center,
                        fontWeight = FontWeight.W600,
                        fontFamily = Roboto.regular
                    )
                }
            }
        }
    }
}

/**
 * Full-screen sheet for a Prolog IMEI check. It shows a title, the retrieval date, two headed
 * columns of device and SIM/carrier field labels separated by vertical dividers, and a close
 * button that calls onClose. The title, date prefix, headers and field labels are literal English
 * strings; only the close button text comes from MR.
 */
@Composable
fun PrologAlertComposable(prolog: PrologMobileContentResponse, creationDate: Instant, onClose: () -> Unit){

    // There is 32 dp of padding on every side inside the full-size column. Content is centered
    // both ways, so the grid sits in the middle when the screen is taller than the content.
    Column(

            Modifier
                .fillMaxSize()
                .padding(32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally) {

        // The heading row uses the regular family at 19 sp; the 10 dp top padding on the next row
        // separates it from the date.
        Row {
                Text(
                        text = "IMEI Check Info",
                        color = Color(0xFF434343),
                        fontSize = 19.sp,
                        fontWeight = FontWeight.W500,
                        fontFamily = Roboto.regular,
                            textAlign = TextAlign.Center)
        }
        Row(Modifier.padding(top = 10.dp)) {
            // creationDate is formatted by formatLongV2 and appended to a fixed English prefix, so
            // this line does not follow the app's localized strings.
            Text(
                    text = "Retrieved on "+creationDate.formatLongV2(),
                    color = Color(0xFF777777),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.W400,
                    fontFamily = Roboto.regular,
                    textAlign = TextAlign.Center)
        }

        // The header row is 20 dp tall with 20 dp of top spacing. The left column is 260 dp, and
        // the divider column has 16 dp on each side before the 270 dp right column; the field rows
        // below mirror these widths so columns line up under their headers.
        Row(Modifier.padding(top = 20.dp).height(20.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.width(260.dp)) {
                Text(text = "Device Information".uppercase(),
                       color = Color(0xFF434343),
                       fontSize = 12.sp,
                       fontWeight = FontWeight.W400,
                       fontFamily = Roboto.regular,
                       textAlign = TextAlign.Center)
            }
            // Inside the 20 dp row, fillMaxHeight gives the divider column the row's full height,
            // and VerticalDividerUI is given the same 20 dp.
            Column(Modifier.fillMaxHeight().padding(start = 16.dp, end = 16.dp)) {
                VerticalDividerUI(20.dp)
            }
            // The right header column is 10 dp wider than the left one, and both header texts are
            // uppercased before display.
            Column(Modifier.width(270.dp)) {
                Text(text = "SIM/ Carrier information".uppercase(),
                        color = Color(0xFF434343),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.W400,
                        fontFamily = Roboto.regular,
                        textAlign = TextAlign.Center)
            }
        }

        // Each field row is fixed at 20 dp tall. Row backgrounds alternate between the shaded
        // surface color and white, starting with the shaded one here, which gives the grid a
        // striped look.
        Row(Modifier.height(20.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.width(260.dp)) {
                // Each field sits in a Surface with 4 dp rounded corners. BasicSmallText receives
                // its own explicit text color rather than taking it from the Surface.
                Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = Color(0xFFF6F6F6),
                        contentColor = Color(0xFFF6F6F6)
                ) {
                    BasicSmallText(
                            text = "Brand : ",
                            color = Color(0xFF7F8DA7))
                }

            }
            Column(Modifier.fillMaxHeight().padding(start = 16.dp, end = 16.dp)) {
                VerticalDividerUI(20.dp)
            }
            Column(Modifier.width(270.dp)) {
                Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = Color(0xFFF6F6F6),
                        contentColor = Color(0xFFF6F6F6)
                ) {
                    BasicSmallText(
                            text = "IMEI : ",
                            color = Color(0xFF7F8DA7))
                }
            }
        }
        // This is the second row of the stripe, so both of its surfaces use white instead of the
        // shaded color.
        Row(Modifier.height(20.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.width(260.dp)) {
                Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = Color.White,
                        contentColor = Color.White
                ) {
                    BasicSmallText(
                            text = "Manufacturer : ",
                            color = Color(0xFF7F8DA7))
                }
            }
            Column(Modifier.fillMaxHeight().padding(start = 16.dp, end = 16.dp)) {
                VerticalDividerUI(20.dp)
            }
            Column(Modifier.width(270.dp)) {
                Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = Color.White,
                        contentColor = Color.White
                ) {
                    BasicSmallText(
                            text = "Brand Name : ",
                            color = Color(0xFF7F8DA7))
                }
            }
        }
        Row(Modifier.height(20.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.width(260.dp)) {
                Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = Color(0xFFF6F6F6),
                        contentColor = Color(0xFFF6F6F6)
                ) {
                    BasicSmallText(
                            text = "Device Name : ",
                            color = Color(0xFF7F8DA7))
                }
            }
            Column(Modifier.fillMaxHeight().padding(start = 16.dp, end = 16.dp)) {
                VerticalDividerUI(20.dp)
            }
            Column(Modifier.width(270.dp)) {
                Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = Color(0xFFF6F6F6),
                        contentColor = Color(0xFFF6F6F6)
                ) {
                    BasicSmallText(
                            text = "Model Name : ",
                            color = Color(0xFF7F8DA7))
                }
            }
        }
        Row(Modifier.height(20.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.width(260.dp)) {
                Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = Color.White,
                        contentColor = Color.White
                ) {
                    BasicSmallText(
                            text = "Brand : ",
                            color = Color(0xFF7F8DA7))
                }
            }
            Column(Modifier.fillMaxHeight().padding(start = 16.dp, end = 16.dp)) {
                VerticalDividerUI(20.dp)
            }
            Column(Modifier.width(265.dp)) {
                Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = Color.White,
                        contentColor = Color.White
                ) {
                    BasicSmallText(
                            text = "Sales Name : ",
                            color = Color(0xFF7F8DA7))
                }
            }
        }
        Row(Modifier.height(20.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.width(260.dp)) {
                Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = Color(0xFFF6F6F6),
                        contentColor = Color(0xFFF6F6F6)
                ) {
                    BasicSmallText(
                            text = "Device Type : ",
                            color = Color(0xFF7F8DA7))
                }
            }
            Column(Modifier.fillMaxHeight().padding(start = 16.dp, end = 16.dp)) {
                VerticalDividerUI(20.dp)
            }
            Column(Modifier.width(270.dp)) {
                Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = Color(0xFFF6F6F6),
                        contentColor = Color(0xFFF6F6F6)
                ) {
                    BasicSmallText(
                            text = "TAC Number : ",
                            color = Color(0xFF7F8DA7))
                }
            }
        }

        Row(Modifier.height(20.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.width(260.dp)) {
                Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = Color.White,
                        contentColor = Color.White
                ) {
                    BasicSmallText(
                            text = "Type : ",
                            color = Color(0xFF7F8DA7))
                }
            }
            Column(Modifier.fillMaxHeight().padding(start = 16.dp, end = 16.dp)) {
                VerticalDividerUI(20.dp)
            }
            Column(Modifier.width(270.dp)) {
                Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = Color.White,
                        contentColor = Color.White
                ) {
                    BasicSmallText(
                            text = "Serial Number : ",
                            color = Color(0xFF7F8DA7))
                }
            }
        }
        Row(Modifier.height(20.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.width(260.dp)) {
                Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = Color(0xFFF6F6F6),
                        contentColor = Color(0xFFF6F6F6)
                ) {
                    BasicSmallText(
                            text = "Status : ",
                            color = Color(0xFF7F8DA7))
                }
            }
            Column(Modifier.fillMaxHeight().padding(start = 16.dp, end = 16.dp)) {
                VerticalDividerUI(20.dp)
            }
            Column(Modifier.width(270.dp)) {
                Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = Color(0xFFF6F6F6),
                        contentColor = Color(0xFFF6F6F6)
                ) {
                    BasicSmallText(
                            text = "Carrier : ",
                            color = Color(0xFF7F8DA7))
                }
            }
        }
        Row(Modifier.height(20.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.width(260.dp)) {
                Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = Color.White,
                        contentColor = Color.White
                ) {
                    BasicSmallText(
                            text = "Country : ",
                            color = Color(0xFF7F8DA7))
                }
            }
            Column(Modifier.fillMaxHeight().padding(start = 16.dp, end = 16.dp)) {
                VerticalDividerUI(20.dp)
            }
            Column(Modifier.width(270.dp)) {
                Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = Color.White,
                        contentColor = Color.White
                ) {
                }
            }
        }
        // The close button text comes from MR, and onClose is passed as the click handler
        // directly, so a tap runs only the caller's handler.
        Row(Modifier.padding(top = 24.dp, bottom = 20.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                BorderButton(
                        text = stringResource(MR.strings.base_alert_imei_history_close),
                        onClick = onClose,
                        height = 50.dp,
                        customColors = CustomColors(textColor = Color(0xFF434343), fontSize = 13.sp) ,
                )
            }
        }
}

// Content of the Prolog alert: a row with a fixed "Make" label column and a brand column.
@Composable
private fun prologAlertContent(prolog: PrologMobileContentResponse) {

    // The label uses the bold family and the value the regular family, both at 12 sp. The value
    // column's 10 dp start padding sits inside its 130 dp width, leaving 120 dp for prolog.brand.
    Row(modifier = Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {

        Column(
                modifier = Modifier
                        .width(90.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
        ) {
            Text(
                    text = "Make",
                    color = Color(0xFF434343),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W400,
                    fontFamily = Roboto.bold,
                    textAlign = TextAlign.Center)
        }

        Column(
                modifier = Modifier
                        .width(130.dp)
                        .padding(start = 10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
        ) {
            Text(
                    text = prolog.brand,
                    color = Color(0xFF434343),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W400,
                    fontFamily = Roboto.regular,
                    textAlign = TextAlign.Center)
        }
    }
}

// Row of the prolog alert showing the "Carrier" label next to the prolog's carrier value.
@Composable
private fun PrologAlertCarrierContent(prolog: PrologMobileContentResponse){
    // Laid out like the Make row, except the label column is 100 dp instead of 90 dp, so the
    // carrier value starts 10 dp further right than the brand or memory value.
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically)
    {
        Column(
            modifier = Modifier.width(100.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text("Carrier", color = Color(0xFF434343), fontSize = 12.sp, fontWeight = FontWeight.W400, fontFamily = Roboto.bold, textAlign = TextAlign.Center)
        }
        Column(
            modifier = Modifier
                .width(130.dp)
                .padding(start = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // prolog.carrier goes into a 130 dp column whose 10 dp start padding is inside that
            // width, leaving 120 dp for the text.
            Text(prolog.carrier, color = Color(0xFF434343), fontSize = 12.sp, fontWeight = FontWeight.W400, fontFamily = Roboto.regular, textAlign = TextAlign.Center)
        }
    }
}

// Memory row of the prolog alert: a fixed-width label followed by the reported value.
@Composable
private fun PrologAlertContent(prolog: PrologMobileContentResponse) {
    // Same two-column shape as the Make row: a 90 dp bold label, then a 130 dp value column whose
    // 10 dp start padding leaves 120 dp for prolog.memory. The Row fills its parent and centers
    // both columns vertically.
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.width(90.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Memory",
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.bold,
                textAlign = TextAlign.Center
            )
        }
        Column(
            modifier = Modifier.width(130.dp).padding( start = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // prolog.memory is shown as given, in the same 12 sp regular style as the brand and
            // carrier values.
            Text(
                text = prolog.memory,
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.regular,
                textAlign = TextAlign.Center
            )
        }
    }
}
