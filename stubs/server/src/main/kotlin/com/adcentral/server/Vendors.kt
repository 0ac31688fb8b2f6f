// Stand-in for the program's backend: the /vendors routes (the suppliers of diagnostic batches).
package com.adcentral.server

import com.ralrovio.checkin.server.model.vendor.Vendor
import com.ralrovio.checkin.server.model.vendor.VendorCreateRequest
import com.ralrovio.checkin.server.model.vendor.VendorGetRequest
import com.ralrovio.checkin.server.model.vendor.VendorGetResponse
import com.ralrovio.checkin.server.model.vendor.VendorSearchRequest
import com.ralrovio.checkin.server.model.vendor.VendorSearchResponse
import io.ktor.server.application.call
import io.ktor.server.routing.Route
import io.ktor.server.routing.post

fun Route.vendorRoutes(backend: Backend) {
    post("/vendors/create") {
        val session = call.session(backend)
        val request = call.body<VendorCreateRequest>()
        val vendor = backend.locked {
            storeOf(session.userId, request.storeId)
            Vendor(
                id = nextId(), name = request.name.trim(), storeId = request.storeId, mobilePhoneCode = request.mobilePhoneCode,
                mobilePhoneNumber = request.mobilePhoneNumber, contactName = request.contactName.trim(), email = request.email.trim(),
            ).also { diagnosticsData.vendors[it.id] = it }
        }
        call.answer(vendor)
    }
    post("/vendors/update") {
        val session = call.session(backend)
        val edited = call.body<Vendor>()
        val vendor = backend.locked {
            val old = diagnosticsData.vendors[edited.id] ?: notFound("vendor ${edited.id}")
            storeOf(session.userId, old.storeId)
            edited.copy(storeId = old.storeId, name = edited.name.trim()).also { diagnosticsData.vendors[it.id] = it }
        }
        call.answer(vendor)
    }
    // A store's vendors by name, contact, e-mail or phone, sorted by name, paged.
    post("/vendors/search") {
        val session = call.session(backend)
        val request = call.body<VendorSearchRequest>()
        val vendors = backend.locked {
            storeOf(session.userId, request.storeId)
            val query = request.query.trim()
            diagnosticsData.vendors.values.filter { vendor ->
                vendor.storeId == request.storeId && (query.isEmpty() ||
                    listOf(vendor.name, vendor.contactName, vendor.email).any { it.contains(query, ignoreCase = true) } ||
                    (Backend.digits(query).isNotEmpty() && Backend.digits(vendor.mobilePhoneNumber).contains(Backend.digits(query))))
            }.sortedBy { it.name.lowercase() }.drop(request.offset.coerceAtLeast(0)).take(request.limit.coerceAtLeast(0))
        }
        call.answer(VendorSearchResponse(vendors))
    }
    post("/vendors/get") {
        val session = call.session(backend)
        val id = call.body<VendorGetRequest>().vendorId
        val vendor = backend.locked {
            (diagnosticsData.vendors[id] ?: notFound("vendor $id")).also { storeOf(session.userId, it.storeId) }
        }
        call.answer(VendorGetResponse(vendor))
    }
}
