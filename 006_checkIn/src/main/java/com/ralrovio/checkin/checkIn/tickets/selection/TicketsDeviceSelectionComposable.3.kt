package com.ralrovio.checkin.checkIn.tickets.selection

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.BorderStroke
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.compose.TextAreaWithScrollbar
import com.ralrovio.checkin.base.uiControls.BorderButton
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.CustomColors
import dev.icerock.moko.resources.compose.stringResource

// Content of the contact-support popup: the image, title, message field,
// and the close and submit buttons. Submit is enabled only for a non-blank message.
@Composable
private fun ColumnScope.TicketDeviceSelectionPopupContent(
    model: TicketsDeviceSelectionScreenModel,
    showSupportModal: MutableState<Boolean>
) {

    // The message text lives in this composable's remembered state, so it lasts across
    // recompositions but not across leaving composition.
    val inquireText = remember { mutableStateOf("") }
    // Set only from the text-change callback, never from inquireText directly. Any other code that
    // writes inquireText must update this too, or the submit state drifts.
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
        // The border switches from grey to the accent color once the message is non-blank,
        // matching the submit button's enabled state.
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
                // Whitespace-only text counts as empty, so it keeps submit disabled and the border
                // grey.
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
            BorderButton(
                title = stringResource(MR.strings.contact_support_close),
                onClick = remember{{ showSupportModal.value = false }},
                customColors = CustomColors(
                    backgroundColor =  Color.Transparent,
                    textTint = Color(0xFF434343)
                )
            )
            BorderButton(
                title = stringResource(MR.strings.contact_support_submit),
                onClick = remember(model){{
                    // The lambda is remembered but reads inquireText.value at click time, so it
                    // always sends the latest text, not the text from when it was created.
                    model.customerContactSupport(message = inquireText.value)
                    // The popup closes straight after the call. The result of
                    // customerContactSupport is not checked here.
                    showSupportModal.value = false
                }},
                wrapContentEdge = true,
                customColors = CustomColors(
                    backgroundColor =  Color(0xFF626FF5),
                    textTint = Color.White
                ),
                disableTextTint = Color.White,
                disableBackgroundColor = Color(0xFFC1C1C1),
                enabled = allowSubmit.value
            )
        }
    }
}
