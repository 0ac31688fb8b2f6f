// Stand-in for the program's backend: a store's customers (the /customers routes and the CustomerClient api client).
package com.adcentral.server

import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.core.CustomerActivity
import com.adcentral.client.model.core.QueryResponse
import com.ralrovio.checkin.server.model.customer.CustomerActivityResponse
import com.ralrovio.checkin.server.model.customer.CustomerBulkInsertRequest
import com.ralrovio.checkin.server.model.customer.CustomerBulkInsertResponse
import com.ralrovio.checkin.server.model.customer.CustomerCountResponse
import com.ralrovio.checkin.server.model.customer.CustomerCreateRequest
import com.ralrovio.checkin.server.model.customer.CustomerEmailRequest
import com.ralrovio.checkin.server.model.customer.CustomerGetListRequest
import com.ralrovio.checkin.server.model.customer.CustomerGetListResponse
import com.ralrovio.checkin.server.model.customer.CustomerGetRequest
import com.ralrovio.checkin.server.model.customer.CustomerGetResponse
import com.ralrovio.checkin.server.model.customer.CustomerSearchRequest
import com.ralrovio.checkin.server.model.customer.CustomerSearchResponse
import com.ralrovio.checkin.server.model.customer.CustomerStripeEmailsResponse
import com.ralrovio.checkin.server.model.customer.CustomersDuplicatedRequest
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.datetime.Clock

/** Customers, what happened to each (other routes add to it through [note]) and the e-mails their card payments used. */
class CustomersData {
    val customers = LinkedHashMap<Int, Customer>()
    val activities = mutableListOf<CustomerActivity>()
    val stripeEmails = HashMap<Int, MutableSet<String>>()

    fun note(customerId: Int, description: String) {
        activities += CustomerActivity(activities.size + 1, customerId, description, Clock.System.now())
    }

    fun inStore(storeId: Int) = customers.values.filter { it.storeId == storeId }

    fun byPhone(storeId: Int, phoneCode: String, phoneNumber: String): Customer? = Backend.digits(phoneNumber).takeIf { it.isNotEmpty() }?.let { number ->
        inStore(storeId).firstOrNull { Backend.digits(it.phoneNumber) == number && Backend.digits(it.phoneCode) == Backend.digits(phoneCode) }
    }

    fun byEmail(storeId: Int, email: String?): Customer? = email?.trim()?.takeIf { it.isNotEmpty() }?.let { wanted ->
        inStore(storeId).firstOrNull { it.email.equals(wanted, ignoreCase = true) }
    }

    /** Newest first: name, e-mail or phone digits contain [query]. */
    fun search(storeId: Int, query: String): List<Customer> {
        val text = query.trim()
        val digits = Backend.digits(text)
        return inStore(storeId).filter {
            text.isEmpty() || it.name.contains(text, true) || it.email.orEmpty().contains(text, true) ||
                (digits.isNotEmpty() && (Backend.digits(it.phoneCode) + Backend.digits(it.phoneNumber)).contains(digits))
        }.sortedByDescending { it.id }
    }
}

val Backend.customersData: CustomersData get() = diagnosticsData.customers

private fun emailValid(email: String) = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(email.trim())

/** Refuses [customer] when another customer of its store has its phone number or e-mail. */
private fun CustomersData.checkUnique(customer: Customer, uniqueEmail: Boolean = true) {
    byPhone(customer.storeId, customer.phoneCode, customer.phoneNumber)?.takeIf { it.id != customer.id }
        ?.let { refuse(HttpStatusCode.Conflict, "phone number belongs to customer ${it.id}") }
    if (uniqueEmail) byEmail(customer.storeId, customer.email)?.takeIf { it.id != customer.id }
        ?.let { refuse(HttpStatusCode.Conflict, "e-mail belongs to customer ${it.id}") }
}

/** Saves a new customer of a store the caller may use (a taken phone number, or e-mail when [uniqueEmail], refused). */
fun Backend.createCustomer(userId: String, customer: Customer, uniqueEmail: Boolean = true): Customer {
    storeOf(userId, customer.storeId)
    val saved = customer.copy(id = nextId(), name = customer.name.trim(), email = customer.email?.trim()?.ifEmpty { null })
    customersData.checkUnique(saved, uniqueEmail)
    customersData.customers[saved.id] = saved
    customersData.note(saved.id, "Customer created")
    return saved
}

/** Saves the edits to an existing customer; its store stays. */
fun Backend.updateCustomer(userId: String, edited: Customer): Customer {
    val old = customerOf(userId, edited.id)
    val saved = edited.copy(storeId = old.storeId, name = edited.name.trim(), email = edited.email?.trim()?.ifEmpty { null })
    customersData.checkUnique(saved)
    customersData.customers[saved.id] = saved
    if (saved != old) customersData.note(saved.id, "Customer updated")
    return saved
}

fun Backend.customerOf(userId: String, id: Int): Customer =
    (customersData.customers[id] ?: notFound("customer $id")).also { storeOf(userId, it.storeId) }

private fun CustomerCreateRequest.toCustomer(id: Int = 0) = Customer(
    id = id, storeId = storeId, name = name, phoneCode = mobilePhoneCode, phoneNumber = mobilePhoneNumber, email = email,
    customerType = customerType, address = address, individualIdNo = idNumber, businessVatNo = taxVatNumber,
)

fun Route.customerRoutes(backend: Backend) {
    post("/customers/create") {
        val session = call.session(backend)
        val request = call.body<CustomerCreateRequest>()
        call.answer(CustomerGetResponse(backend.locked { createCustomer(session.userId, request.toCustomer()) }))
    }
    // The customer with this phone number gets the new details, else a new customer is made.
    post("/customers/createOrUpdate") {
        val session = call.session(backend)
        val request = call.body<CustomerCreateRequest>()
        val customer = backend.locked {
            storeOf(session.userId, request.storeId)
            val old = customersData.byPhone(request.storeId, request.mobilePhoneCode, request.mobilePhoneNumber)
            if (old == null) createCustomer(session.userId, request.toCustomer()) else updateCustomer(session.userId, old.copy(
                name = request.name.ifBlank { old.name }, email = request.email ?: old.email, customerType = request.customerType,
                address = request.address ?: old.address, individualIdNo = request.idNumber ?: old.individualIdNo,
                businessVatNo = request.taxVatNumber ?: old.businessVatNo,
            ))
        }
        call.answer(CustomerGetResponse(customer))
    }
    post("/customers/findByInfo") {
        val session = call.session(backend)
        val request = call.body<CustomerCreateRequest>()
        call.answer(backend.locked {
            storeOf(session.userId, request.storeId)
            customersData.byPhone(request.storeId, request.mobilePhoneCode, request.mobilePhoneNumber)
                ?: customersData.byEmail(request.storeId, request.email) ?: notFound("customer")
        })
    }
    post("/customers/update") {
        val session = call.session(backend)
        val edited = call.body<Customer>()
        call.answer(CustomerGetResponse(backend.locked { updateCustomer(session.userId, edited) }))
    }
    for (path in listOf("/customers/search", "/customers/searchByStore")) post(path) {
        val session = call.session(backend)
        val request = call.body<CustomerSearchRequest>()
        val answer = backend.locked {
            storeOf(session.userId, request.storeId)
            val found = customersData.search(request.storeId, request.query)
            CustomerSearchResponse(found.drop(request.offset.coerceAtLeast(0)).take(request.limit.coerceAtLeast(0)), found.size)
        }
        call.answer(answer)
    }
    post("/customers/get") {
        val session = call.session(backend)
        val id = call.body<CustomerGetRequest>().customerId
        call.answer(CustomerGetResponse(backend.locked { customerOf(session.userId, id) }))
    }
    post("/customers/activity") {
        val session = call.session(backend)
        val id = call.body<CustomerGetRequest>().customerId
        call.answer(CustomerActivityResponse(backend.locked {
            customerOf(session.userId, id)
            customersData.activities.filter { it.customerId == id }.sortedByDescending { it.id }
        }))
    }
    post("/customers/getByList") {
        val session = call.session(backend)
        val ids = call.body<CustomerGetListRequest>().customerIds
        call.answer(CustomerGetListResponse(backend.locked {
            ids.mapNotNull { customersData.customers[it] }.filter { permission(session.userId, it.storeId) != null }
        }))
    }
    // CSV import: rows without name or phone, with a phone number already in the store, or (validateEmail) with a
    // malformed or taken e-mail are left out; the answer says whether every row went in.
    post("/customers/insert/bulk") {
        val session = call.session(backend)
        val request = call.body<CustomerBulkInsertRequest>()
        val allIn = backend.locked {
            storeOf(session.userId, request.storeId)
            request.customers.map { it.copy(storeId = request.storeId) }.count { row ->
                val email = row.email?.trim().orEmpty()
                val rejected = row.name.isBlank() || Backend.digits(row.phoneNumber).isEmpty() ||
                    customersData.byPhone(request.storeId, row.phoneCode, row.phoneNumber) != null ||
                    (request.validateEmail && email.isNotEmpty() && (!emailValid(email) || customersData.byEmail(request.storeId, email) != null))
                if (!rejected) createCustomer(session.userId, row, request.validateEmail).also { customersData.note(it.id, "Customer imported") }
                rejected
            } == 0
        }
        call.answer(CustomerBulkInsertResponse(allIn))
    }
    get("/customers/count/{storeId}") {
        val session = call.session(backend)
        val storeId = call.parameters["storeId"]!!.toIntOrNull() ?: notFound("store")
        call.answer(CustomerCountResponse(backend.locked { storeOf(session.userId, storeId); customersData.inStore(storeId).size }))
    }
    // The store's customers whose number (with or without its country code) is among [phoneNumbers].
    post("/customers/filter-phone-numbers") {
        val session = call.session(backend)
        val request = call.body<CustomersDuplicatedRequest>()
        call.answer(backend.locked {
            storeOf(session.userId, request.storeId)
            val wanted = request.phoneNumbers.map(Backend::digits).filter { it.isNotEmpty() }.toSet()
            customersData.inStore(request.storeId).filter {
                Backend.digits(it.phoneNumber) in wanted || Backend.digits(it.phoneCode) + Backend.digits(it.phoneNumber) in wanted
            }
        })
    }
    post("/customers/find-by-phone-number") {
        val session = call.session(backend)
        val request = call.body<CustomerCreateRequest>()
        call.answer(CustomerGetResponse(backend.locked {
            storeOf(session.userId, request.storeId)
            customersData.byPhone(request.storeId, request.mobilePhoneCode, request.mobilePhoneNumber)
        }))
    }
    post("/customers/find-by-email") {
        val session = call.session(backend)
        val request = call.body<CustomerEmailRequest>()
        call.answer(CustomerGetResponse(backend.locked { storeOf(session.userId, request.storeId); customersData.byEmail(request.storeId, request.email) }))
    }
    // The e-mails a customer's receipts may go to: the one on record and those card payments used.
    post("/customers/stripe-emails") {
        val session = call.session(backend)
        val id = call.body<CustomerGetRequest>().customerId
        call.answer(CustomerStripeEmailsResponse(backend.locked {
            val customer = customerOf(session.userId, id)
            (listOfNotNull(customer.email) + customersData.stripeEmails[id].orEmpty()).distinctBy { it.lowercase() }
        }))
    }
}

fun ApiRegistry.customerClients() {
    client("CustomerClient") {
        method<QueryResponse<Customer>>("searchCustomers") {
            val storeId = arg<Int>("storeId")
            backend.storeOf(userId, storeId)
            val found = backend.customersData.search(storeId, arg<String?>("query").orEmpty())
            QueryResponse(found.drop(arg<Int?>("offset") ?: 0).take(arg<Int?>("limit") ?: found.size), found.size)
        }
        method<Customer>("createCustomer") { backend.createCustomer(userId, arg("customer")) }
        method<Customer>("updateCustomer") { backend.updateCustomer(userId, arg("customer")) }
    }
}
