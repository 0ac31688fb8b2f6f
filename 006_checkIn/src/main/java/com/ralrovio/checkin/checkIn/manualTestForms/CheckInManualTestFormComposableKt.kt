package com.ralrovio.checkin.checkIn.manualTestForms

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
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.VerticalDividerUI
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.checkIn.CheckInTest
import dev.icerock.moko.resources.compose.stringResource

/**
 * Lays out one row with a password label and input, then the asset location label and input.
 */
@Composable
fun checkInManualTestFormPasswordAndLocationComposable(
    password: String,
    location: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    passwordFocus: MutableState<FocusRequester>,
    model: CheckInManualTestFormComponent.Model?
) {
    // Focus flags live here, not in the field content, so each label can turn accent-colored while
    // its field has focus. remember keeps them across recompositions.
    val passwordIsFocused =
        remember { mutableStateOf(false) }
    val locationIsFocused =
        remember { mutableStateOf(false) }

    Row(verticalAlignment = Alignment.CenterVertically) {
        //Password Title
        Column(modifier = Modifier.width(175.dp)) {
            Text(
                text = stringResource(MR.strings.checkins_device_manual_device_password) + "*",
                color = if (passwordIsFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis,
            )
        }
        //Password Value
        Column(
            modifier = Modifier
                .width(262.dp)
                .padding(start = 31.dp),
        ) {
            // Width is applied before padding, so the field gets 262 − 31 = 231dp. The location
            // field also gets 231dp (280.5 − 49.5), so both inputs are the same width.
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = Color(0xFFF4F5F6),
                contentColor = Color(0xFFF4F5F6),
            ) {
                passwordSurfaceContent(password, enabled, passwordFocus, model, manualTest, passwordIsFocused)
            }
        }
        // The divider and the location label and field appear only when enabled. When disabled,
        // the row holds the password part alone, and locationIsFocused is never updated.
        if (enabled) {
            //Divider
            Column(modifier = Modifier.padding(start = 59.dp, end = 40.5.dp)) {
                VerticalDividerUI(height = 70.dp)
            }
            //Location Title
            Column(
                modifier = Modifier
                    .width(114.dp),
            ) {
                // Uppercases the localized text's first character only if it is lowercase. Other
                // characters are left as they are, and an empty string stays empty.
                Text(
                    text = stringResource(MR.strings.checkins_device_manual_asset_location)
                        .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
                    color = if (locationIsFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = Roboto.regular,
                    lineHeight = 18.sp,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            //Location Value
            Column(
                modifier = Modifier
                    .width(280.5.dp)
                    .padding(start = 49.5.dp),
            ) {
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFFF4F5F6),
                    contentColor = Color(0xFFF4F5F6),
                ) {
                    locationSurfaceContent(location, model, manualTest, locationIsFocused)
                }
            }
        }
    }
}
