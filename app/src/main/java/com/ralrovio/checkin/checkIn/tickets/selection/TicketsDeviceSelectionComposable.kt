/*
 * Builds a Compose screen for choosing the device a check-in form is created for, plus a
 * contact-support popup. The left panel holds eleven tiles, and each tile's click passes a device
 * type and test type pair to screenModel.onCreateCheckInForm. The right column's button sets a
 * MutableState<Boolean> flag that the public composable owns. That composable reads the flag to
 * show a Dialog with the popup. The popup keeps its own text and enabled state, calls
 * model.customerContactSupport on submit and clears the flag again, as do close and dismiss.
 */
package com.ralrovio.checkin.checkIn.tickets.selection

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.device.DeviceTestTypes
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.imageResource
import com.ralrovio.checkin.base.uiControls.DeviceSelectionComposable
import com.ralrovio.checkin.base.uiControls.VerticalDividerUI
import com.ralrovio.checkin.base.util.Roboto
import dev.icerock.moko.resources.compose.stringResource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.style.TextAlign
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.BorderButton
import com.ralrovio.checkin.model.CustomColors
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.BorderStroke
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.text.TextStyle
import com.ralrovio.checkin.base.compose.TextAreaWithScrollbar
import androidx.compose.material3.Surface
import androidx.compose.ui.window.Dialog

// Lays out the device tiles of the ticket device selection screen, in rows and columns,
// with their texts and images.
@Composable
private fun TicketDeviceSelectionContent(screenModel: TicketsDeviceSelectionScreenModel) {

    // The fixed 790dp height matches the divider's length and the support column's height, so the
    // three parts line up; with the 403dp support column, the whole row is 1459dp wide.
    Row(modifier = Modifier.width(1056.dp).height(790.dp).padding(32.dp)) {

        Column(modifier = Modifier.padding(end = 10.dp)) {
            Row {
                Text(
                    text = "⚡ ${stringResource(MR.strings.automatic)}",
                    color = Color(0XFF434343),
                    fontSize = 26.sp,
                    fontFamily = Roboto.regular,
                    fontWeight = FontWeight.W500,
                    letterSpacing = -0.079.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            Row(modifier = Modifier.padding(top = 10.dp)) {
                // Each tile takes two image paths and a click lambda; the automatic tiles are
                // separated by 8dp Spacers rather than by padding.
                DeviceSelectionComposable(
                    "images/iphone-selection.png",
                    "images/iphone-selection-hover.png"
                ) {
                    // The automatic section covers a 2x2 grid: rows split by test type (IOS, then
                    // ANDROID) and columns split by device type (SMARTPHONE, then TABLET).
                    screenModel.onCreateCheckInForm(
                        DeviceTypes.SMARTPHONE,
                        DeviceTestTypes.IOS
                    )
                }
                Spacer(Modifier.width(8.dp))
                DeviceSelectionComposable(
                    "images/tickets-ipad-selection.png",
                    "images/tickets-ipad-selection-hover.png"
                ) {
                    screenModel.onCreateCheckInForm(
                        DeviceTypes.TABLET,
                        DeviceTestTypes.IOS
                    )
                }
            }
            Row(modifier = Modifier.padding(top = 10.dp)) {
                DeviceSelectionComposable(
                    "images/android-selection.png",
                    "images/android-selection-hover.png"
                ) {
                    screenModel.onCreateCheckInForm(
                        DeviceTypes.SMARTPHONE,
                        DeviceTestTypes.ANDROID
                    )
                }
                Spacer(Modifier.width(8.dp))
                DeviceSelectionComposable(
                    "images/tickets-android-tablet-selection.png",
                    "images/tickets-android-tablet-selection-hover.png"
                ) {
                    screenModel.onCreateCheckInForm(
                        DeviceTypes.TABLET,
                        DeviceTestTypes.ANDROID
                    )
                }
            }
        }
        // The divider is 2dp wide and runs the full 790dp height between the automatic and manual
        // sections.
        VerticalDividerUI(790.dp, 2.dp, Color(0XFFE0E0E0))

        Column(modifier = Modifier.padding(start = 40.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column {
                    // Only the width is fixed, and FillWidth scales the height from the image's
                    // aspect ratio, so the icon stays proportional beside the 26sp title.
                    Image(
                        bitmap = imageResource("images/manual.png"),
                        contentDescription = "",
                        modifier = Modifier.width(27.66f.dp),
                        contentScale = ContentScale.FillWidth,
                    )
                }
                Column(modifier = Modifier.padding(start = 10.dp)) {
                    Text(
                        text = stringResource(MR.strings.manual),
                        color = Color(0XFF434343),
                        fontSize = 26.sp,
                        fontFamily = Roboto.regular,
                        fontWeight = FontWeight.W500,
                        letterSpacing = -0.079.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }

            Row(modifier = Modifier.padding(top = 10.dp)) {
                // This first manual tile has no PaddingValues, so it sits flush; the next tiles in
                // this row get 12dp of start padding as their gap.
                DeviceSelectionComposable(
                    "images/smartphone-selection.png",
                    "images/smartphone-selection-hover.png"
                ) {
                    // Every manual tile passes DeviceTestTypes.MANUAL, so the seven tiles differ
                    // only in their DeviceTypes value.
                    screenModel.onCreateCheckInForm(
                        DeviceTypes.SMARTPHONE,
                        DeviceTestTypes.MANUAL
                    )
                }
                DeviceSelectionComposable(
                    "images/laptop-selection.png",
                    "images/laptop-selection-hover.png",
                    PaddingValues(start = 12.dp)
                ) {
                    screenModel.onCreateCheckInForm(
                        DeviceTypes.LAPTOP,
                        DeviceTestTypes.MANUAL
                    )
                }
                DeviceSelectionComposable(
                    "images/tablet-selection.png",
                    "images/tablet-selection-hover.png",
                    PaddingValues(start = 12.dp)
                ) {
                    screenModel.onCreateCheckInForm(
                        DeviceTypes.TABLET,
                        DeviceTestTypes.MANUAL
                    )
                }
                DeviceSelectionComposable(
                    "images/computer-selection.png",
                    "images/computer-selection-hover.png",
                    PaddingValues(start = 12.dp)
                ) {
                    screenModel.onCreateCheckInForm(
                        DeviceTypes.COMPUTER,
                        DeviceTestTypes.MANUAL
                    )
                }
            }
            Row(modifier = Modifier.padding(top = 10.dp)) {
                // Every tile in this row gets 12dp of start padding, the first one included, so
                // this row begins 12dp further right than the row above.
                DeviceSelectionComposable(
                    "images/console-selection.png",
                    "images/console-selection-hover.png",
                    PaddingValues(start = 12.dp)
                ) {
                    screenModel.onCreateCheckInForm(
                        DeviceTypes.GAME_CONSOLE,
                        DeviceTestTypes.MANUAL
                    )
                }
                DeviceSelectionComposable(
                    "images/smartwatch-selection.png",
                    "images/smartwatch-selection-hover.png",
                    PaddingValues(start = 12.dp)
                ) {
                    screenModel.onCreateCheckInForm(
                        DeviceTypes.SMARTWATCH,
                        DeviceTestTypes.MANUAL
                    )
                }
                DeviceSelectionComposable(
                    "images/other-selection.png",
                    "images/other-selection-hover.png",
                    PaddingValues(start = 12.dp)
                ) {
                    screenModel.onCreateCheckInForm(
                        DeviceTypes.OTHER,
                        DeviceTestTypes.MANUAL
                    )
                }
            }
        }
    }
}

// Lays out the content column: the not-found heading, the help text, the contact
// support button and the support image.
@Composable
private fun TicketDeviceSelectionContent(
    showSupportModal: MutableState<Boolean>
) {
    // The 403dp width equals the support image's width, so the image fills the column edge to
    // edge.
    Row(
        Modifier.width(403.dp).height(790.dp),
        Arrangement.Start,
        Alignment.Top
    ) {
        // SpaceBetween inside the full-size column pushes the text block to the top and the
        // support image to the bottom of the 790dp height.
        Column(Modifier.fillMaxSize(), Arrangement.SpaceBetween, Alignment.Start) {
            Row(
                Modifier.padding(start = 32.dp, top = 32.dp, end = 32.dp, bottom = 0.dp),
                Arrangement.Start,
                Alignment.Top
            ) {
                Column(Modifier, Arrangement.Top, Alignment.Start) {
                    Row(Modifier.padding(top = 15.dp), Arrangement.Start, Alignment.Top) {
                        // The arguments are positional for Text: text, modifier, color, fontSize,
                        // fontStyle (null), fontWeight and fontFamily; textAlign is named because
                        // it comes later in the signature.
                        Text(
                            stringResource(MR.strings.could_not_find_what_you_looking_for),
                            Modifier,
                            Color(0xFF434343),
                            24.sp,
                            null,
                            FontWeight.W700,
                            Roboto.bold,
                            textAlign = TextAlign.Center
                        )
                    }
                    Row(Modifier.padding(top = 5.dp), Arrangement.Start, Alignment.Top) {
                        Text(
                            stringResource(MR.strings.reach_our_team_let_assist_you_your_search),
                            Modifier,
                            Color(0xFF434343),
                            20.sp,
                            null,
                            FontWeight.W400,
                            Roboto.light,
                            textAlign = TextAlign.Center
                        )
                    }
                    Row(Modifier.fillMaxWidth().padding(top = 32.dp), Arrangement.Center, Alignment.Top) {
                        // Clicking only flips the shared flag to true; the dialog itself is shown
                        // by TicketDeviceSelectionComposable, which reads the same state.
                        BorderButton(
                            stringResource(MR.strings.contact_support),
                            { showSupportModal.value = true },
                            colors = CustomColors(
                                background = Color.Transparent,
                                textColor = Color(0xFF434343)
                            ),
                            shape = RoundedCornerShape(8.dp)
                        )
                    }
                }
            }
            Row(Modifier, Arrangement.Start, Alignment.Top) {
                val painter = svgResource("images/contact-support.png")
                Image(
                    painter,
                    "",
                    Modifier.width(403.dp),
                    contentScale = ContentScale.FillWidth
                )
            }
        }
    }
}

// Content of the contact-support popup: the image, title, message field,
// and the close and submit buttons. Submit is enabled only for a non-blank message.
@Composable
private fun ColumnScope.TicketDeviceSelectionPopupContent(
    model: TicketsDeviceSelectionScreenModel,
    showSupportModal: MutableState<Boolean>
) {

    // These states live only while the popup is composed; hiding the dialog drops them, so each
    // reopening starts with an empty message and a disabled submit.
    val inquireText = remember { mutableStateOf("") }
    // allowSubmit is stored rather than computed, and it is kept in step with the text only
    // through onValueChange below.
    val allowSubmit = remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.padding(30.dp).fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = svgResource("images/paper-plane.png"),
            contentDescription = "",
            modifier = Modifier.width(112.dp),
            contentScale = ContentScale.Fit
        )
        Spacer(modifier = Modifier.height(20.dp))
        Text(
            text = stringResource(MR.strings.contact_support_title),
            color = Color(0xFF434343),
            fontSize = 21.sp,
            fontWeight = FontWeight.W500,
            fontFamily = Roboto.regular
        )
        Spacer(modifier = Modifier.height(20.dp))
        // The border turns to the submit button's colour (0xFF626FF5) once allowSubmit is true,
        // giving a visual cue that matches the button's enabled state.
        TextAreaWithScrollbar(
            value = inquireText.value,
            textStyle = TextStyle(
                color = Color(0xFF434343),
                fontSize = 18.sp,
                fontWeight = FontWeight(500),
                fontFamily = Roboto.regular
            ),
            placeholder = stringResource(MR.strings.contact_support_placeholder),
            onValueChange = remember{{text ->
                inquireText.value = text
                // isNotBlank makes whitespace-only input count as empty: "   " leaves submit
                // disabled, while " a" enables it.
                allowSubmit.value = text.isNotBlank()
            }},
            minHeight = 202.dp,
            backgroundColor = Color.White,
            border = BorderStroke(
                width = 1.dp,
                color = if (allowSubmit.value) Color(0xFF626FF5) else Color(0xFFE0E0E0)
            ),
            modifier = Modifier
                .border(
                    width = (0).dp,
                    color = Color.Transparent,
                )
                .fillMaxSize()
                .padding(5.dp)
        )
        Spacer(modifier = Modifier.height(20.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(
                space = 20.dp,
                alignment = Alignment.CenterHorizontally
            ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Close only clears the flag; the typed text is discarded, because the popup leaves
            // composition.
            BorderButton(
                title = stringResource(MR.strings.contact_support_close),
                onClick = remember{{ showSupportModal.value = false }},
                customColors = CustomColors(
                    background =  Color.Transparent,
                    textColor = Color(0xFF434343)
                )
            )
            // The lambda is remembered with model as its key, so it is rebuilt only when the model
            // changes; it still sends the latest text, because it reads inquireText.value at click
            // time rather than capturing a copy.
            BorderButton(
                title = stringResource(MR.strings.contact_support_submit),
                onClick = remember(model){{
                    // The dialog closes right after this call returns; nothing here checks a
                    // result or keeps the popup open.
                    model.customerContactSupport(customerInquiry = inquireText.value)
                    showSupportModal.value = false
                }},
                customColors = CustomColors(
                    background =  Color(0xFF626FF5),
                    textColor = Color.White
                ),
                disabledBackground = Color(0xFFC1C1C1),
                enabled = allowSubmit.value
            )
        }
    }
}

/**
 * The device selection screen: the automatic and manual device tiles beside the support column;
 * contact support opens a popup where the inquiry is written and sent.
 */
@Composable
fun TicketDeviceSelectionComposable(screenModel: TicketsDeviceSelectionScreenModel, pop: (() -> Unit)? = null) {
    // This flag is the only link between the support button and the dialog: the button sets it to
    // true, and close, submit and dismiss set it to false.
    val showSupportModal = remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize()) {
        Row {
            // The two calls share a name but resolve to different overloads by argument type: the
            // screen model selects the device tiles, and the MutableState selects the support
            // column.
            TicketDeviceSelectionContent(screenModel)
            TicketDeviceSelectionContent(showSupportModal)
        }
        // Because pop defaults to null and is invoked with ?.invoke, the back button does nothing
        // when no callback is supplied.
        BorderButton(text = stringResource(MR.strings.back), onClick = { pop?.invoke() }, modifier = Modifier.padding(start = 32.dp))
    }
    // The Dialog sits outside the Column, so it opens as a separate window over the screen instead
    // of taking part in its layout.
    if (showSupportModal.value) {
        // A dismiss request, such as a tap outside or the back key, clears the flag the same way
        // the close button does.
        Dialog(onDismissRequest = { showSupportModal.value = false }) {
            Surface(shape = RoundedCornerShape(8.dp), modifier = Modifier.width(560.dp).height(520.dp)) {
                // The Column supplies the ColumnScope receiver that
                // TicketDeviceSelectionPopupContent is declared on; without it, the popup content
                // cannot be called.
                Column { TicketDeviceSelectionPopupContent(screenModel, showSupportModal) }
            }
        }
    }
}
