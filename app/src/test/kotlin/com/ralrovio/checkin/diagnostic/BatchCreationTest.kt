/*
 * Covers the diagnostic batch flow of a store signed in with an active gate and 5 credits. form()
 * opens the Add diagnostic form from the batch table, and enter fills it with a batch bought two
 * days ago. The tests create a vendor and a batch, and check that the same PO number for the same
 * vendor is refused regardless of case. They also edit a batch and its vendor from the testing
 * screen, check that a failed server call shows as an Error output, and type into the vendor name
 * field through a rendered scene, key by key.
 */
package com.ralrovio.checkin.diagnostic

import com.ralrovio.checkin.onUi
import com.ralrovio.checkin.StandInBackend
import com.ralrovio.checkin.awaitValue
import com.ralrovio.checkin.diagnostic.DiagnosticComponent.Screen
import com.ralrovio.checkin.diagnostic.batch.DiagnosticBatchInformationComponent
import com.ralrovio.checkin.diagnostic.testing.TestingBatchComponent
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.diagnostic.DiagnosticTab
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatch
import com.ralrovio.checkin.server.model.vendor.Vendor
import com.ralrovio.checkin.server.model.vendor.VendorCreateRequest
import com.ralrovio.checkin.server.model.vendor.VendorResult
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlinx.datetime.Clock
import kotlin.time.Duration.Companion.days
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.semantics.SemanticsActions
import com.ralrovio.checkin.await
import com.ralrovio.checkin.shown
import com.ralrovio.checkin.diagnostic.batch.DiagnosticBatchInformationComposable
import com.ralrovio.checkin.useAppResources
import java.awt.event.KeyEvent

/** Creating a batch: vendor, PO number (no duplicate per vendor), dates. */
class BatchCreationTest {
    /**
     * Created with each test instance, so each test starts from its own signed-in store.
     */
    private val signedIn = StandInBackend.signedInStore(gates = """{"active":true,"credits":5}""")

    /** The "Add diagnostic" form opened from the table. */
    private fun DiagnosticFlow.form(): DiagnosticBatchInformationComponent.Model {
        val table = table()
        onUi { table.onAddDiagnostic() }
        awaitScreen<Screen.Information>()
        // The form's component is looked up only after the Information screen is active.
        return child<DiagnosticBatchInformationComponent>().model
    }

    private fun DiagnosticBatchInformationComponent.Model.enter(poNumber: String) = onUi {
        // Builds a new DeviceBatch on each call, so any arrival date set earlier is dropped.
        onBatchUpdate(DeviceBatch(poNumber = poNumber, trackingNumber = "TRK-1", purchasedNumber = 3, purchaseDate = Clock.System.now() - 2.days))
    }

    @Test
    fun createsABatchWithANewVendorAndRefusesTheSamePoNumberAgain() {
        val flow = DiagnosticFlow(signedIn)
        val form = flow.form()
        onUi {
            form.onChangeVendor()
            form.onVendorUpdate(Vendor(name = "Acme Phones", mobilePhoneCode = "1", mobilePhoneNumber = "5551234567", contactName = "Bo", email = "bo@acme.test"))
            form.onSaveVendor()
        }
        // A positive id shows the vendor was saved on the server.
        val vendorId = awaitValue({ form.state.value.vendorId }) { it > 0 }
        form.enter("PO-100")
        onUi { form.onBatchUpdate(form.state.value.deviceBatch.copy(arrivalDate = Clock.System.now() - 3.days)) } // arrives before it was bought
        // An arrival three days ago against a purchase two days ago must disable saving.
        assertFalse(form.state.value.enableSaveBatch)
        // Entering the batch again drops the bad arrival date and enables saving.
        form.enter("PO-100")
        onUi { form.onSaveBatch() }
        val testing = flow.awaitScreen<Screen.Testing>()
        val batch = signedIn.batches().single()
        // The Testing screen opens on the newly created batch and shows the vendor's name and the
        // count of 3.
        assertEquals(listOf(testing.batchId, "PO-100", "Acme Phones", "3"), listOf(batch.id, batch.poNumber, batch.vendorName, "${batch.purchasedNumber}"))
        assertEquals(vendorId, batch.vendorId)

        val again = DiagnosticFlow(signedIn).form()
        // A partial, lower-case search must still find the vendor.
        onUi { again.onVendorValueChange("acm") }
        val found = awaitValue({ again.state.value.vendors }) { it.isNotEmpty() }.single()
        onUi { again.onSelectVendor(found) }
        // "po-100" differs from the stored "PO-100" only in case, and must still be refused as a
        // duplicate.
        again.enter("po-100")
        onUi { again.onSaveBatch() }
        awaitValue({ again.state.value.poNumberIsValid }) { it == ErrorStatus.FAIL }
        // The refused save must not create a second batch.
        assertEquals(1, signedIn.batches().size)
    }

    @Test
    fun editsTheBatchInformationFromTheTestingScreen() {
        val vendor = runBlocking { signedIn.deps.vendorRepository.create(VendorCreateRequest(signedIn.store.id, "Acme Phones", "1", "5551234567", "Bo", "bo@acme.test")) as VendorResult.Success }.vendor
        // The batch is seeded for a vendor made through the repository, so the screen starts from
        // an existing batch.
        val batch = signedIn.seedBatch("PO-200", vendorId = vendor.id)
        val flow = DiagnosticFlow(signedIn)
        val table = flow.table()
        onUi { table.onOpenBatch(batch.id) }
        flow.awaitScreen<Screen.Testing>()
        val testing = flow.child<TestingBatchComponent>().model
        // Waits for the batch to load before switching tabs; the tab's form is filled from it.
        awaitValue({ testing.state.value.batch.id }) { it == batch.id }
        onUi { testing.changeDiagnosticTab(DiagnosticTab.BATCH_INFORMATION) }
        // The batch's vendor is fetched after the batch; the save's duplicate check needs its id.
        val loaded = awaitValue({ testing.state.value }) { it.batchInformation.id == batch.id && it.vendorId == vendor.id }.batchInformation
        onUi { testing.onBatchUpdate(loaded.copy(arrivalDate = loaded.purchaseDate!! - 1.days)) } // arrives before it was bought
        assertFalse(testing.state.value.enableUpdateInfo)
        // Each edit starts from loaded, so only one field is invalid at a time.
        onUi { testing.onBatchUpdate(loaded.copy(poNumber = "")) } // the create form's rule: a PO number and devices
        assertFalse(testing.state.value.enableUpdateInfo)
        onUi { testing.onBatchUpdate(loaded.copy(purchasedNumber = 0)) }
        assertFalse(testing.state.value.enableUpdateInfo)
        // A valid change that keeps the batch's own PO number must not be refused as a duplicate
        // of itself.
        onUi { testing.onBatchUpdate(loaded.copy(trackingNumber = "TRK-8")) } // the batch keeps its own PO number
        onUi { testing.onUpdateBatchInfo() }
        awaitValue({ testing.state.value.batch.trackingNumber }) { it == "TRK-8" } // the save's answer, which also rewrites the form
        assertEquals("TRK-8", signedIn.batches().single().trackingNumber)
        onUi { testing.onBatchUpdate(loaded.copy(poNumber = "PO-201", trackingNumber = "TRK-9", purchasedNumber = 5)) }
        onUi { testing.onUpdateBatchInfo() }
        // Waits on the server copy, since the save completes asynchronously.
        val saved = awaitValue({ signedIn.batches().single() }) { it.poNumber == "PO-201" }
        assertEquals(listOf("TRK-9", "5"), listOf(saved.trackingNumber, "${saved.purchasedNumber}"))
        awaitValue({ testing.state.value.batch }) { it.poNumber == "PO-201" && it.purchasedNumber == 5 } // the header

        // Opens the vendor form with the batch's vendor already filled in.
        onUi { testing.setVendorFormState(true) } // the batch's vendor, edited
        onUi { testing.onVendorUpdate(testing.state.value.vendor.copy(contactName = "Al")) }
        onUi { testing.onUpdateBatchInfo() }
        // The new contact name is saved, and the vendor's name stays unchanged.
        awaitValue({ runBlocking { (signedIn.deps.vendorRepository.get(vendor.id) as VendorResult.Success).vendor } }) { it.contactName == "Al" && it.name == "Acme Phones" }
        awaitValue({ testing.state.value.showVendorForm }) { !it }
        onUi { testing.setVendorFormState(true) } // again in the same visit: the vendor as stored
        // Reopening shows the saved contact, so the next edit builds on it rather than on the
        // vendor as first loaded.
        assertEquals("Al", testing.state.value.vendor.contactName)
        onUi { testing.onVendorUpdate(testing.state.value.vendor.copy(email = "al@acme.test")); testing.onUpdateBatchInfo() }
        awaitValue({ runBlocking { (signedIn.deps.vendorRepository.get(vendor.id) as VendorResult.Success).vendor } }) { it.contactName == "Al" && it.email == "al@acme.test" }
    }

    @Test
    fun aFailedPoNumberCheckOrCreditRequestOnTheTestingScreenIsReported() {
        val vendor = runBlocking { signedIn.deps.vendorRepository.create(VendorCreateRequest(signedIn.store.id, "Acme Phones", "1", "5551234567", "Bo", "bo@acme.test")) as VendorResult.Success }.vendor
        val batch = signedIn.seedBatch("PO-300", vendorId = vendor.id)
        val flow = DiagnosticFlow(signedIn)
        val table = flow.table()
        onUi { table.onOpenBatch(batch.id) }
        flow.awaitScreen<Screen.Testing>()
        val testing = flow.child<TestingBatchComponent>().model
        awaitValue({ testing.state.value.batch.id }) { it == batch.id }
        onUi { testing.changeDiagnosticTab(DiagnosticTab.BATCH_INFORMATION) }
        val loaded = awaitValue({ testing.state.value }) { it.batchInformation.id == batch.id && it.vendorId == vendor.id }.batchInformation
        // Confirms there were no errors before the server starts refusing calls.
        assertEquals(emptyList(), flow.outputs.filterIsInstance<DiagnosticComponent.Output.Error>())
        try {
            StandInBackend.control("min-client-version", """{"version":"1"}""") // the server refuses this client's calls
            onUi { testing.onBatchUpdate(loaded.copy(trackingNumber = "TRK-3")); testing.onUpdateBatchInfo() }
            flow.awaitOutput<DiagnosticComponent.Output.Error>()
            // Counts errors each time it is called, so the credit request's error can be told
            // apart from the update's.
            val errors = { flow.outputs.filterIsInstance<DiagnosticComponent.Output.Error>().size }
            val before = errors()
            onUi { testing.onCreditsChange("100"); testing.onRequestCredits() } // a refused credit request is not shown as sent
            // Checked right after the request is sent, before any answer arrives.
            assertFalse(testing.state.value.showSucceedSubmit)
            awaitValue(errors) { it > before }
        } finally {
            StandInBackend.control("min-client-version", """{"version":null}""")
        }
    }

    @Test
    @OptIn(androidx.compose.ui.InternalComposeUiApi::class) // a key event as the window hands it on (its AWT event)
    fun aSpaceTypedInTheVendorNameStaysInTheField() {
        val form = DiagnosticFlow(signedIn).form()
        onUi { form.onChangeVendor(); form.setVendorFormState(true) }
        // The scene is built on the UI thread after the app resources are loaded. It renders only
        // the form, at 1600×1000.
        val scene = onUi { useAppResources(); ImageComposeScene(1600, 1000) { form.DiagnosticBatchInformationComposable() } }
        // Waits until a text field is on screen, then focuses the first one.
        scene.await { SemanticsActions.SetText in it.config }
        val name = scene.shown().first { SemanticsActions.SetText in it.config } // the vendor form's first field
        onUi { name.config[SemanticsActions.RequestFocus].action!!.invoke() }
        // AWT events need a non-null source; this panel serves only as that source.
        val source = javax.swing.JPanel()
        "Phone Wholesale".forEach { c -> // key by key, as the window hands keys on: pressed, typed, released
            val code = KeyEvent.getExtendedKeyCodeForChar(c.code)
            // Each character becomes a press, a typed and a release event. The typed event must
            // carry VK_UNDEFINED, as AWT requires for KEY_TYPED.
            listOf(KeyEventType.KeyDown to KeyEvent.KEY_PRESSED, KeyEventType.Unknown to KeyEvent.KEY_TYPED, KeyEventType.KeyUp to KeyEvent.KEY_RELEASED).forEach { (type, id) ->
                val awt = KeyEvent(source, id, 0, 0, if (id == KeyEvent.KEY_TYPED) KeyEvent.VK_UNDEFINED else code, c)
                // Each event is rendered at once, so the field's focus and text are updated before
                // the next key arrives.
                onUi { scene.sendKeyEvent(androidx.compose.ui.input.key.KeyEvent(Key(awt.keyCode), type, c.code, nativeEvent = awt)); scene.render() }
            }
        }
        awaitValue({ form.state.value.vendor.name }) { it == "Phone Wholesale" } // the space kept the focus in the field
        // Closes the scene on the UI thread, which is the thread it was created on.
        onUi { scene.close() }
    }
}
