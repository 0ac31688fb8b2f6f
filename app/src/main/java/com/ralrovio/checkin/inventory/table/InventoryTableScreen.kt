/*
 * Shows the inventory table: it takes the store and inventory repository from composition locals,
 * builds a screen model that survives recomposition, and draws it through
 * InventoryTableComposable. A coroutine started on first composition collects the model's events
 * and shows each as a snackbar notification.
 */
package com.ralrovio.checkin.inventory.table

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.currentOrThrow
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.inventory.InventoryScreen
import com.ralrovio.checkin.inventory.LocalInventoryRepository
import com.ralrovio.checkin.keyvalue.compositionLocalValue
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

class InventoryTableScreen : Screen {
    /**
     * The key is assigned once per instance, so separate instances of this screen get separate
     * keys and screen models.
     */
    override val key: ScreenKey = uniqueScreenKey

    @Composable
    override fun Content() {
        val store = LocalStore.currentOrThrow
        val inventoryRepository = LocalInventoryRepository.current
        val snackbarHostState = compositionLocalValue(InventoryScreen.Notification)
        val screenModel = rememberScreenModel { InventoryTableScreenModel(store, inventoryRepository) }
        // With the Unit key the collector starts once on entering composition and is cancelled on
        // leaving it, not restarted by recomposition.
        LaunchedEffect(Unit) {
            screenModel.eventsFlow
                .onEach {
                    when (it) {
                        is InventoryTableScreenModel.Events.Notification -> {
                            // With no notification host provided, the safe call drops the event.
                            snackbarHostState?.showNotification(it.title, it.message, it.type)
                        }
                        else -> {
                            snackbarHostState?.showNotification("it.titl", "it.message")
                        }
                    }
                }
                .collect()
        }
        InventoryTableComposable(screenModel)
    }
}
