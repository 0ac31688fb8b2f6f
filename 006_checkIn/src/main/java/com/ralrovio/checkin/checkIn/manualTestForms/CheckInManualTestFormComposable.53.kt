package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.checkIn.CheckInTest
import dev.icerock.moko.resources.compose.stringResource

// IMEI verification row, shown once the IMEI has been verified.
@Composable
private fun ImeiCheckContent(model: CheckInManualTestFormComponent.Model?) {
    // The `== true` check treats a null model, a null state or an unverified IMEI alike, so none
    // of them draws the row.
    if (model?.state?.value?.imeiVerified == true) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column {
                Image(
                    painter = svgResource("icons/circle-check.svg"),
                    contentDescription = "",
                    modifier = Modifier.height(24.dp),
                    contentScale = ContentScale.FillHeight,
                )
            }
            Column(modifier = Modifier.padding(start = 8.dp)) {
                // Only the first character of the localized string is title-cased and the rest is
                // unchanged; an empty string stays empty.
                Text(
                    text = stringResource(MR.strings.checkins_device_manual_model_found)
                        .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
                    color = Color(0xFF777777),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.W500,
                    fontFamily = Roboto.regular,
                    lineHeight = 20.sp,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * Writing to this state recomposes whatever reads it.
 */
private fun setImeiIsFocused(imeiIsFocused: MutableState<Boolean>, it: Boolean) {
    imeiIsFocused.value = it
}

private fun setImeiFocus(imeiFocus: MutableState<FocusRequester>, it: FocusRequester) {
    imeiFocus.value = it
}

private fun onImeiChanged(
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest,
    imei: String
) {
    // Only the imei field changes; the copy keeps every other field of the test. With a null model
    // the edit is dropped and nothing is reported.
    model?.onTestChange(
        manualTest.copy(imei = imei)
    )
}
