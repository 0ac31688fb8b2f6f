package com.ralrovio.checkin.checkIn.device

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.imageResource
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.server.model.device.DeviceTypes
import dev.icerock.moko.resources.compose.stringResource

// Automatic test header followed by the iPhone and Android phone options.
@Composable
private fun AutomaticTestOptionsContent(
    model: CheckInDeviceSelectionComponent.Model,
) {
    // This and the next Row are emitted with no wrapper, so how they stack depends on the caller's
    // layout. Each reserves 946 by 258 dp before padding.
    Row(
        modifier = Modifier.width(946.dp)
            .height(258.dp)
            .padding(top = 29.dp, end = 24.88.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top
    ) {
        // FillWidth at 35 dp lets the icon's height follow the bitmap's aspect ratio.
        Image(
            bitmap = imageResource("images/automatic.png"),
            contentDescription = "",
            modifier = Modifier.width(35.dp),
            contentScale = ContentScale.FillWidth,
        )

        // A single line with ellipsis cuts long translations off instead of letting them wrap.
        Text(
            text = stringResource(MR.strings.diagnostic_testing_automatic),
            modifier = Modifier.padding(start = 10.dp),
            color = Color(0xFF434343),
            fontSize = 26.34.sp,
            fontWeight = FontWeight.W700,
            fontFamily = Roboto.regular,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            lineHeight = 31.sp
        )
    }
    
    Row(
        modifier = Modifier.width(946.dp)
            .height(258.dp)
            .padding(top = 67.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Each option gets 44 dp of start padding. That sets both the gap from the row's edge and
        // the gap between the two options.
        Column(modifier = Modifier.padding(start = 44.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            DeviceOptionComposable(
                title = "iPhone",
                imageRes = "images/option-iphone.png",
                hoverImageRes = "images/option-iphone-hover.png",
                selected = true
            ) {
                // The click only reports the device type. This composable keeps no selection state
                // of its own.
                model.onSelectFormDevice(DeviceTypes.IPHONE)
            }
        }
        
        Column(modifier = Modifier.padding(start = 44.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            DeviceOptionComposable(
                title = stringResource(MR.strings.android_phone),
                imageRes = "images/option-android.png",
                hoverImageRes = "images/option-android-hover.png",
                selected = true
            ) {
                model.onSelectFormDevice(DeviceTypes.ANDROID)
            }
        }
    }
}
