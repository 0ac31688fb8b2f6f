package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.client.model.checkin.CheckInForm
import com.adcentral.client.model.device.DeviceTestTypes
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.VerticalDividerUI
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.StringItem
import dev.icerock.moko.resources.compose.stringResource

// Lays out the password (or color) and location fields, with the layout chosen by the device test type.
@Composable
fun PasswordAndLocationComposable(
    checkInForm: CheckInForm,
    testType: DeviceTestTypes,
    enabled: Boolean,
    passwordFocus: MutableState<FocusRequester>,
    onFormChange: ((CheckInForm) -> Unit)? = null
) {
    // Focus flags live here so each label can turn the accent color while its field is focused.
    // They are passed down to the fields, and remember keeps them across recompositions.
    val passwordIsFocused = remember { mutableStateOf(false) }
    val locationIsFocused = remember { mutableStateOf(false) }
    Row(
        verticalAlignment = Alignment.CenterVertically,
    ) {
        when (testType) {
            DeviceTestTypes.ANDROID -> {
                Column(
                    modifier = Modifier.width(500.dp)
                ) {
                    // A null color shows as no selection. A picked value reaches the caller as a
                    // copy of the form, and is dropped when onFormChange is null.
                    CheckInFormButtonSelector(
                        selectedValue = checkInForm.color ?: "",
                        buttonLabel = stringResource(MR.strings.checkins_device_manual_device_color) + "*",
                        dialogTitle = stringResource(MR.strings.could_not_find_color),
                        otherDialogLabel = stringResource(MR.strings.checkins_device_manual_other_color),
                        options = listOf(
                            StringItem(
                                "Black", stringResource(MR.strings.checkins_device_manual_color_black)
                            ),
                            StringItem(
                                "White", stringResource(MR.strings.checkins_device_manual_color_white)
                            ),
                            StringItem(
                                "Silver", stringResource(MR.strings.checkins_device_manual_color_silver)
                            )
                        ),
                        hasMinimumWidth = true,
                        enabled = enabled,
                        onFormChange = { color ->
                            onFormChange?.invoke(checkInForm.copy(color = color))
                        }
                    )
                }
            }
            DeviceTestTypes.MANUAL -> {
                when (checkInForm.deviceType) {
                    // A MANUAL smartphone gets no password field at all, only the location field.
                    DeviceTypes.SMARTPHONE -> {
                    }
                    else -> {
                        Column(
                            modifier = Modifier.width(180.dp)
                        ) {
                            // The trailing "*" marks the field as required. The label color
                            // follows passwordIsFocused.
                            Text(
                                text = stringResource(MR.strings.checkins_device_manual_device_password) + "*",
                                color = if (passwordIsFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                                fontWeight = FontWeight.Normal,
                                fontFamily = Roboto.regular,
                                fontSize = 15.sp,
                                overflow = TextOverflow.Ellipsis,
                                lineHeight = 18.sp
                            )
                        }
                        Column(
                            modifier = Modifier.width(262.dp).padding(start = 31.dp)
                        ) {
                            Surface(
                                shape = RoundedCornerShape(12.dp),
                                color = Color(0xFFF4F5F6),
                                contentColor = Color(0xFFF4F5F6),
                                elevation = 0.dp
                            ) {
                                // Gets passwordIsFocused, the flag that sets the label color
                                // above, and passwordFocus, so the caller can move focus to this
                                // field.
                                ManualPasswordField(
                                    checkInForm,
                                    enabled,
                                    passwordFocus,
                                    onFormChange,
                                    passwordIsFocused
                                )
                            }
                        }
                    }
                }
            }
            // Same layout and widths as the MANUAL non-smartphone branch, but with
            // IosPasswordField as the input.
            DeviceTestTypes.IOS -> {
                Column(
                    modifier = Modifier.width(180.dp)
                ) {
                    Text(
                        text = stringResource(MR.strings.checkins_device_manual_device_password) + "*",
                        color = if (passwordIsFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                        fontWeight = FontWeight.Normal,
                        fontFamily = Roboto.regular,
                        fontSize = 15.sp,
                        overflow = TextOverflow.Ellipsis,
                        lineHeight = 18.sp
                    )
                }
                Column(
                    modifier = Modifier.width(262.dp).padding(start = 31.dp)
                ) {
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = Color(0xFFF4F5F6),
                        contentColor = Color(0xFFF4F5F6),
                        elevation = 0.dp
                    ) {
                        IosPasswordField(
                            checkInForm,
                            enabled,
                            passwordFocus,
                            onFormChange,
                            passwordIsFocused
                        )
                    }
                }
            }
        }
        // The divider is skipped under the same condition that leaves the MANUAL smartphone branch
        // empty, so it never sits after a missing password column. Keep this check and the width
        // below in step with that branch.
        if (!((testType == DeviceTestTypes.MANUAL && checkInForm.deviceType == DeviceTypes.SMARTPHONE))) {
            Column(
                modifier = Modifier.padding(
                    end = 40.5.dp,
                    start = 59.dp
                )
            ) {
                VerticalDividerUI(70.dp)
            }
        }
        Column(
            modifier = Modifier.width(
                if (testType == DeviceTestTypes.MANUAL && checkInForm.deviceType == DeviceTypes.SMARTPHONE) {
                    164.dp
                } else {
                    114.dp
                }
            )
        ) {
            // Capitalises the first character of the localized label only when it is lowercase,
            // e.g. "asset location" becomes "Asset location". titlecase() can give more than one
            // char for some letters. An empty string is returned unchanged.
            val assetLocationString =
                stringResource(MR.strings.checkins_device_manual_asset_location).run {
                    replaceFirstChar {
                        when (it.isLowerCase()) {
                            true -> it.titlecase()
                            else -> it.toString()
                        }
                    }
                }
            Text(
                text = assetLocationString,
                color = if (locationIsFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                fontWeight = FontWeight.Normal,
                fontFamily = Roboto.regular,
                fontSize = 15.sp,
                overflow = TextOverflow.Ellipsis,
                lineHeight = 18.sp
            )
        }
        Column(
            modifier = Modifier.width(280.5.dp).padding(top = 0.dp, end = 0.dp, start = 49.5.dp)
        ) {
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = Color(0xFFF4F5F6),
                contentColor = Color(0xFFF4F5F6),
                elevation = 0.dp
            ) {
                // Gets locationIsFocused, which drives the color of the location label.
                LocationField(
                    checkInForm, enabled, onFormChange, locationIsFocused
                )
            }
        }
    }
}
