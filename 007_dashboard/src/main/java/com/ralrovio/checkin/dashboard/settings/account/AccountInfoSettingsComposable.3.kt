package com.ralrovio.checkin.dashboard.settings.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.dashboard.views.HolidaysComposable

// Holiday hours row: hosts the holidays editor and forwards its edits to the settings model.
@Composable
private fun accountInfoSettingsHolidayRow(model: AccountInfoSettingsComponent.Model, state: State<AccountInfoSettingsComponent.State>) {
    Row(
        modifier = Modifier.padding(start = 103.dp, top = 10.dp, bottom = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Edit mode and holidays are read from the model's state, so the row recomposes when
        // either changes. The editor only reports toggles and edits back to the model, and shows
        // them once the state reflects them.
        HolidaysComposable(
            isEditMode = state.value.isHolidayHoursEditMode,
            editModeState = { model.setHolidayEditMode(it) },
            StoreHolidays = state.value.storeHolidays,
            onHolidaySelected = { model.onSearchHoliday(it) },
            onHolidaySaved = { model.onSaveHoliday(it) },
            onDeleteHoliday = { model.onDeleteHoliday(it) },
        )
    }
}
