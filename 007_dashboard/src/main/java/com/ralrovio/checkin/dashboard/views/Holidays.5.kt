package com.ralrovio.checkin.dashboard.views

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.adcentral.client.model.core.HourMeridianTypes
import com.adcentral.client.model.core.StoreHolidayHour
import com.adcentral.client.model.core.StoreHolidayHoursTypes
import com.adcentral.client.model.core.StoreHolidayTypes
import com.ralrovio.checkin.base.uiControls.HorizontalDivider

/**
 * All selection and add state is local to this composable, and the caller only receives search
 * text, saved hours and deleted ids.
 */
@Composable
private fun HolidaysComposable(
    isEditMode: Boolean,
    setEditMode: (Boolean) -> Unit,
    storeHolidays: List<StoreHolidayHour>,
    onSearch: (String) -> Unit,
    onSave: (StoreHolidayHour) -> Unit,
    onDelete: (Int) -> Unit
) {
    // Each keystroke is forwarded to onSearch, and the filtered storeHolidays come back from the
    // caller.
    val searchText = remember { mutableStateOf("") }
    val id = remember { mutableStateOf<Int?>(null) }
    val editing = remember { mutableStateOf(false) }
    val isAdding = remember { mutableStateOf(false) }

    Column {
        // The search field is hidden while a row is being edited. searchText is remembered, so the
        // earlier query shows again afterwards.
        if(!editing.value) {
            TextField(
                value = searchText.value,
                onValueChange = {
                    searchText.value = it
                    onSearch(it)
                },
                modifier = Modifier.fillMaxWidth(),
            )
        }

        // A null id is passed as 0. onEditRequest stores the requested id and enters edit mode,
        // and every save, delete or cancel clears id, editing and isAdding together.
        holidayRowComposable(
            id = id.value ?: 0,
            hour = StoreHolidayHour(0, 0, StoreHolidayHoursTypes.USUAL, 9, 0, HourMeridianTypes.AM,
                6, 0, HourMeridianTypes.PM, StoreHolidayTypes.FIXED, "", 0, 0),
            isEditMode,
            storeHolidays = storeHolidays,
            onCancel = {
                id.value = null
                editing.value = false
                isAdding.value = false
            },
            onDelete = {
                onDelete(it)
                id.value = null
                editing.value = false
                isAdding.value = false
            },
            onSave = {
                onSave(it)
                id.value = null
                editing.value = false
                isAdding.value = false
            },
            onEditRequest = {
                id.value = it
                editing.value = true
            })
        // This row takes editing from local state rather than isEditMode.
        if(isAdding.value) {
            Column {
                Row( Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 30.dp)){
                    // The divider is inset 30 dp on each side with 16 dp above and below.
                    HorizontalDivider(PaddingValues(top = 16.dp, bottom = 16.dp), thickness = 1.dp)
                }
                // A new holiday starts out as a fixed holiday open 9 AM to 6 PM.
                holidayRowComposable(
                    id = id.value ?: 0,
                    hour = StoreHolidayHour(0, 0, StoreHolidayHoursTypes.USUAL, 9, 0, HourMeridianTypes.AM,
                        6, 0, HourMeridianTypes.PM, StoreHolidayTypes.FIXED, "", 0, 0),
                    editing = editing.value,
                    storeHolidays = storeHolidays,
                    onSave = { openingHrs ->
                        onSave(openingHrs)
                        id.value = null
                        editing.value = false
                        isAdding.value = false
                    },
                    onCancel = {
                        id.value = null
                        editing.value = false
                        isAdding.value = false
                    })
            }
        }
    }
}
