package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.VerticalDividerUI
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.checkIn.CheckInTest
import dev.icerock.moko.resources.compose.stringResource

/**
 * Draws the brand and model inputs in one row. The shown values come from the brand and
 * deviceModel arguments, while edits go to manualTest. The fields only show new text once the
 * caller recomposes with updated strings.
 */
@Composable
fun brandModelOnlyInputsComposable(
    brand: String,
    deviceModel: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    // These focus flags are remembered for this composition and only change the label colour.
    // Validation state lives in model.
    val brandIsFocused = remember {
        mutableStateOf(false)
    }
    val modelIsFocused = remember {
        mutableStateOf(false)
    }

    val fakeColor: String = "isFakeColor"

    Row(verticalAlignment = Alignment.CenterVertically) {
        // Device Manual Device Brand Label
        Column(
            modifier = Modifier
                    .width(175.dp)
        ) {
            // Only a lowercase first character is titlecased, so "device brand" becomes "Device
            // brand*". Text that is already capitalised is left as is. The trailing asterisk marks
            // the field as required.
            Text(
                    text = "${stringResource(MR.strings.checkins_device_manual_device_brand).replaceFirstChar {
                        if (it.isLowerCase()) it.titlecase() else it.toString()
                    }}*",
                    color = if(brandIsFocused.value) Color(0xff626FF5) else Color(0xff434343),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = Roboto.regular,
                    lineHeight = 18.sp,
                    overflow = TextOverflow.Ellipsis
            )
        }

        // Device Brand Input text field
        Column(
            modifier = Modifier
                    .width(262.dp)
                    .padding(start = 31.dp)
        ) {
            Row(verticalAlignment = Alignment.Top) {
                Surface(
                        shape = RoundedCornerShape(12.dp),
                        contentColor = Color(0xffF4F5F6),
                        color = Color(0xffF4F5F6),
                        elevation = 0.dp
                ) {
                    // When model is null, isError falls back to false and the focus handler leaves
                    // no validation state behind. The field still edits manualTest.manufacturer.
                    CheckInManualTestTextField(
                            enabled = enabled,
                            focusedBorder = CheckInManualTestForm.BorderColor(
                            color = MaterialTheme.colors.borderComboTextFieldFocusedColor,
                            width = 1.dp
                        ),
                            value = brand,
                        onValueChange = {
                            manualTest.manufacturer.handleOnChange(it)
                        },
                        isError = model?.deviceManufacturer?.isError ?: false,
                        backgroundColor = MaterialTheme.colors.surfaceTextFieldBackgroundColor,
                        onFocusChanged = {
                            brandIsFocused.value = it.isFocused
                            if (it.isFocused) {
                                // Errors are cleared as soon as the field gains focus, so the
                                // error styling disappears while the user is typing. isFocused is
                                // only ever set to true here and is not reset when focus is lost.
                                model?.deviceManufacturer?.clearErrors()
                                model?.deviceManufacturer?.isFocused = true
                            }
                        }
                    )
                }
            }
        }

        Column(
            modifier = Modifier
                    .padding(start = 59.dp, end = 40.5.dp)
        ) {
            // A fixed 70dp divider separates the brand pair from the model pair. Its padding is
            // part of the row's horizontal budget alongside the fixed column widths.
            VerticalDividerUI(70.dp)
        }

        // Device Manual Device Model label
        Column(
            modifier = Modifier
                    .padding(end = 45.dp)
        ) {
            Text(
                text = "${stringResource(MR.strings.checkins_device_manual_device_model).replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase() else it.toString()
                }}*",
                color = if(modelIsFocused.value) Color(0xff626FF5) else Color(0xff434343),
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis
            )
        }

        // Device Model Input text field
        Column(
            modifier = Modifier.width(242.dp)
        ) {
            Row(verticalAlignment = Alignment.Top) {
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    contentColor = Color(0xffF4F5F6),
                    color = Color(0xffF4F5F6),
                    elevation = 0.dp
                ) {
                    if (fakeColor == "isRealColor") {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            CheckInManualTestColorCircleOutlined(
                                fillColor = Color.Blue,
                                outlineColor = Color.Black,
                                radius = 10.dp
                            )
                            Spacer(modifier = Modifier.width(12.dp))
                            Text(
                                    text = "BLUE",
                                    color = Color.Black,
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.Normal,
                                    fontFamily = Roboto.regular,
                                    lineHeight = 18.sp,
                                    overflow = TextOverflow.Ellipsis,
                                    softWrap = false
                            )

                        }
                    } else {
                        // This is wired the same way as the brand field, but it writes to
                        // manualTest.model and reads model.deviceModel. The two fields keep
                        // separate error and focus state.
                        CheckInManualTestTextField(
                                enabled = enabled,
                                focusedBorder = CheckInManualTestForm.BorderColor(
                                color = MaterialTheme.colors.borderComboTextFieldFocusedColor,
                                width = 1.dp
                            ),
                                value = deviceModel,
                            onValueChange = {
                                manualTest.model.handleOnChange(it)
                            },
                            isError = model?.deviceModel?.isError ?: false,
                            backgroundColor = MaterialTheme.colors.surfaceTextFieldBackgroundColor,
                            onFocusChanged = {
                                modelIsFocused.value = it.isFocused
                                if (it.isFocused) {
                                    // Clearing errors on focus matches the brand field. As there,
                                    // isFocused is never set back to false in this function.
                                    model?.deviceModel?.clearErrors()
                                    model?.deviceModel?.isFocused = true
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}
