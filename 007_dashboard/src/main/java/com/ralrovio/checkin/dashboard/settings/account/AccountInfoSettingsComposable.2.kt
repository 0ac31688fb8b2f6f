package com.ralrovio.checkin.dashboard.settings.account

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.dashboard.views.StoreHoursComposable
import com.ralrovio.checkin.server.model.organization.StoreHour

// Store hours section of the account info settings: a padded row hosting
// [StoreHoursComposable], with its hours events forwarded to the settings model.
@Composable
private fun StoreHoursSection(model: AccountInfoSettingsComponent.Model, state: State<AccountInfoSettingsComponent.State>) {
    Row(modifier = Modifier.padding(start = 103.dp, top = 25.dp, bottom = 20.dp)) {
        // Reading state.value here subscribes this composable to the settings state, so any state
        // change recomposes it with the new values.
        val loading = state.value.loadingStoreHours
        val editMode = state.value.isHoursEditMode
        val allowUpdate = state.value.allowUpdateHours
        val storeHours = state.value.storeHours
        // Each callback is remembered per model, so recomposition reuses the same lambda instances
        // and rebuilds them only when a new model arrives. Fresh lambdas on every pass would count
        // as changed parameters and keep StoreHoursComposable from skipping.
        val onEditMode = remember(model) { { editMode: Boolean -> model.setHoursEditMode(editMode) } }
        val onCopyDay = remember(model) { { copyAll: Boolean, indexDay: Int, dataBind: StoreHour -> model.onCopyHourDay(copyAll, indexDay, dataBind) } }
        val onCopyAll = remember(model) { { day: Boolean, data: StoreHour -> model.onCopyHourAll(day, data) } }
        val onChange = remember(model) { { data: StoreHour -> model.onChangeConfig(data) } }
        val onSaveHours = remember(model) { { model.onSaveStoreHours() } }

        StoreHoursComposable(
            loading = loading,
            dataStoreHours = storeHours,
            editMode = editMode,
            allowUpdate = allowUpdate,
            onEditMode = onEditMode,
            onCopyDay = onCopyDay,
            onCopyAll = onCopyAll,
            onChange = onChange,
            onSaveHours = onSaveHours
        )
    }
}
