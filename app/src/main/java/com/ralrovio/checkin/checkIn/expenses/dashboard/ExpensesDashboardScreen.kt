/*
 * Shows the expenses dashboard as a Voyager screen. It reads the store, user, repositories,
 * store-update callback and notification host from composition locals, then builds a dashboard
 * screen model once. A launched effect collects the model's events while the screen is composed.
 * Notification events become snackbar messages, and store updates go to the update callback.
 */
package com.ralrovio.checkin.checkIn.expenses.dashboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.currentOrThrow
import com.ralrovio.checkin.base.LocalOrganizationRepository as localOrganizationRepository
import com.ralrovio.checkin.base.LocalStore as localStore
import com.ralrovio.checkin.base.LocalUpdateStore as localUpdateStore
import com.ralrovio.checkin.base.LocalUser as localUser
import com.ralrovio.checkin.base.uiControls.NotificationHostState
import com.ralrovio.checkin.checkIn.expenses.ExpensesScreen
import com.ralrovio.checkin.checkIn.LocalCheckInRepository as localCheckInRepository
import com.ralrovio.checkin.keyvalue.compositionLocalValue
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

class ExpensesDashboardScreen : Screen {
    /**
     * The key is assigned once per instance, so each new ExpensesDashboardScreen gets its own
     * remembered screen model.
     */
    override val key = uniqueScreenKey

    @Composable
    override fun Content() {
        val store = localStore.currentOrThrow
        val user = localUser.currentOrThrow
        val checkIn = localCheckInRepository.current
        val organization = localOrganizationRepository.current
        val updateStore = localUpdateStore.currentOrThrow
        // May be null; then notification events are ignored because of the safe call below.
        val snackbarHostState = compositionLocalValue<NotificationHostState>(ExpensesScreen.Notification)
        // The factory runs only on first composition for this key; later recompositions reuse the
        // model even if the locals change.
        val screenModel = rememberScreenModel {
            ExpensesDashboardScreenModel(
                user = user,
                store = store,
                checkinRepository = checkIn,
                organizationRepository = organization
            )
        }
        // The Unit key starts collection once and cancels it when Content leaves composition.
        LaunchedEffect(Unit) {
            screenModel.eventsFlow.onEach { event ->
                when (event) {
                    is ExpensesDashboardScreenModel.Events.Notification
                    -> snackbarHostState?.showNotification(event.title,
                                                           event.message,
                                                           event.type)

                    is ExpensesDashboardScreenModel.Events.OnUpdateStore -> {
                        // Hands the new store upward so the provider of the store local can
                        // replace it.
                        updateStore(event.store)
                    }
                }
            }.collect()
        }
        ExpensesDashboard(screenModel = screenModel)
    }
}
