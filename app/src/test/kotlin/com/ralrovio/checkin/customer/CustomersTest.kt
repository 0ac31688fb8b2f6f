/*
 * Exercises the customer list and customer screen models, and the list screen drawn off-screen,
 * against StandInBackend. Each test instance signs in a new owner with a new store, so each test
 * sees only the customers it creates. Customers are written and read straight through the
 * repository, while models are driven through their public calls. Because models load and save
 * asynchronously, every check polls state with awaitValue. recorded collects event flows in the
 * background, and recording must start before the action that emits.
 */
package com.ralrovio.checkin.customer

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import cafe.adriel.voyager.navigator.Navigator
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.core.CustomerType
import com.adcentral.localization.MR
import com.ralrovio.checkin.StandInBackend
import com.ralrovio.checkin.awaitValue
import com.ralrovio.checkin.withDescendants
import com.ralrovio.checkin.base.CustomersList
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.keyvalue.CompositionLocalProvider as KeyValueProvider
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.server.model.customer.CustomerCreateRequest
import com.ralrovio.checkin.server.model.customer.CustomerResult
import com.ralrovio.checkin.server.model.customer.CustomersResult
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/** Records what [flow] emits from now on. */
fun <T> recorded(flow: Flow<T>): List<T> = CopyOnWriteArrayList<T>().also { list ->
    CoroutineScope(Dispatchers.Default).launch(start = CoroutineStart.UNDISPATCHED) { flow.collect { list += it } }
}

/** The customers jobs, driven through the list and customer screen models against the backend stand-in. */
class CustomersTest {
    /**
     * Runs once for each test instance, so every test gets its own store.
     */
    private val signedIn = StandInBackend.signedInStore()
    private val repository = signedIn.deps.customerRepository
    private val store = signedIn.store

    /**
     * Any result other than Success fails the test with a cast error.
     */
    private fun create(name: String, phone: String, email: String? = null): Customer = runBlocking {
        (repository.create(CustomerCreateRequest(store.id, name, "1", phone, email)) as CustomerResult.Success).customer
    }

    /**
     * Reads page 0 of the search; an empty query lists every customer of the store.
     */
    private fun stored(query: String = ""): List<Customer> = runBlocking { (repository.search(store.id, query, 0) as CustomersResult.Success).customers }

    /**
     * Pass query to open a new customer prefilled from a search, or id to edit. The helper returns
     * only after loading ends, polling every 50 ms for up to 10 s.
     */
    private fun customerModel(query: String? = null, id: Int? = null) = CustomerScreenModel(store, repository, query, id).also { model ->
        awaitValue<CustomerScreenModel.State>({ model.state.value }) { !it.loading }
    }

    /** Saves [form] through the model; answers the error shown, null when saved. */
    private fun CustomerScreenModel.save(form: Customer): String? {
        // Recording starts before onSave so the Saved event cannot be missed. recorded launches
        // UNDISPATCHED, so the collector subscribes before it returns.
        val saved = recorded(eventsFlow)
        onUpdate(form)
        // The form must be valid, or the test fails before any save.
        assertTrue(state.value.canSave)
        onSave()
        // Waits until saving ends with either one event or an error. A duplicate phone, for
        // example, ends with saving false, error set and no event.
        awaitValue({ state.value.saving to saved.size }) { !it.first && (it.second == 1 || state.value.error != null) }
        return state.value.error
    }

    @Test
    fun listsSearchesAndPages() {
        runBlocking {
            // Inserts 25 customers named "Customer 01" to "Customer 25" with phones "5550101" to
            // "5550125".
            assertTrue(repository.customersBulkInsert((1..25).map { Customer(storeId = store.id, name = "Customer %02d".format(it), phoneCode = "1", phoneNumber = "55501%02d".format(it)) }, store.id))
        }
        val model = CustomersListScreenModel(store, repository)
        model.onSearch("")
        // The first page holds 20 of the 25, and the total still counts all 25.
        awaitValue({ model.state.value }) { !it.loading && it.customers.size == 20 && it.totalCustomers == 25 }
        // The next page brings the remaining 5, after which there is no more to fetch.
        model.onFetchMore()
        awaitValue({ model.state.value }) { !it.loading && it.customers.size == 25 }
        assertFalse(model.state.value.allowFetchMore)
        // 25 distinct ids mean that no customer was loaded twice across the two pages.
        assertEquals(25, model.state.value.customers.map { it.id }.distinct().size)

        // The lower-case query must still find "Customer 07".
        model.onSearch("customer 07")
        awaitValue({ model.state.value }) { !it.loading && it.customers.map { c -> c.name } == listOf("Customer 07") }
        // The dashed query must find the customer stored with phone "5550112".
        model.onSearch("555-0112")
        awaitValue({ model.state.value }) { !it.loading && it.customers.map { c -> c.name } == listOf("Customer 12") }
    }

    @Test
    fun createsACustomerFromTheSearchQuery() {
        // A phone-like query fills the phone, keeping only its digits: "(555) 010-9999" becomes
        // "5550109999" with code "1".
        assertEquals("5550109999" to "1", customerModel("(555) 010-9999").state.value.form.let { it.phoneNumber to it.phoneCode })
        // An e-mail-like query fills the e-mail; other text, as on the next lines, fills the name.
        assertEquals("ann@x.co", customerModel("ann@x.co").state.value.form.email)
        val model = customerModel("Ann Lee")
        assertFalse(model.state.value.isEdit)
        assertEquals("Ann Lee", model.state.value.form.name)

        val saved = recorded(model.eventsFlow)
        // null means the save went through without an error.
        assertNull(model.save(model.state.value.form.copy(phoneNumber = "5550199", email = "ann@x.co")))
        val customer = (saved.single() as CustomerScreenModel.Events.Saved).customer
        // The search must return exactly the customer that the Saved event carried.
        assertEquals(listOf(customer), stored("Ann"))
        assertEquals(Triple(store.id, "5550199", "ann@x.co"), Triple(customer.storeId, customer.phoneNumber, customer.email))
    }

    @Test
    fun editsACustomerAndShowsItsActivity() {
        val ann = create("Ann Lee", "5550101", "ann@x.co")
        val model = customerModel(id = ann.id)
        assertTrue(model.state.value.isEdit)
        // Editing loads the stored customer unchanged into the form.
        assertEquals(ann, model.state.value.form)
        assertEquals(listOf("Customer created"), model.state.value.activities.map { it.description })
        // The customer's own e-mail is the only one offered in stripeEmails.
        assertEquals(listOf("ann@x.co"), model.state.value.stripeEmails)

        // Her own phone and e-mail are no duplicates.
        assertNull(model.save(ann.copy(name = "Ann Smith", address = "1 Main St")))
        val stored = runBlocking { (repository.get(ann.id) as CustomerResult.Success).customer }
        assertEquals("Ann Smith" to "1 Main St", stored.name to stored.address)
        // Activity is listed newest first.
        assertEquals(listOf("Customer updated", "Customer created"), runBlocking { repository.getActivity(ann.id) }.map { it.description })
    }

    @Test
    fun refusesAPhoneOrEmailAnotherCustomerHas() {
        val ann = create("Ann Lee", "5550101", "ann@x.co")
        val bob = create("Bob Ng", "5550102")
        // Errors are compared as localized strings, the same text the screen shows.
        val phoneTaken = MR.strings.phone_already_registered.localized()
        val emailTaken = MR.strings.email_already_registered.localized()

        val new = customerModel("Cy")
        val form = new.state.value.form
        assertEquals(phoneTaken, new.save(form.copy(phoneNumber = "5550101")))
        assertEquals(emailTaken, new.save(form.copy(phoneNumber = "5550103", email = "ANN@x.co")))
        // An invalid e-mail or a five-digit phone makes the form unsavable, so no request is sent.
        new.onUpdate(form.copy(phoneNumber = "5550103", email = "not-an-email"))
        assertFalse(new.state.value.canSave)
        new.onUpdate(form.copy(phoneNumber = "55501"))
        assertFalse(new.state.value.canSave)
        // Each edit uses a fresh model, so no error from an earlier save carries over.
        assertEquals(phoneTaken, customerModel(id = bob.id).save(bob.copy(phoneNumber = "5550101")))
        assertEquals(emailTaken, customerModel(id = bob.id).save(bob.copy(email = "ann@x.co")))
        // The refused saves changed nothing: the store still holds exactly Ann and Bob.
        assertEquals(setOf(ann, bob), stored().toSet())
    }

    @Test
    fun importsACsvAndShowsTheRowsErrors() {
        create("Old Customer", "5550100", "old@x.co")
        val dir = Files.createTempDirectory("customers").toFile()
        // The header's starred columns are required. Of the four rows, two are valid, one breaks
        // four rules, and one repeats an existing e-mail.
        val file = File(dir, "customers.csv").apply {
            writeText(
                """
                Customer Name*,Country Code*,Mobile Number*,Email Address,Customer Type*,Address,ID Number,Tax / VAT Number
                Ann Lee,1,555-0111,ann@x.co,Individual,1 Main St,ID1,
                Bob Shop,+1,5550112,,business,,,VAT9
                ,1,123,bad,Person,,,
                Cy Old,1,5550113,OLD@x.co,Individual,,ID3,
                """.trimIndent() + "\n"
            )
        }
        val model = CustomersListScreenModel(store, repository)
        val events = recorded(model.eventsFlow)
        // Parsing and validation are asynchronous, so the rows are awaited next.
        model.onImportFile(file.path)
        val rows = awaitValue({ model.state.value.csvRows }) { it.isNotEmpty() }
        // Errors come in file order, with "" for a valid row. "+1" and lower-case "business" pass
        // validation.
        assertEquals(listOf("", "", "Customer name is required, Mobile number must have 7 to 15 digits, Invalid email address, " +
            "Customer type must be Individual or Business", "Email already exists"), rows.map { customerCsvValidationErrorsText(it.validationErrors) })
        // Import stays enabled despite invalid rows. Only the valid rows are added, so the list
        // grows to 3: the old customer plus Ann and Bob.
        assertTrue(model.state.value.importEnabled)

        model.onImport()
        awaitValue({ model.state.value }) { !it.importing && it.csvRows.isEmpty() && it.customers.size == 3 }
        // Exactly one event must have been sent, a success notification.
        assertEquals(NotificationType.SUCCESS, (events.single() as CustomersListScreenModel.Events.Notification).type)
        val bob = stored("Bob").single()
        // "business" is stored as BUSINESS, and the VAT column goes to businessVatNo.
        assertEquals(listOf(CustomerType.BUSINESS, "VAT9", "5550112"), listOf(bob.customerType, bob.businessVatNo, bob.phoneNumber))
        // The expected order puts the last imported row first and the older customer last.
        assertEquals(listOf("Bob Shop", "Ann Lee", "Old Customer"), stored().map { it.name })

        // A file without the required columns is refused.
        File(dir, "short.csv").writeText("Customer Name*,Email Address\nDan,dan@x.co\n")
        // A file missing required columns sends a second event, an import-error notification, and
        // loads no rows.
        model.onImportFile(File(dir, "short.csv").path)
        awaitValue({ events.size }) { it == 2 }
        assertEquals(MR.strings.data_import_error.localized(), (events.last() as CustomersListScreenModel.Events.Notification).title)
        assertTrue(model.state.value.csvRows.isEmpty())
    }

    @Test
    fun theChosenCustomerGoesToTheTicket() {
        val ann = create("Ann Lee", "5550101")
        create("Bob Ng", "5550102")
        // A MutableSharedFlow without replay drops what is emitted while no one collects, so it is
        // recorded before the screen can emit.
        val listener = MutableSharedFlow<Customer>()
        val chosen = recorded(listener)
        // The list as the check-in flow shows it, drawn off-screen.
        val scene = ImageComposeScene(1280, 1000) {
            // Provides the store and repository that the list screen reads from composition
            // locals.
            CompositionLocalProvider(LocalStore provides store, LocalCustomerRepository provides repository) {
                KeyValueProvider(CustomersList.CustomerListener, listener) { Navigator(CustomersListScreen(CheckinFeatureTypes.CHECK_INS)) }
            }
        }
        // Renders on every attempt so the asynchronously loaded rows appear, then takes the first
        // clickable node showing "Ann Lee".
        val card = awaitValue({
            scene.render()
            scene.semanticsOwners.flatMap { it.rootSemanticsNode.withDescendants() }.firstOrNull { node ->
                SemanticsActions.OnClick in node.config && node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == "Ann Lee" }
            }
        }) { it != null }!!
        card.config[SemanticsActions.OnClick].action!!.invoke()
        // Keeps rendering until the listener has received exactly Ann.
        awaitValue({ scene.render(); chosen.toList() }) { it == listOf(ann) }
        // Closing releases the scene's resources.
        scene.close()
    }
}
