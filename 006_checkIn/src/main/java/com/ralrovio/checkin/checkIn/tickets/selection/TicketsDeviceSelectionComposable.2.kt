package com.ralrovio.checkin.checkIn.tickets.selection

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.BorderButton
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.CustomColors
import dev.icerock.moko.resources.compose.stringResource

// Lays out the content column: the not-found heading, the help text, the contact
// support button and the support image.
@Composable
private fun TicketDeviceSelectionContent(
    showSupportModal: MutableState<Boolean>
) {
    Row(
        Modifier.width(403.dp).height(790.dp),
        Arrangement.Start,
        Alignment.Top
    ) {
        // SpaceBetween keeps the text block at the top and pushes the image row to the bottom of
        // the fixed 790dp height.
        Column(Modifier.fillMaxSize(), Arrangement.SpaceBetween, Alignment.Start) {
            Row(
                Modifier.padding(start = 32.dp, top = 32.dp, end = 32.dp, bottom = 0.dp),
                Arrangement.Start,
                Alignment.Top
            ) {
                Column(Modifier, Arrangement.Top, Alignment.Start) {
                    Row(Modifier.padding(top = 15.dp), Arrangement.Start, Alignment.Top) {
                        // The Text wraps its content, so center alignment only lines up wrapped
                        // lines with each other; the block itself stays at the start of the row.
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
                    // fillMaxWidth lets Arrangement.Center center the button across the padded
                    // width, 403 - 2 × 32 = 339dp.
                    Row(Modifier.fillMaxWidth().padding(top = 32.dp), Arrangement.Center, Alignment.Top) {
                        // The button only ever sets the flag to true; setting it back is left to
                        // whoever holds showSupportModal.
                        BorderButton(
                            stringResource(MR.strings.contact_support),
                            { showSupportModal.value = true },
                            colors = CustomColors(
                                containerColor = Color.Transparent,
                                textColor = Color(0xFF434343)
                            ),
                            shape = RoundedCornerShape(8.dp)
                        )
                    }
                }
            }
            Row(Modifier, Arrangement.Start, Alignment.Top) {
                // The image is 403dp wide, the same as the outer row, so FillWidth scales it edge
                // to edge and its height follows its aspect ratio.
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
