package com.ralrovio.checkin.diagnostic.manualTestForms

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.localization.MR
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.presentation.device.DeviceTest

import dev.icerock.moko.resources.compose.stringResource

// Brand row: the brand label, then a bordered surface once the IMEI is
// verified, or a surface without border otherwise.
@Composable
fun BrandFormComposable(
    value: String,
    manualTest: DeviceTest.DeviceManualTest,
    enabled: Boolean,
    model: BatchManualTestFormComponent.Model?,
) {

        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {

            // Padding comes before width, so it sits outside the 150dp: the column takes 32 + 150
            // + 21 = 203dp in the row.
            Column(
                modifier = Modifier.padding(
                    start = 32.dp,
                    top = 0.dp,
                    end = 21.dp,
                    bottom = 0.dp,
                ).width(150.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The asterisk is added after the localized string, so it appears in every
                // language and is not part of the translation.
                Text(
                    text = stringResource(MR.strings.checkins_device_manual_device_brand) + "*",
                    color = Color(4282598211),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = Roboto.regular,
                    lineHeight = 18.sp,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            // Brand value
            Column(
                modifier = Modifier.width(329.dp).padding(
                    start = 25.dp,
                ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // model, its state or imeiVerified may each be null. Comparing with true sends all
                // of those cases to the editable branch.
                if(model?.state?.value?.imeiVerified == true) {
                    Surface(
                        shape = RoundedCornerShape(
                            12.dp,
                        ),
                        color = Color(4294243830),
                        contentColor = Color(4294243830),
                        border = BorderStroke(
                            width = 1.5.dp,
                            color = Color(4290888129),
                        ),
                        elevation = 0.dp
                    ) {

                        // Only manualTest is passed here; value, enabled and model are not used
                        // once the IMEI is verified.
                        BrandVerifiedContent(manualTest)
                        }
                        }
                        else {
                    // Same shape, fill and elevation as the verified surface, so the two states
                    // differ only by the border.
                    Surface(
                        shape = RoundedCornerShape(
                            12.dp,
                        ),
                        color = Color(4294243830),
                        contentColor = Color(4294243830),
                        border = null,
                        elevation = 0.dp
                    ) {

                        BrandInputContent(value, enabled, model, manualTest)
                        }
                        }

                    }
                    }
                    }
