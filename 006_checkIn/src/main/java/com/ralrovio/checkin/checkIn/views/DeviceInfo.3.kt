package com.ralrovio.checkin.checkIn.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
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
import com.ralrovio.checkin.base.uiControls.CardUIHeaderIcon
import com.ralrovio.checkin.base.uiControls.LoadingComposableUI
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.iosdevicetester.ActivationState
import com.ralrovio.iosdevicetester.DeviceStatusInfo
import com.ralrovio.iosdevicetester.TestStatus

import dev.icerock.moko.resources.compose.stringResource

import java.util.Locale

@Composable
fun DeviceStatus(
    deviceStatus: DeviceStatusInfo.IOS,
    status: TestStatus? = TestStatus.SUCCESS
) {
    Column {
        Row {
            Column {
                CardUIHeaderIcon(
                    image = "icons/tachometer.svg"
                )
            }
            Column {
                Row (modifier = Modifier){
                    // Locale.ROOT keeps the uppercase mapping independent of the device locale, so
                    // a Turkish locale, for example, does not turn "i" into a dotted capital.
                    Text(
                        modifier = Modifier.padding(start = 10.dp),
                        text = stringResource(MR.strings.checkins_device_device).uppercase(Locale.ROOT),
                        color = Color(0xFF434343),
                        fontSize = 12.sp,
                        fontFamily = Roboto.regular,
                        fontWeight = FontWeight(500),
                        letterSpacing = 2.sp,
                        lineHeight = 3.sp,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                    )
                }
                Row {
                    Text(
                        modifier = Modifier.padding(start = 10.dp),
                        text = stringResource(MR.strings.checkins_device_status),
                        color = Color(0xFF979797),
                        fontSize = 12.sp,
                        fontFamily = Roboto.regular,
                        fontWeight = FontWeight(500),
                        letterSpacing = (-0.442553).sp,
                        lineHeight = 14.sp,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                    )
                }
            }
        }
        Row (modifier = Modifier.padding(top = 28.dp)){
            // status is nullable. Null, SUCCESS and any other value fall to the else branch and
            // show the device fields; only PROGRESS and ERROR replace them.
            when(status){
                TestStatus.PROGRESS -> {
                    LoadingComposableUI()
                }
                TestStatus.ERROR -> {
                    // fillMaxSize lets the error text centre within all the space the parent row
                    // allows.
                    Row (
                        modifier = Modifier.fillMaxSize().padding(16.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ){
                        Text(text = stringResource(MR.strings.checkins_device_error).uppercase(Locale.ROOT),
                            color= Color.Red,
                            fontSize = 14.sp,
                            fontFamily = Roboto.regular,
                            fontWeight = FontWeight.W400,
                            letterSpacing = 0.4.sp,
                            lineHeight = 8.sp,
                            overflow = TextOverflow.Ellipsis,
                            softWrap = false,
                            maxLines = 1,
                        )
                    }
                }
                else -> {
                    Column {
                        Row(modifier = Modifier.padding(bottom = 10.dp)){
                            // A null deviceMode renders as an empty value, not the "-" used by the
                            // two rows below.
                            VerticalKey( stringResource(MR.strings.checkins_device_mode), deviceStatus.deviceMode?.name?.uppercase(Locale.ROOT) ?: "")
                        }
                        Row(modifier = Modifier.padding(bottom = 10.dp)){
                            // This local status shadows the status parameter only inside this Row;
                            // the outer when has already been evaluated with the parameter. Any
                            // activation state other than ACTIVATED or UNACTIVATED shows "-".
                            val status = when(deviceStatus.activationState){
                                ActivationState.ACTIVATED -> MR.strings.diagnostic_testing_yes.localized()
                                ActivationState.UNACTIVATED -> MR.strings.diagnostic_testing_no.localized()
                                else -> "-"
                            }
                            VerticalKey( stringResource(MR.strings.checkins_device_activated_state),status)
                        }
                        Row {
                            // This is a separate local status, shadowing the parameter in this Row
                            // only. Any dataWipe value other than true or false shows "-".
                            val status = when(deviceStatus.dataWipe){
                                true -> MR.strings.diagnostic_testing_yes.localized()
                                false -> MR.strings.diagnostic_testing_no.localized()
                                else -> "-"
                            }
                            VerticalKey( stringResource(MR.strings.checkins_device_data_wipe),status)}
                    }
                }
            }
        }
    }
}
