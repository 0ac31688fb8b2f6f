/*
 * Builds the diagnostics component for a signed-in store as the dashboard host would, and gives
 * tests ways to wait on its screens, children, table state and outputs. The component is built
 * inside onUi with a resumed lifecycle, and each output it emits through its dependencies is
 * appended to outputs, which awaitOutput later scans. table() chains three waits: first the Table
 * screen, then its DiagnosticTableComponent, then the end of that table's first load. The
 * top-level helpers draw the table off-screen and read or create batches directly through the
 * diagnostic repository, without going through the UI.
 */
package com.ralrovio.checkin.diagnostic

import com.ralrovio.checkin.onUi
import androidx.compose.ui.ImageComposeScene
import com.ralrovio.checkin.useAppResources
import com.ralrovio.checkin.diagnostic.table.DiagnosticTableComposable
import com.ralrovio.checkin.find
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.lifecycle.resume
import com.ralrovio.checkin.SignedInStore
import com.ralrovio.checkin.awaitValue
import com.ralrovio.checkin.diagnostic.table.DiagnosticTableComponent
import com.ralrovio.checkin.server.model.device.DateFilter
import com.ralrovio.checkin.server.model.device.SearchFilters
import com.ralrovio.checkin.server.model.diagnostic.BatchCreateRequest
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatch
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchResult
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchesResult
import kotlin.time.Duration.Companion.days
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import java.util.concurrent.CopyOnWriteArrayList

/** The diagnostics module built as the dashboard builds it for [signedIn] (the host's outputs recorded). */
class DiagnosticFlow(val signedIn: SignedInStore) {
    /**
     * Every repository and presentation handed to the component below comes from this one deps
     * object, so the component and the test helpers see the same data.
     */
    val deps = signedIn.deps
    /**
     * Iteration works on a snapshot, so awaitOutput can filter this list while new outputs are
     * being appended.
     */
    val outputs = CopyOnWriteArrayList<DiagnosticComponent.Output>()
    val root: DiagnosticComponent = onUi {
        val lifecycle = LifecycleRegistry()
        DiagnosticComponent(
            user = signedIn.user, organization = signedIn.organization, store = signedIn.store,
            context = DefaultComponentContext(lifecycle),
            dependencies = object : DiagnosticComponent.Dependencies {
                // Recording instead of acting: the test decides what an Error or other output
                // means by reading outputs.
                override val output: (DiagnosticComponent.Output) -> Unit = { outputs += it }
                override val vendorRepository = deps.vendorRepository
                override val diagnosticRepository = deps.diagnosticRepository
                override val deviceDataRepository = deps.deviceDataRepository
                override val deviceDataPresentation = deps.deviceDataPresentation
                override val androidDeviceDataRepository = deps.androidDataRepository
                override val androidDeviceDataPresentation = deps.androidDataPresentation
                override val organizationRepository = deps.organizationRepository
                override val utilRepository = deps.utilRepository
                override val customerRepository = deps.customerRepository
                override val checkInRepository = deps.checkInRepository
            },
        ).also { lifecycle.resume() }
    }

    /** The active screen once it is a [T]. */
    inline fun <reified T : DiagnosticComponent.Screen> awaitScreen(): T =
        awaitValue({ root.model.child.value.active.configuration }) { it is T } as T

    /** The component behind the active screen (its content closes over it), once [T]'s screen is active. */
    inline fun <reified T : Any> child(): T = awaitValue({ find(root.model.child.value.active.instance, T::class.java, 3) }) { it != null }!!

    /** The batch table once its first load is in. */
    fun table(): DiagnosticTableComponent.Model {
        awaitScreen<DiagnosticComponent.Screen.Table>()
        // The predicate passes once loading has ended, or when the table allows no further fetch,
        // which also covers a store with nothing left to page.
        return child<DiagnosticTableComponent>().model.also { table -> awaitValue<DiagnosticTableComponent.State>({ table.state.value }) { !it.loading || !it.allowFetchMoreData } }
    }

    /**
     * Returns the latest T recorded so far; an output of that type recorded earlier satisfies it
     * at once, so callers that need a new one compare outputs.size before and after.
     */
    inline fun <reified T : DiagnosticComponent.Output> awaitOutput(): T =
        awaitValue({ outputs.filterIsInstance<T>().lastOrNull() }) { it != null }!!

}

/** The batch table's own composable drawn off-screen, as wide as the window leaves it beside the navbar. */
fun DiagnosticTableComponent.Model.scene(): ImageComposeScene = onUi {
    useAppResources()
    // The scene stays open until the caller closes it, and the tests close it inside onUi.
    ImageComposeScene(1210, 900) { DiagnosticTableComposable() }
}

/** The store's batches as stored, newest first. */
fun SignedInStore.batches(): List<DeviceBatch> = runBlocking {
    // The window runs from a fixed early instant to a day past now, so a batch created moments ago
    // still falls inside it; a result other than Success fails the cast with ClassCastException.
    val all = DateFilter(SearchFilters.ALL_TIME, Instant.parse("2020-01-01T00:00:00Z"), Clock.System.now() + 1.days)
    (deps.diagnosticRepository.getBatches("", all, emptySet(), store.id, 100, 0) as DeviceBatchesResult.Success).deviceBatches
}

/** Set-up: a batch created through the repository, as the form sends it. */
fun SignedInStore.seedBatch(poNumber: String, statusId: Int = 0, vendorId: Int = 0, devices: Int = 2): DeviceBatch = runBlocking {
    // The description is empty and the second date is null, as the form sends them; with the
    // defaults, statusId and vendorId are 0 and the batch holds 2 devices.
    val request = BatchCreateRequest(store.id, vendorId, poNumber, "", devices, Clock.System.now(), null, statusId)
    (deps.diagnosticRepository.createBatch(request) as DeviceBatchResult.Success).deviceBatch
}

