package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.util.Roboto
import dev.icerock.moko.resources.compose.stringResource
import java.util.Calendar

// Copy section: a "copy" title, an "all" checkbox and one checkbox row per weekday.
@Composable
fun StoreHoursCopyRows(
    onCopyAll: (Boolean) -> Unit,
    onCopy: (Boolean, Int) -> Unit
) {
    // All checkbox state is local and starts unchecked. The caller cannot preset it and only sees
    // changes through the two callbacks. The state survives recomposition but is reset when this
    // composable leaves the composition.
    val checkAll = remember { mutableStateOf(false) }
    val checkMonday = remember { mutableStateOf(false) }
    val checkTuesday = remember { mutableStateOf(false) }
    val checkWednesday = remember { mutableStateOf(false) }
    val checkThursday = remember { mutableStateOf(false) }
    val checkFriday = remember { mutableStateOf(false) }
    val checkSaturday = remember { mutableStateOf(false) }
    val checkSunday = remember { mutableStateOf(false) }

    Row {
        Text(
            text =  stringResource(MR.strings.settings_account_store_copy),
            color = Color(0xFF434343),
            fontSize = 13.sp,
            fontStyle = FontStyle.Normal,
            fontWeight = FontWeight(500),
            fontFamily = Roboto.regular,
            letterSpacing = (-0.16).sp,
            lineHeight = 11.sp,
            overflow = TextOverflow.Ellipsis
        )
    }


    // The 15dp top padding separates the "all" row from the title row above.
    Row (
        modifier = Modifier
            .padding(top = 15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column {
            // Flips "all" from its own state and copies the new value to every day. It then
            // reports once through onCopyAll; onCopy is not called for each day here.
            CheckboxUI  (
                isChecked = checkAll.value,
                size = 24.dp,
                onCheckedChange = {
                    checkAll.value = !checkAll.value
                    checkMonday.value = checkAll.value
                    checkTuesday.value = checkAll.value
                    checkWednesday.value = checkAll.value
                    checkThursday.value = checkAll.value
                    checkFriday.value = checkAll.value
                    checkSaturday.value = checkAll.value
                    checkSunday.value = checkAll.value
                    onCopyAll(checkAll.value)
                }
            )
        }
        Column {
            Text(
                text =  stringResource(MR.strings.settings_account_store_all),
                color = Color(0xFF434343),
                fontSize = 13.sp,
                fontStyle = FontStyle.Normal,
                fontWeight = FontWeight(400),
                fontFamily = Roboto.light,
                letterSpacing = (-0.16).sp,
                lineHeight = 11.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
    }

    // Days are identified by java.util.Calendar constants (SUNDAY = 1, MONDAY = 2 … SATURDAY = 7).
    // Rows are shown Monday first, so the order on screen does not follow the numeric order.
    StoreHoursCopyRow (
      day = Calendar.MONDAY,
        value = checkMonday.value
    ) {
       // The day is flipped first so that onCopy gets the new value. "All" is recomputed after it,
       // so checking the last remaining day ticks "all" without calling onCopyAll.
       checkMonday.value = !checkMonday.value
       onCopy(checkMonday.value, Calendar.MONDAY)
       storeHoursCopyRowsAllIsChecked(
           checkAll = checkAll,
           checkMonday = checkMonday,
           checkTuesday = checkTuesday,
           checkWednesday = checkWednesday,
           checkThursday = checkThursday,
           checkFriday = checkFriday,
           checkSaturday = checkSaturday,
           checkSunday = checkSunday,
       )
    }

    // Same flip, report and recompute order as Monday.
    StoreHoursCopyRow (
        day = Calendar.TUESDAY,
        value = checkTuesday.value
    ) {
        checkTuesday.value = !checkTuesday.value
        onCopy(checkTuesday.value, Calendar.TUESDAY)
        storeHoursCopyRowsAllIsChecked(
            checkAll = checkAll,
            checkMonday = checkMonday,
            checkTuesday = checkTuesday,
            checkWednesday = checkWednesday,
            checkThursday = checkThursday,
            checkFriday = checkFriday,
            checkSaturday = checkSaturday,
            checkSunday = checkSunday,
        )
    }

    StoreHoursCopyRow (
        day = Calendar.WEDNESDAY,
        value = checkWednesday.value
    ) {
        checkWednesday.value = !checkWednesday.value
        onCopy(checkWednesday.value, Calendar.WEDNESDAY)
        storeHoursCopyRowsAllIsChecked(
            checkAll = checkAll,
            checkMonday = checkMonday,
            checkTuesday = checkTuesday,
            checkWednesday = checkWednesday,
            checkThursday = checkThursday,
            checkFriday = checkFriday,
            checkSaturday = checkSaturday,
            checkSunday = checkSunday,
        )
    }

    StoreHoursCopyRow (
        day = Calendar.THURSDAY,
        value = checkThursday.value
    ) {
        checkThursday.value = !checkThursday.value
        onCopy(checkThursday.value, Calendar.THURSDAY)
        storeHoursCopyRowsAllIsChecked(
            checkAll = checkAll,
            checkMonday = checkMonday,
            checkTuesday = checkTuesday,
            checkWednesday = checkWednesday,
            checkThursday = checkThursday,
            checkFriday = checkFriday,
            checkSaturday = checkSaturday,
            checkSunday = checkSunday,
        )
    }

    StoreHoursCopyRow (
        day = Calendar.FRIDAY,
        value = checkFriday.value
    ) {
        checkFriday.value = !checkFriday.value
        onCopy(checkFriday.value, Calendar.FRIDAY)
        storeHoursCopyRowsAllIsChecked(
            checkAll = checkAll,
            checkMonday = checkMonday,
            checkTuesday = checkTuesday,
            checkWednesday = checkWednesday,
            checkThursday = checkThursday,
            checkFriday = checkFriday,
            checkSaturday = checkSaturday,
            checkSunday = checkSunday,
        )
    }
    StoreHoursCopyRow (
        day = Calendar.SATURDAY,
        value = checkSaturday.value
    ) {
        checkSaturday.value = !checkSaturday.value
        onCopy(checkSaturday.value, Calendar.SATURDAY)
        storeHoursCopyRowsAllIsChecked(
            checkAll = checkAll,
            checkMonday = checkMonday,
            checkTuesday = checkTuesday,
            checkWednesday = checkWednesday,
            checkThursday = checkThursday,
            checkFriday = checkFriday,
            checkSaturday = checkSaturday,
            checkSunday = checkSunday,
        )
    }
    StoreHoursCopyRow (
        day = Calendar.SUNDAY,
        value = checkSunday.value
    ) {
        // Sunday is listed last but has the lowest Calendar value, 1.
        checkSunday.value = !checkSunday.value
        onCopy(checkSunday.value, Calendar.SUNDAY)
        storeHoursCopyRowsAllIsChecked(
            checkAll = checkAll,
            checkMonday = checkMonday,
            checkTuesday = checkTuesday,
            checkWednesday = checkWednesday,
            checkThursday = checkThursday,
            checkFriday = checkFriday,
            checkSaturday = checkSaturday,
            checkSunday = checkSunday,
        )
    }

}

/**
 * Derives "all" from the seven days. It is true only when every day is checked, so clearing any
 * day clears it. It changes only the checkbox and never calls onCopyAll.
 */
private fun storeHoursCopyRowsAllIsChecked(
    checkAll: MutableState<Boolean>,
    checkMonday: MutableState<Boolean>,
    checkTuesday: MutableState<Boolean>,
    checkWednesday: MutableState<Boolean>,
    checkThursday: MutableState<Boolean>,
    checkFriday: MutableState<Boolean>,
    checkSaturday: MutableState<Boolean>,
    checkSunday: MutableState<Boolean>,
) {
    checkAll.value = checkMonday.value
            && checkTuesday.value
            && checkWednesday.value
            && checkThursday.value
            && checkFriday.value
            && checkSaturday.value
            && checkSunday.value
}
