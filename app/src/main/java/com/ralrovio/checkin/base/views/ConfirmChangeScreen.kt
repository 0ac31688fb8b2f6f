/*
 * Shows a fixed-size confirmation popup, centered on the screen, for changing a feature. The
 * ChangeFeatureEnum value picks the icon, the title and the extra vertical spacing. A filled
 * button calls onConfirm and an outlined one calls onCancel. Nothing here keeps state, so the
 * caller decides what happens after either callback.
 */
package com.ralrovio.checkin.base.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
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
import com.ralrovio.checkin.base.compose.PopupUI
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.TableButton
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.ChangeFeatureEnum

import dev.icerock.moko.resources.compose.stringResource

/**
 * modalType is nullable and defaults to TESTING_MODE. Passing null throws
 * NoWhenBranchMatchedException in the first when, so nothing is drawn in that case.
 */
@Composable
fun ChangeFeatureAlert(onCancel: () -> Unit, modalType: ChangeFeatureEnum? = ChangeFeatureEnum.TESTING_MODE, onConfirm: () -> Unit) {
    // Each enum value maps to one SVG asset path, which svgResource loads later inside the popup.
    val icon = when(modalType){
        ChangeFeatureEnum.TESTING_MODE -> "icons/triangle_warning.svg"
        ChangeFeatureEnum.UPLOADING_FILES -> "icons/broken-image.svg"
        null -> throw NoWhenBranchMatchedException()
    }

    // The title comes from moko-resources stringResource, so it is resolved for the current locale
    // on each recomposition.
    val titleText = when(modalType){
        ChangeFeatureEnum.TESTING_MODE -> stringResource(MR.strings.base_change_confirm_test)
        ChangeFeatureEnum.UPLOADING_FILES -> stringResource(MR.strings.base_change_confirm_upload)
        null -> throw NoWhenBranchMatchedException()
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The popup is 277 by 421 dp. Its setDismiss lambda is empty, so this composable takes no
        // action on a dismiss request; only the two buttons reach the caller.
        PopupUI(
            true,
            setDismiss = {},
            height = 421.dp,
            width = 277.dp
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ){
                Image(
                    painter = svgResource(icon),
                    contentDescription = ""
                )

                // The top padding depends on the variant: UPLOADING_FILES gets 15 dp, while
                // TESTING_MODE gets 5 dp, the same as the other three sides.
                Text(text = titleText,
                    modifier = Modifier.padding(
                        start = 5.dp,
                        top = if(modalType == ChangeFeatureEnum.UPLOADING_FILES)15.dp else 5.dp,
                        end = 5.dp,
                        bottom = 5.dp
                        ),
                    color = Color(0xff434343),
                    fontSize = 19.sp,
                    fontWeight = FontWeight.W500,
                    fontFamily = Roboto.regular,
                    textAlign = TextAlign.Center
                )

                // This subtitle uses the same padding rule as the title, so the uploading variant
                // adds another 10 dp of extra gap here.
                Text(text = stringResource(MR.strings.base_change_confirm_you_sure),
                    modifier = Modifier.padding(
                        start = 5.dp,
                        top = if(modalType == ChangeFeatureEnum.UPLOADING_FILES)15.dp else 5.dp,
                        end = 5.dp,
                        bottom = 5.dp
                    ),
                    color = Color(0xff777777),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.W400,
                    fontFamily = Roboto.regular,
                    textAlign = TextAlign.Center
                )
                // The top padding before the buttons is 30 dp for UPLOADING_FILES and 5 dp
                // otherwise. Together with the text paddings, the uploading layout pushes the
                // buttons 45 dp lower than the testing layout.
                Row(
                    modifier = Modifier.padding(
                        start = 5.dp,
                        top = if(modalType == ChangeFeatureEnum.UPLOADING_FILES)30.dp else 5.dp,
                        end = 5.dp,
                        bottom = 5.dp
                    ),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ){
                    // The filled button shows the "stay" string but calls onConfirm.
                    TableButton(
                        fill = true,
                        onClick = { onConfirm() },
                        text = stringResource(MR.strings.base_change_confirm_stay),
                        width = 170.dp,
                        height = 50.dp,
                        padding = PaddingValues(5.dp)
                    )
                    // The unfilled button shows the "leave" string and calls onCancel. It uses the
                    // same 170 by 50 dp size and 5 dp padding as the first button.
                    TableButton(
                        onClick = { onCancel() },
                        text = stringResource(MR.strings.base_change_confirm_leave),
                        width = 170.dp,
                        height = 50.dp,
                        padding = PaddingValues(5.dp)
                    )
                }
            }

        }
    }

}
