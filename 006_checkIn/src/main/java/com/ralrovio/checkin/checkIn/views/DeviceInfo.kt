package com.ralrovio.checkin.checkIn.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Alignment.Companion.CenterVertically
import androidx.compose.ui.Alignment.Companion.Top
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.FontWeight.Companion.W500
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.formatLong
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.iosdevicetester.DeviceBasicInfo
import com.ralrovio.iosdevicetester.DeviceCapabilitiesInfo
import com.ralrovio.iosdevicetester.DeviceStatusInfo
import com.ralrovio.iosdevicetester.TestStatus
import com.ralrovio.iosdevicetester.TestStatus.SUCCESS
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.datetime.Instant

/**
 * The header shows the device name and last-update time. Below it, status sits in a fixed left
 * column and details in the right. status defaults to SUCCESS when not given. onClick is only
 * passed on to DeviceInfoRightSide and may be null.
 */
@Composable
fun DeviceInfo(
    date: Instant?,
    deviceInfo: DeviceBasicInfo.IOS,
    deviceStatus: DeviceStatusInfo.IOS,
    capabilitiesInfo: DeviceCapabilitiesInfo.IOS,
    status: TestStatus? = SUCCESS,
    onClick: ((String, String) -> Unit)? = null,
) = Column(
    modifier = Modifier.padding(
        top = 25.dp,
        end = 24.dp,
    ).fillMaxSize()
        .background(color = Color.White)
) {
    Row (
        verticalAlignment = CenterVertically,
        horizontalArrangement = Arrangement.Center,
        modifier = Modifier.fillMaxWidth().padding(start = 40.dp)
    ) {
        Column {
            Row(
                verticalAlignment = Top,
            ) {
                // A null device name shows "-". The fixed 336dp width and single-line ellipsis
                // keep a long name from pushing the last-update column off the row.
                Text(
                    text = deviceInfo.deviceName?:"-",
                    fontSize = 18.sp,
                    fontWeight = W500,
                    fontFamily = Roboto.regular,
                    color = Color(0xFF434343),
                    letterSpacing = 1.28.sp,
                    lineHeight = 16.sp,
                    maxLines = 1,
                    softWrap = false,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.width(336.dp),
                )
            }
            Row(
                verticalAlignment = Top,
            ) {
                Text(
                    text = stringResource(MR.strings.checkins_device_info_title),
                    fontSize = 13.sp,
                    fontWeight = FontWeight(400),
                    fontFamily = Roboto.light,
                    color = Color(0xFF989898),
                    lineHeight = 12.sp,
                    maxLines = 1,
                    softWrap = false,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // End alignment keeps the label and the date right-aligned with each other.
        Column (horizontalAlignment = Alignment.End){
            Row(
                verticalAlignment = Top,
            ) {
                // The colon is added here, after the localized text, rather than coming from the
                // string resource.
                Text(
                    text = stringResource(MR.strings.checkins_device_last_update)+":",
                    fontSize = 13.sp,
                    fontWeight = FontWeight(400),
                    fontFamily = Roboto.light,
                    color = Color(0xFF979797),
                    lineHeight = 15.sp,
                    letterSpacing = (-0.16).sp,
                    maxLines = 1,
                    softWrap = false,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Row(
                verticalAlignment = Top,
            ) {
                // A null date renders an empty string, so the "last update" label still shows with
                // nothing under it.
                Text(
                    text = date?.formatLong() ?: "",
                    fontSize = 13.sp,
                    fontWeight = FontWeight(400),
                    fontFamily = Roboto.light,
                    color = Color(0xFF979797),
                    lineHeight = 15.sp,
                    letterSpacing = (-0.16).sp,
                    maxLines = 1,
                    softWrap = false,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
    Row(
        modifier = Modifier.fillMaxSize()
    ) {
        // The left column is fixed at 160dp. The right column takes whatever width is left after
        // its 10dp start padding.
        Column (modifier = Modifier.width(160.dp)){
            DeviceInfoLeftSide(deviceStatus, status)
        }
        Column(modifier = Modifier.padding(start = 10.dp, top = 20.dp)) {
            DeviceInfoRightSide(deviceInfo,deviceStatus, capabilitiesInfo, status, onClick)
        }
    }
}
