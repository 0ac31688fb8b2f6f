package com.ralrovio.checkin.dashboard.settings.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.dashboard.views.StoreDetailsComposable

// Reads the current value of the collected state.
private fun currentState(stateDelegate: State<AccountInfoSettingsComponent.State>): AccountInfoSettingsComponent.State =
    stateDelegate.value

// Row of account details that passes the model's values and callbacks to the store details view.
@Composable
private fun AccountInfoSettingsRow(
    model: AccountInfoSettingsComponent.Model,
    state: State<AccountInfoSettingsComponent.State>
) {
    // Reading the state's value inside this composable means a change to it recomposes this row.
    // The three reads below happen in one composition, so they see the same value.
    Row(
        modifier = Modifier.padding(start = 103.dp, top = 36.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The arguments are positional, so their order must match StoreDetailsComposable's
        // parameter list.
        StoreDetailsComposable(
            currentState(state).isDetailsEditMode,
            currentState(state).allowUpdate,
            currentState(state).storeForm,
            model::onEditModeChange,
            model::onError1,
            model::onError2,
            model::onError3,
            model::onError4,
            model::onError5,
            model::onTextChange,
            model::onStoreChange,
            model::onUpdateStore
        )
    }
}
