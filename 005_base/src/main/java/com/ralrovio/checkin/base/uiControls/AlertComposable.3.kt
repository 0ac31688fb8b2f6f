package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
import com.ralrovio.checkin.base.formatBasic
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.CardWithScrollbarItem
import com.ralrovio.checkin.model.CustomColors
import com.ralrovio.gsm.client.ImeiHistory

import dev.icerock.moko.resources.compose.stringResource

import kotlinx.datetime.Instant

// Popup content of the IMEI history alert: header, message, IMEI info card,
// the history list (or the empty-state rows) and the close button.
@Composable
internal fun ColumnScope.ImeiHistoryAlertComposable(
    history: List<ImeiHistory>,
    imei: String,
    imeiStatus: String,
    withDefaultTemplate: Boolean,
    creationDate: Instant,
    onClose: () -> Unit
){
    // Filling the popup and centring both ways keeps the content in the middle whatever the
    // history height.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally){
        Row (
            modifier = Modifier.padding(top = 30.dp)
        ) {
           Text(
               text = stringResource(MR.strings.base_alert_imei_history),
               color = Color(0xFF434343),
               fontSize = 19.sp,
               fontFamily = Roboto.regular,
               fontWeight = FontWeight.W500,
               textAlign = TextAlign.Center)
       }
        Row (
            modifier = Modifier.padding(top = 10.dp)
        ) {
            Text(
                text = stringResource(MR.strings.base_alert_imei_history_msg),
                color = Color(0xFF777777),
                fontSize = 15.sp,
                fontFamily = Roboto.regular,
                fontWeight = FontWeight.W400,
                textAlign = TextAlign.Center)
        }
        Row(
            Modifier.padding(top = 15.dp)
        ) {
            Surface(
                shape = RoundedCornerShape(16.dp),
                color = Color(0xFFF8F8FF),
                contentColor = Color(0xFFF8F8FF)) {

                HeaderIMEIInfo(history, imei, imeiStatus)
            }
        }

        // The empty-state block is three short rows, so it gets 150.dp; a non-empty history gets
        // 240.dp to fit the scrolling card list.
        val heightMod =  if (history.isEmpty()) 150.dp else 240.dp

        // The fixed width applies only outside the default template
        val mod = Modifier
            .fillMaxWidth()
            .padding(vertical = 15.dp)
            .height(heightMod)
            .let { if (withDefaultTemplate) it else it.width(240.dp) }
        Row(modifier = mod,
            horizontalArrangement = Arrangement.Center) {

            // An empty history still fills the area: it shows a "clean" status, no recorded action
            // and the creation date, so the popup never has a blank middle.
            if (history.isEmpty()) {
                // 230.dp leaves 150.dp for the values after the 80.dp label column.
                Column(modifier = Modifier.width(230.dp)){
                    Row {
                        // A fixed 80.dp label column keeps the three values lined up one under
                        // another, whatever each translated label's length.
                        Column(modifier = Modifier.width(80.dp)){
                            // The colon is appended in code, so the localized label strings must
                            // not include one.
                            Text(text = "${stringResource(MR.strings.status)}:",
                                color = Color(0xFF777777),
                                fontSize = 15.sp,
                                fontFamily = Roboto.regular,
                                fontWeight = FontWeight.W500,
                                letterSpacing = -0.15.sp)
                        }
                        Column(){
                            // Upper-casing happens at runtime, so translations can be stored in
                            // normal case. Kotlin's uppercase() is locale-independent, so it does
                            // not follow the device language's casing rules.
                            Text(text = stringResource(MR.strings.clean).uppercase(),
                                color = Color(0xFF18A900),
                                fontSize = 15.sp,
                                fontFamily = Roboto.bold,
                                fontWeight = FontWeight.W500,
                                letterSpacing = -0.15.sp)
                        }
                    }
                    Row(modifier = Modifier.padding(top = 10.dp)) {
                        Column(modifier = Modifier.width(80.dp)){
                            Text(text = "${stringResource(MR.strings.action)}:",
                                color = Color(0xFF777777),
                                fontSize = 15.sp,
                                fontFamily = Roboto.regular,
                                fontWeight = FontWeight.W500,
                                letterSpacing = -0.15.sp)
                        }
                        Column(){
                            Text(text = stringResource(MR.strings.no_action_recorded),
                                color = Color(0xFF777777),
                                fontSize = 15.sp,
                                fontFamily = Roboto.light,
                                fontWeight = FontWeight.W500,
                                letterSpacing = -0.15.sp)
                        }
                    }
                    Row(modifier = Modifier.padding(top = 10.dp)) {
                        Column(modifier = Modifier.width(80.dp)){
                            Text(text = "${stringResource(MR.strings.date)}:",
                                color = Color(0xFF777777),
                                fontSize = 15.sp,
                                fontFamily = Roboto.regular,
                                fontWeight = FontWeight.W500,
                                letterSpacing = -0.15.sp)
                        }
                        Column(){
                            // No history entry exists here, so the only date available is the
                            // creation date passed in.
                            Text(text = formatBasic(creationDate),
                                color = Color(0xFF777777),
                                fontSize = 15.sp,
                                fontFamily = Roboto.light,
                                fontWeight = FontWeight.W500,
                                letterSpacing = -0.15.sp)
                        }
                    }
                }
            }else{
                // Every history entry becomes one card item, and the template flag is passed on so
                // each entry is laid out for the same template as the popup.
                CardUIWithScrollbar(
                    height = if(withDefaultTemplate) 305.dp else 240.dp,
                    width = (220).dp,
                    horizontalPadding = 0.dp,
                    items = history.map { imeiHistoryInfo ->
                        CardWithScrollbarItem {
                            IMEIHistoryInfo(imeiHistoryInfo, withDefaultTemplate)
                        }
                    },
                    scrollbarHeight = 30.dp
                ) { }
            }
        }

        // A transparent container lets the popup background show through the close button. Only
        // the text colour and size are set.
        val customColors = CustomColors(
            containerColor = Color.Transparent,
            contentColor = Color(0xFF434343),
            fontSize = 13.sp)

        Row(
            modifier = Modifier.padding(bottom = 20.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically){
            BorderButton(
                text = stringResource(MR.strings.base_alert_imei_history_close),
                onClick = onClose,
                colors = customColors,
                height = 50.dp
            )
        }
    }
}
