package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.VerticalDividerUI
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.checkIn.CheckInTest
import dev.icerock.moko.resources.compose.stringResource

// Row with the labelled "other device type" and "IMEI/SN" input fields of the manual test form.
@Composable
fun checkInManualTestFormOtherDeviceTypeAndImeiComposable(
    imei: String,
    otherDeviceType: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    imeiFocus: MutableState<FocusRequester>,
    model: CheckInManualTestFormComponent.Model?
) {
    // These focus flags survive recomposition through remember and only switch the matching
    // label's colour.
    val typeIsFocused = remember { mutableStateOf(false) }
    val imeiIsFocused = remember { mutableStateOf(false) }

    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier
                .width(175.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The first character is title-cased and "*" is appended. The IMEI/SN label below is
            // built the same way.
            Text(
                text = stringResource(MR.strings.checkins_device_manual_device_type).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*",
                color = if (typeIsFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
        Column(
            modifier = Modifier
                .width(262.dp)
                .padding(start = 31.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFFF4F5F6),
                    contentColor = Color(0xFFF4F5F6)
                ) {
                    // The field shows the caller's otherDeviceType. With model null nothing is
                    // written back, so typing has no effect.
                    OutlinedTextField(
                        value = otherDeviceType,
                        enabled = enabled,
                        textStyle = TextStyle(
                            color = colorMirage,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = Roboto.regular,
                            lineHeight = 18.sp
                        ),
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(
                            imeAction = ImeAction.Next
                        ),
                        keyboardActions = KeyboardActions(
                            onNext = {
                                imeiFocus.value.requestFocus()
                            }
                        ),
                        onValueChange = { value ->
                            model?.let {
                                // manualTest is changed in place and then assigned again, so
                                // observers of manualTestLiveData get the same object carrying the
                                // new type. Every edit also resets realNameValidationLiveData to
                                // 0.
                                manualTest.otherDeviceType = value
                                it.manualTestLiveData.value = manualTest
                                it.realNameValidationLiveData.value = 0
                                // The when takes the first matching branch, so order matters. In
                                // each Pair, true goes with the valid or neutral message types and
                                // false with the invalid ones. A non-empty value that fits no
                                // branch leaves the error state as it was.
                                when {
                                    value.isEmpty() -> {
                                        it.otherDeviceTypeErrorMsgLiveData.value = Pair(true, Messaging.Types.DeviceFieldsValidated::class.java.name)
                                    }
                                    // The vendors lookup uses the text exactly as typed, so it is
                                    // case-sensitive. If configModel or the entry is null, the
                                    // comparison is false and this branch and the next are
                                    // skipped.
                                    value.isNotEmpty() && it.configModel?.vendors?.get(value)?.isValidated == false -> {
                                        it.otherDeviceTypeErrorMsgLiveData.value = Pair(false, Messaging.Types.InvalidOtherDeviceType::class.java.name)
                                    }
                                    value.isNotEmpty() && it.configModel?.vendors?.get(value)?.isValidated == true && it.manualTestLiveData.value?.otherDeviceType?.isNotEmpty() == true && it.subStepLiveData.value == CheckinSubSteps.CheckinManualSubStep.OtherDeviceType -> {
                                        it.otherDeviceTypeErrorMsgLiveData.value = Pair(true, Messaging.Types.ValidOtherDeviceType::class.java.name)
                                    }
                                    // If manufacturer is null, contains(null) is not true, so the
                                    // manufacturer counts as unknown. Only this branch marks the
                                    // test valid and advances with hasNext.
                                    value.isNotEmpty() && it.configModel?.vendors?.keys?.contains(manualTest.manufacturer?.uppercase()) != true
                                        && manualTest.otherDeviceType?.equals(BCConstants.NOTHING_OTHER, true) == true -> {
                                        it.manualTestIsValidLiveData.value = true
                                        it.otherDeviceTypeErrorMsgLiveData.value = Pair(true, Messaging.Types.NothingOtherTypeForUnknownManufacturer::class.java.name)
                                        it.hasNext(it.subStepLiveData.value)
                                    }

                                }
                            }
                        },
                        modifier = Modifier
                            .width(262.dp)
                            .height(40.dp)
                            .background(
                                brush = Brush.linearGradient(
                                    colors = listOf(
                                        Color.White.copy(0.83f),
                                        Color.White.copy(0.83f)
                                    )
                                ),
                                shape = RoundedCornerShape(12.dp)
                            )
                            .clip(RoundedCornerShape(12.dp))
                            .borderUI()
                            .onFocusChanged { state ->
                                typeIsFocused.value = state.isFocused
                            }
                            .focusable(true)
                    )
                }
            }
        }
        Column(
            modifier = Modifier
                .padding(start = 59.dp, end = 40.5.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            VerticalDividerUI(70.dp)
        }
        Column(
            modifier = Modifier
                .padding(end = 45.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(MR.strings.checkins_device_manual_imei_sn).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*",
                color = if (imeiIsFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
        Column(
            modifier = Modifier
                .width(242.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFFF4F5F6),
                    contentColor = Color(0xFFF4F5F6)
                ) {
                    OutlinedTextField(
                        value = imei,
                        enabled = enabled,
                        textStyle = TextStyle(
                            color = colorMirage,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = Roboto.regular,
                            lineHeight = 18.sp,
                            letterSpacing = 0.14.sp
                        ),
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Number,
                            capitalization = KeyboardCapitalization.None,
                            autoCorrect = false,
                            imeAction = ImeAction.Next,
                        ),
                        keyboardActions = KeyboardActions(
                            onNext = { model?.closeImeiSnkeyboard() }
                        ),
                        onValueChange = { value ->
                            model?.let {
                                // Letters are stripped only from the stored imeiSn. The checks
                                // below test the raw value, so "12a" is stored as "12" but still
                                // has length 3 here.
                                manualTest.imeiSn = value.removeLettersFromString()
                                it.manualTestLiveData.value = manualTest
                                it.realNameValidationLiveData.value = 0
                                when {
                                    // The empty case must come first. isBlank is also true for "",
                                    // so without this order an empty field would get InvalidImeiSn
                                    // instead of the neutral message.
                                    value.isEmpty() -> {
                                        it.imeiErrorMsgLiveData.value = Pair(true, Messaging.Types.DeviceFieldsValidated::class.java.name)
                                    }
                                    value.isBlank() -> {
                                        it.imeiErrorMsgLiveData.value = Pair(false, Messaging.Types.InvalidImeiSn::class.java.name)
                                    }
                                    // A match with the selected device's IMEI is valid and,
                                    // because || short-circuits, skips the rest. Otherwise `and`
                                    // evaluates every operand, so manualTestValidationsLiveData
                                    // must hold a value or `!!` throws. Example: with
                                    // maxImeiNumbRestriction 16, a 15-character value can pass
                                    // here, but a 16-character one falls through to the next
                                    // branch.
                                    it.checkInModel?.selectedDevice?.currentDevice?.imei?.imeiValue ==
                                    it.manualTestLiveData.value?.imeiSn || (EmptyValidations(value) and manualTest.isBrandRepair.flag and
                                    (value.isNotEmpty() && value.length.toLong() < it.manualTestValidationsLiveData.value?.maxImeiNumbRestriction!!)) -> {
                                        it.imeiErrorMsgLiveData.value = Pair(true, Messaging.Types.ValidImei::class.java.name)
                                    }
                                    // Infix `or` binds tighter than `&&`. This reads as isNotEmpty
                                    // && (!(EmptyValidations and flag) or (isNotBlank && length >=
                                    // max)). `or` evaluates both sides, so the `!!` runs here too.
                                    value.isNotEmpty() && !((EmptyValidations(value) and manualTest.isBrandRepair.flag))
                                            or (value.isNotBlank() && value.length.toLong() >= it.manualTestValidationsLiveData.value?.maxImeiNumbRestriction!!) -> {
                                        it.imeiErrorMsgLiveData.value = Pair(false, Messaging.Types.InvalidImei::class.java.name)
                                    }
                                    !(it.manualTestValidationsLiveData.value!!.isValidated) -> {
                                        it.imeiErrorMsgLiveData.value = Pair(false, Messaging.Types.InvalidImei::class.java.name)
                                    }
                                }
                            }
                        },
                        modifier = Modifier
                            .width(242.dp)
                            .height(40.dp)
                            .background(
                                brush = Brush.linearGradient(
                                    colors = listOf(
                                        Color.White.copy(0.83f),
                                        Color.White.copy(0.83f)
                                    )
                                ),
                                shape = RoundedCornerShape(12.dp)
                            )
                            .clip(RoundedCornerShape(12.dp))
                            .borderUI()
                            .onFocusChanged { state ->
                                imeiIsFocused.value = state.isFocused
                            }
                            .focusable(true)
                    )
                }
            }
        }
    }
}
