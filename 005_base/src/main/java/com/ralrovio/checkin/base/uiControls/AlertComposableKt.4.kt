package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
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
import com.ralrovio.checkin.base.formatLongV2
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.CustomColors
import com.ralrovio.gsm.client.PrologMobileContentResponse

import dev.icerock.moko.resources.compose.stringResource

import kotlinx.datetime.Instant

/**
 * Draws a centred two-column sheet of labels under a title and a retrieval date. onClose is called
 * only from the close button at the bottom.
 */
@Composable
fun PrologAlertComposable(prolog: PrologMobileContentResponse, creationDate: Instant, onClose: () -> Unit){

    // fillMaxSize plus 32dp padding, with centring on both axes, keeps the whole sheet in the
    // middle of the screen, 32dp in from each edge.
    Column(

            Modifier
                .fillMaxSize()
                .padding(32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally) {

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
            // Only the close button label comes from MR resources. This prefix and the other
            // labels are fixed English strings, so changing the locale leaves them unchanged.
            Text(
                    text = "Retrieved on "+creationDate.formatLongV2(),
                    color = Color(0xFF777777),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.W400,
                    fontFamily = Roboto.regular,
                    textAlign = TextAlign.Center)
        }

        // The header widths of 260dp and 270dp match the columns of every data row, so the
        // headings sit over their values. One row spans 260 + 16 + divider + 16 + 270 dp, which is
        // 562dp plus the divider. Changing a width here means changing it in every row below as
        // well.
        Row(Modifier.padding(top = 20.dp).height(20.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.width(260.dp)) {
                // Kotlin's uppercase() ignores the device locale, so the heading keeps the same
                // letters on every locale.
                Text(text = "Device Information".uppercase(),
                       color = Color(0xFF434343),
                       fontSize = 12.sp,
                       fontWeight = FontWeight.W400,
                       fontFamily = Roboto.regular,
                       textAlign = TextAlign.Center)
            }
            // fillMaxHeight takes the 20dp row height, so the divider runs the full height of the
            // row. The 16dp on each side sets the gap between the two columns.
            Column(Modifier.fillMaxHeight().padding(start = 16.dp, end = 16.dp)) {
                VerticalDividerUI(20.dp)
            }
            Column(Modifier.width(270.dp)) {
                Text(text = "SIM/ Carrier information".uppercase(),
                        color = Color(0xFF434343),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.W400,
                        fontFamily = Roboto.regular,
                        textAlign = TextAlign.Center)
            }
        }

        // Every data row is fixed at 20dp. Larger text or font scaling cannot make the row taller,
        // so labels must fit in that height.
        Row(Modifier.height(20.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.width(260.dp)) {
                // Rows alternate between F6F6F6 and white backgrounds to stripe the table,
                // starting with grey here. A new row should keep the pattern going. contentColor
                // is set to the same colour as the background, so any default-coloured text inside
                // would blend in. That is why each label passes its colour explicitly.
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
            // Each row repeats this divider so the vertical line looks continuous down the table.
            // If a row leaves it out, the line breaks there.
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
        Row(Modifier.height(20.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.width(260.dp)) {
                // This is a white row. Its Surface still supplies the rounded 4dp shape, so the
                // striping stays even from row to row.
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
        // The button row has 24dp of space above it and 20dp below, and is centred horizontally.
        Row(Modifier.padding(top = 24.dp, bottom = 20.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                // A transparent border leaves only the text visible. Tapping it passes straight to
                // onClose, and this composable does nothing else when it closes.
                BorderButton(
                        text = stringResource(MR.strings.base_alert_imei_history_close),
                        onClick = onClose,
                        height = 50.dp,
                        customColors = CustomColors(borderColor = Color.Transparent, textColor = Color(0xFF434343), textSize = 13.sp) ,
                )
            }
        }
}
