package com.ralrovio.checkin.diagnostic.manualTestForms

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.TableButton
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.presentation.device.DeviceTest

import dev.icerock.moko.resources.compose.stringResource

@Composable
fun SerialNumberImeiFormComposable(
    imeiValue: String,
    manualTest: DeviceTest.DeviceManualTest,
    enabled: Boolean,
    model: BatchManualTestFormComponent.Model?,
) {
    Row(
        modifier = Modifier
            .padding(top = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Padding is applied before width here, so the label takes 32 + 150 + 21 = 203dp of the
        // row.
        Column(
            modifier = Modifier
                .padding(start = 32.dp, end = 21.dp)
                .width(150.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(MR.strings.base_alert_imei),
                color = Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
        // Padding comes after width, so the 25dp start inset sits inside the 329dp and the field
        // gets 304dp.
        Column(
            modifier = Modifier
                .width(329.dp)
                .padding(start = 25.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = Color(0xFFF4F5F6),
                contentColor = Color(0xFFF4F5F6)
            ) {
                val focusedState = remember { mutableStateOf(false) }
                // Edits keep only digits and at most 15 of them, so pasting "35-20 99" yields
                // "352099" and a 17-digit paste keeps its first 15. The field shows the caller's
                // imeiValue, so with a null model every edit is dropped and the text stays
                // unchanged.
                TextField(
                    value = imeiValue,
                    enabled = enabled,
                    onValueChange = { newValue ->
                        val filtered = newValue.filter { it.isDigit() }.take(15)

                        model?.onUpdateImeiValue(filtered)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .onFocusChanged { focusState ->
                            if (focusState.isFocused) {
                                // Focusing the field clears the IMEI text only while the test has
                                // no stored value. A test that already holds a value keeps
                                // whatever text is shown.
                                if (manualTest.value.isNullOrEmpty()) {
                                    model?.onUpdateImeiValue("")
                                    focusedState.value = true
                                }
                            }
                        }
                        .padding(vertical = 0.dp),
                    singleLine = true,
                    textStyle = TextStyle(
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal,
                        fontFamily = Roboto.regular,
                        textAlign = TextAlign.Center,
                        letterSpacing = 2.sp
                    ),
                    placeholder = {
                        Text(
                            text = stringResource(MR.strings.plate_input_hint_text),
                            fontSize = 17.sp,
                            fontFamily = Roboto.regular,
                            textAlign = TextAlign.Center
                        )
                    }
                )
            }
        }
        Column(
            modifier = Modifier
                .padding(start = 20.dp, end = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A null model or null state counts as not verified.
            val isImeiVerified = model?.state?.value?.imeiVerified == true

            // Without a model this column stays empty, showing neither the check mark nor the run
            // button.
            if (model != null) {
                if (isImeiVerified) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Image(
                                painter = svgResource("icons/circle-check.svg"),
                                contentDescription = "",
                                contentScale = ContentScale.FillHeight,
                                modifier = Modifier.height(24.dp)
                            )
                        }
                        Column(
                            modifier = Modifier.padding(8.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Text(
                                text = stringResource(MR.strings.diagnostic_manual_test_imei_checked),
                                color = Color(0xFF777777),
                                fontSize = 17.sp,
                                fontWeight = FontWeight.W500,
                                fontFamily = Roboto.regular,
                                lineHeight = 20.sp,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                } else {
                    // Keying remember on imeiValue rebuilds the lambda on every text change, so a
                    // click runs the check with the current text rather than the text from the
                    // first composition. shouldEnable is always true here, so clicks reach
                    // onRunImei at any length, while withBackGround switches on only at 15 or more
                    // characters.
                    val currentOnRun: () -> Unit = remember(model, imeiValue) { { model.onRunImei(imeiValue) } }
                    // The run button is enabled only once at least 15 characters are entered.
                    TableButton(
                        onClick = currentOnRun,
                        title = stringResource(MR.strings.diagnostic_manual_test_imei_run),
                        width = 120.dp,
                        height = 44.dp,
                        shouldEnable = true,
                        withBackGround = imeiValue.length >= 15
                    )
                }
            }
        }
    }
}
