/*
 * Lists the leads of one LeadsView and drives LeadsListScreenModel from the UI. Content starts the
 * model, forwards its notifications and calls onRefresh whenever a lead-received push message
 * arrives. A filter bar feeds search text, date range, statuses and, for the manager view only,
 * stores into the model. Below it, a header row and one clickable row per lead share the same
 * column weights. The list asks the model for more rows through onFetchMore, and a click pushes
 * LeadDetailScreen with the same view. The colors and background at the end are shared with the
 * module's other screens.
 */
package com.ralrovio.leads

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.adcentral.client.model.checkin.Lead
import com.adcentral.client.model.leads.LeadStatuses
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.LocalPusherRepository
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.base.compose.BoxWithScrollBarComposable
import com.ralrovio.checkin.base.uiControls.DateFilterDropDown
import com.ralrovio.checkin.base.uiControls.ItemsFilterDropDown
import com.ralrovio.checkin.base.uiControls.LoadingComposableUI
import com.ralrovio.checkin.base.uiControls.SearchBarComposable
import com.ralrovio.checkin.base.uiControls.TitleText
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.base.util.formatPhoneNumber
import com.ralrovio.checkin.model.DdlItem
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.checkin.model.leads.getTranslation
import com.ralrovio.checkin.server.model.device.SearchFilters
import com.ralrovio.checkin.server.model.push.StorePushMessage
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.onEach

/** The [view]'s leads; a lead opens its [LeadDetailScreen]. */
class LeadsListScreen(val view: LeadsView) : Screen {
    /**
     * Each instance gets a fresh key, so every pushed list screen owns its own screen model.
     */
    override val key = uniqueScreenKey

    @Composable
    override fun Content() {
        val store = LocalStore.currentOrThrow
        val leadsRepository = LocalLeadsRepository.current
        val pusherRepository = LocalPusherRepository.current
        val navigator = LocalNavigator.currentOrThrow
        val notification = LocalLeadsNotification.current
        // The model is created only once per screen key, with the view, store and repository of
        // the first composition.
        val screenModel = rememberScreenModel { LeadsListScreenModel(view, store, leadsRepository) }
        val state by screenModel.state.collectAsState()

        // onStart runs first because the collection below does not return while the screen stays.
        // Events are dropped when no notification host is provided.
        LaunchedEffect(Unit) {
            screenModel.onStart()
            screenModel.eventsFlow.onEach {
                when (it) {
                    is LeadsListScreenModel.Events.Notification -> notification?.showNotification(it.title, it.message, it.type)
                }
            }.collect()
        }
        // A new lead for this store shows up without leaving the screen.
        LaunchedEffect(Unit) {
            // Only LeadReceived messages pass the filter, each one calls onRefresh, and collection
            // stops when the screen leaves composition.
            pusherRepository.pusherEvents.filterIsInstance<StorePushMessage.LeadPushMessage.LeadReceived>()
                .collect { screenModel.onRefresh() }
        }

        Column(Modifier.fillMaxSize().then(ScreenBackground).padding(horizontal = 53.dp, vertical = 30.dp)) {
            TitleText(view.title())
            Spacer(Modifier.height(20.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // Every change of the search text is handed to onSearch.
                SearchBarComposable(width = 320.dp, placeholder = "Search leads", onChange = screenModel::onSearch)
                // The five options pair SearchFilters values with localized labels, and the chosen
                // item goes to onDateFilter.
                DateFilterDropDown(
                    itemSelected = state.dateFilter,
                    errorMessage = "",
                    customFilters = listOf(
                        StringItem(SearchFilters.LAST_SEVEN_DAYS.value, stringResource(MR.strings.filter_last_seven_days)),
                        StringItem(SearchFilters.LAST_THIRTY_DAYS.value, stringResource(MR.strings.filter_last_thirty_days)),
                        StringItem(SearchFilters.LAST_NINETY_DAYS.value, stringResource(MR.strings.filter_last_ninety_days)),
                        StringItem(SearchFilters.ALL_TIME.value, stringResource(MR.strings.filter_date_any_time)),
                        StringItem(SearchFilters.DATE_RANGE.value, stringResource(MR.strings.filter_date_custom)),
                    ),
                    onClick = screenModel::onDateFilter
                )
                // The options are rebuilt on each composition from all LeadStatuses entries, and a
                // status shows as selected when its id is in state.statuses.
                val statuses = LeadStatuses.entries.map { DdlItem(it, it.getTranslation()) }
                ItemsFilterDropDown(
                    selectedItems = statuses.filter { it.id in state.statuses },
                    caption = stringResource(MR.strings.status),
                    allCaption = stringResource(MR.strings.settings_account_store_all),
                    width = 180.dp,
                    items = statuses,
                    onClick = { items -> screenModel.onStatuses(items.map { it.id }) }
                )
                // Only the manager view filters by store, with options taken from
                // state.leadStores.
                if (view == LeadsView.MANAGER) {
                    val stores = state.leadStores.map { DdlItem(it.id, it.name) }
                    ItemsFilterDropDown(
                        selectedItems = stores.filter { it.id in state.selectedStores },
                        caption = "Stores",
                        allCaption = stringResource(MR.strings.settings_account_store_all),
                        items = stores,
                        onClick = { items -> screenModel.onLeadStores(items.map { it.id }) }
                    )
                }
            }
            Spacer(Modifier.height(20.dp))
            // These weights match LeadCells (0.5, 2, 1.5, 2, 1.5, 2, summing to 9.5), so columns
            // line up. For example, the # column gets 0.5 / 9.5 of the row width.
            LeadRow(header = true) {
                Cell("#", 0.5f, header = true)
                Cell(stringResource(MR.strings.customer), 2f, header = true)
                Cell("Phone", 1.5f, header = true)
                Cell("E-mail", 2f, header = true)
                Cell(stringResource(MR.strings.checkins_device_manual_device_brand), 1.5f, header = true)
                Cell("Repair store", 2f, header = true)
            }
            when {
                // The spinner shows only when there is nothing else to show. A reload with leads
                // already present keeps the old rows on screen.
                state.loading && state.leads.isEmpty() -> LoadingComposableUI()
                // This message shows once loading has finished with no leads.
                state.leads.isEmpty() -> Text("No leads found", Modifier.padding(16.dp), fontFamily = Roboto.light, fontSize = 15.sp, color = Grey)
                else -> BoxWithScrollBarComposable(
                    items = state.leads,
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    onFetchMoreItems = { screenModel.onFetchMore() }
                ) { _, lead ->
                    LeadRow(onClick = { navigator.push(LeadDetailScreen(lead.id, view)) }) { LeadCells(lead) }
                }
            }
        }
    }
}

@Composable
private fun RowScope.LeadCells(lead: Lead) {
    // A missing customer, brand or repair store leaves its cell empty instead of failing.
    val customer = lead.customer
    Cell(lead.id.toString(), 0.5f)
    Cell(customer?.name.orEmpty(), 2f)
    Cell(customer?.let { it.phoneCode.formatPhoneNumber(it.phoneNumber) }.orEmpty(), 1.5f)
    Cell(customer?.email.orEmpty(), 2f)
    Cell(lead.brand?.name.orEmpty(), 1.5f)
    Cell(lead.repairStore?.name.orEmpty(), 2f)
}

/** A row of the lead table; the header is not clickable. */
@Composable
private fun LeadRow(header: Boolean = false, onClick: () -> Unit = {}, content: @Composable RowScope.() -> Unit) {
    // The header gets no border, a transparent color and no click handler. Every other row is
    // white, bordered and opens its lead.
    Surface(
        modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp).let { if (header) it else it.clickable(onClick = onClick) },
        shape = RoundedCornerShape(8.dp),
        border = if (header) null else BorderStroke(1.dp, Color(0xFFE0E0E0)),
        color = if (header) Color.Transparent else Color.White
    ) {
        Row(Modifier.padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically, content = content)
    }
}

@Composable
private fun RowScope.Cell(text: String, weight: Float, header: Boolean = false) {
    // Each cell takes its weight's share of the row and is cut to one line with an ellipsis.
    Text(
        text, Modifier.weight(weight).padding(end = 8.dp), maxLines = 1, overflow = TextOverflow.Ellipsis,
        fontFamily = if (header) Roboto.medium else Roboto.regular, fontSize = 14.sp, color = if (header) Grey else Ink
    )
}

/**
 * The when covers every entry with no else, so a new LeadsView entry will not compile until it
 * gets a title here.
 */
private fun LeadsView.title() = when (this) {
    LeadsView.BOOST_STORE -> "Referred leads"
    LeadsView.REPAIR_STORE -> "Leads"
    LeadsView.MANAGER -> "Leads of the organization"
}

/**
 * These are internal so LeadDetailScreen uses the same text colors.
 */
internal val Ink = Color(0xFF434343)
internal val Grey = Color(0xFF777777)

/** Light background of the module's screens. */
internal val ScreenBackground = Modifier.background(Color(0xFFF7F8FC))
