package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.ManualFormCustomTextArea
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.checkIn.CheckInTest
import dev.icerock.moko.resources.compose.stringResource

@Composable
internal fun checkInManualTestFormDeviceIssuesListComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    issuesFocus: MutableState<FocusRequester>,
    model: CheckInManualTestFormComponent.Model?
) {
    // Remembered across recompositions. It is set from the text area's focus callback and colours
    // the label.
    val isIssuesFocused = remember { mutableStateOf(false) }
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier){
        Column(
            modifier = Modifier
                .width(175.dp)
        ) {
            // The label turns the accent colour while the text area has focus.
            Text(
                text = stringResource(MR.strings.checkins_device_manual_issues_found).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } +"*",
                color = if(isIssuesFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
        // The row is 175 + 756 = 931dp wide. The 31dp start padding falls inside this column, so
        // the text area itself gets 725dp.
        Column(
            modifier = Modifier
                .width(756.dp)
                .padding(start = 31.dp)
        ) {
            // hasCheckInScreen gets the inverse of enabled. Focus and text callbacks go through
            // the helper functions, and a null model is passed on unchanged.
            ManualFormCustomTextArea(
                value = value,
                placeholder = stringResource(MR.strings.checkins_device_manual_list_all_issues).replaceFirstChar {
                    // Only a lowercase first letter is titlecased, and an empty string stays
                    // empty.
                    if (it.isLowerCase()) it.titlecase() else it.toString()
                },
                hasCheckInScreen = !enabled,
                focusRequester = {
                    focusIssuesRequester(issuesFocus, it)
                },
                onFocusChange = {
                    updateIssuesFocus(isIssuesFocused, it)
                },
                onTextChange = {
                    updateIssuesText(model, manualTest, it)
                }
            )
        }
    }
}
