/*
 * List screen for a store's customers, used in two modes chosen by feature: the customers module,
 * which also offers CSV import, and the check-in flow, where the chosen customer goes to the
 * listener. It reads the store, repository, navigator and optional pop, notification host and
 * listener from composition locals. A CustomersListScreenModel handles searching, paging and
 * importing, and the screen draws its state. An import runs from the file chooser to
 * model.onImportFile, then to a review popup driven by state.csvRows, and ends with onImport or
 * onCancelImport. The popup is visible exactly while csvRows is not empty.
 */
package com.ralrovio.checkin.customer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.core.Customer
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.CustomersList
import com.ralrovio.checkin.base.LocalPop
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.base.compose.BoxWithScrollBarComposable
import com.ralrovio.checkin.base.compose.FileChooserDialog
import com.ralrovio.checkin.base.compose.PopupUI
import com.ralrovio.checkin.base.push
import com.ralrovio.checkin.base.uiControls.BorderButtonV2
import com.ralrovio.checkin.base.uiControls.LinkText
import com.ralrovio.checkin.base.uiControls.LoadingComposableUI
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.uiControls.TitleText
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.keyvalue.compositionLocalValueOrNull
import com.ralrovio.checkin.server.model.customer.CustomerItemCsv
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * The store's customers. In the check-in flow ([feature] CHECK_INS) choosing one hands it to the
 * ticket through [CustomersList.CustomerListener]; in the customers module it opens the customer.
 */
class CustomersListScreen(val feature: CheckinFeatureTypes) : Screen, CustomersList.CustomerModule {
    override val key = uniqueScreenKey

    @Composable
    override fun Content() {
        val store = LocalStore.currentOrThrow
        val customerRepository = LocalCustomerRepository.current
        val navigator = LocalNavigator.currentOrThrow
        val pop = LocalPop.current
        val notification = customerNotificationHost()
        val listener = compositionLocalValueOrNull(CustomersList.CustomerListener)
        val scope = rememberCoroutineScope()
        // The model is built once per screen and is kept while the screen stays on the navigator.
        val screenModel = rememberScreenModel { CustomersListScreenModel(store, customerRepository) }
        val state by screenModel.state.collectAsState()
        // Whether the file chooser is open is local UI state, not part of the model.
        var choosingFile by remember { mutableStateOf(false) }

        // Runs each time the screen comes back into view (a customer may have been added or edited).
        LaunchedEffect(Unit) {
            // Each time the effect starts, the list reloads with an empty query, which replaces
            // any earlier search in the model.
            screenModel.onSearch("")
            // Notification events are dropped when no notification host is provided.
            screenModel.eventsFlow.onEach {
                when (it) {
                    is CustomersListScreenModel.Events.Notification -> notification?.showNotification(it.title, it.message, it.type)
                }
            }.collect()
        }

        // A customer goes to the listener only outside the customers module and only when a
        // listener is provided. Otherwise the customer is opened for editing, even in the check-in
        // flow.
        val onSelect: (Customer) -> Unit = { customer ->
            if (feature != CheckinFeatureTypes.CUSTOMERS && listener != null) {
                // emit is a suspend call, so it is launched in the composition's scope. That scope
                // is cancelled when this content leaves the composition.
                scope.launch { listener.emit(customer) }
            } else {
                navigator.push(CustomersList.CustomerEdit(customer.id))
            }
        }

        Column(Modifier.fillMaxSize().then(ScreenBackground).padding(horizontal = 53.dp, vertical = 30.dp)) {
            if (pop != null) LinkText(stringResource(MR.strings.back), pop)
            Spacer(Modifier.height(12.dp))
            TitleText(
                if (feature == CheckinFeatureTypes.CUSTOMERS) "Customers"
                else stringResource(MR.strings.checkins_device_selection_select_customer)
            )
            Spacer(Modifier.height(20.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                CustomerSearchUI_v2 { screenModel.onSearch(it) }
                Spacer(Modifier.weight(1f))
                // Import is offered only in the customers module.
                if (feature == CheckinFeatureTypes.CUSTOMERS) {
                    BorderButtonV2(name = "Import CSV", width = 160.dp) { choosingFile = true }
                }
                // state.query is read at click time and passed on, or null when blank, so the
                // new-customer form starts pre-filled by CustomerScreenModel.initialForm.
                ThemeButton(
                    onClick = { navigator.push(CustomersList.CustomerCreate(state.query.ifBlank { null })) },
                    text = stringResource(MR.strings.checkins_device_selection_add_new_customer),
                    width = 240.dp
                )
            }
            // This shows the model's total count, not the number of rows loaded so far.
            Text(
                "${state.totalCustomers} customers",
                fontFamily = Roboto.light, fontSize = 14.sp, color = Color(0xFF777777),
                modifier = Modifier.padding(vertical = 12.dp)
            )
            // The spinner appears only while nothing has been loaded yet. Later searches or page
            // fetches keep the old rows on screen while they load.
            if (state.loading && state.customers.isEmpty()) {
                LoadingComposableUI()
            } else {
                // Paging is triggered through onFetchMoreItems; the model decides whether more
                // pages exist.
                BoxWithScrollBarComposable(
                    items = state.customers,
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    onFetchMoreItems = { screenModel.onFetchMore() }
                ) { _, customer ->
                    Box(Modifier.padding(vertical = 4.dp)) {
                        // List cards are always disabled, so a tap anywhere on a card selects it
                        // and the edit menu never appears. onExpand is unused here.
                        CustomerCardComposable(customer = customer, disabled = true, onSelect = onSelect, onExpand = {})
                    }
                }
            }
        }

        if (choosingFile) {
            // Only a single .csv file can be chosen. The flag is cleared in the callback whatever
            // the result, and a null or empty selection imports nothing.
            FileChooserDialog(listOf("csv"), isMultiMode = false) { files ->
                choosingFile = false
                // Only the path of the first file goes to the model.
                files?.firstOrNull()?.let { screenModel.onImportFile(it.path) }
            }
        }

        // Dismissing the popup cancels the import, the same as the Cancel button.
        PopupUI(
            visible = state.csvRows.isNotEmpty(),
            onDismissRequest = { screenModel.onCancelImport() },
            width = 900.dp,
            height = 600.dp
        ) {
            // The model's functions are passed straight in, so removing a row or importing changes
            // csvRows, and the popup follows.
            CsvImportReview(
                rows = state.csvRows,
                importEnabled = state.importEnabled,
                importing = state.importing,
                onRemove = screenModel::onRemoveCsvRow,
                onCancel = screenModel::onCancelImport,
                onImport = screenModel::onImport
            )
        }
    }
}

/** The rows of an import file with their problems; rows with errors are not imported. */
@Composable
private fun CsvImportReview(
    rows: List<CustomerItemCsv>,
    importEnabled: Boolean,
    importing: Boolean,
    onRemove: (Int) -> Unit,
    onCancel: () -> Unit,
    onImport: () -> Unit,
) {
    Column(Modifier.fillMaxSize().padding(24.dp)) {
        // The header counts rows whose itemValid is true against all rows. For example, "8 / 10"
        // when two rows are not valid.
        SectionTitle("${rows.count { it.itemValid }} / ${rows.size}")
        BoxWithScrollBarComposable(items = rows, modifier = Modifier.fillMaxWidth().weight(1f)) { _, row ->
            Column(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(row.name, Modifier.width(220.dp), fontFamily = Roboto.regular, fontSize = 14.sp)
                    // The cleaned country code is shown after a "+". For example, "+1 5551234567".
                    Text("+${row.countryCode} ${row.phoneNumber}", Modifier.width(180.dp), fontFamily = Roboto.regular, fontSize = 14.sp)
                    Text(row.emailAddress, Modifier.weight(1f), fontFamily = Roboto.regular, fontSize = 14.sp)
                    // Rows are removed by rowId, which stays unique per file row because blank
                    // rows were only skipped, not renumbered.
                    LinkText(stringResource(MR.strings.delete), { onRemove(row.rowId) })
                }
                // The error line appears only for rows with problems, including e-mail clashes
                // added by markDuplicatedEmails.
                if (row.validationErrors.isNotEmpty()) {
                    Text(customerCsvValidationErrorsText(row.validationErrors), fontSize = 11.sp, color = Color(0xFFDB3B3B), fontFamily = Roboto.regular)
                }
            }
        }
        Row(Modifier.fillMaxWidth().padding(top = 16.dp), horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.End)) {
            BorderButtonV2(name = stringResource(MR.strings.cancel), callback = onCancel)
            // Save is disabled while an import runs, so the import cannot be started twice.
            // importEnabled comes from the model.
            ThemeButton(onClick = onImport, text = stringResource(MR.strings.save), enabled = importEnabled && !importing, width = 150.dp)
        }
    }
}
