// Stand-in for the program's backend: the /organizations routes (organization and store creation, credits, hours, team).
package com.adcentral.server

import com.adcentral.client.model.core.NotificationResultTypes
import com.adcentral.client.model.core.SmsTestRequest
import com.adcentral.client.model.core.SmsTestResponse
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.StorePermission
import com.ralrovio.checkin.server.model.organization.AdCentralIdResponse
import com.ralrovio.checkin.server.model.organization.AllStoreHoursRequest
import com.ralrovio.checkin.server.model.organization.CreateStoreHoursRequest
import com.ralrovio.checkin.server.model.organization.CreateStoreRequest
import com.ralrovio.checkin.server.model.organization.CreateStoreResponse
import com.ralrovio.checkin.server.model.organization.DiagnosticCreditsRequest
import com.ralrovio.checkin.server.model.organization.FindOrganizationsForUserResponse
import com.ralrovio.checkin.server.model.organization.FindStoresForOrganizationResponse
import com.ralrovio.checkin.server.model.organization.OrganizationLogoResponse
import com.ralrovio.checkin.server.model.organization.SingleOrganizationResponse
import com.ralrovio.checkin.server.model.organization.StoreHoursResponse
import com.ralrovio.checkin.server.model.organization.StoreZoneIdRequest
import com.ralrovio.checkin.server.model.organization.StoreZoneIdResponse
import com.ralrovio.checkin.server.model.organization.UpdateDiagnosticCreditResponse
import com.ralrovio.checkin.server.model.organization.UseDiagnosticCreditsRequest
import com.ralrovio.checkin.server.model.organization.UserLastSeenRequest
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import kotlinx.datetime.Clock
import java.util.Base64

/** The caller's organization when it is [organizationId], else refused. */
private fun Backend.ownOrganization(userId: String, organizationId: Int) =
    organizationOf(userId)?.takeIf { it.id == organizationId } ?: forbidden("organization $organizationId")

fun Route.organizationRoutes(backend: Backend) {
    // The first store also creates the organization (organizationId 0). New stores start inactive: the store is unpaid.
    post("/organizations/stores/create") {
        val session = call.session(backend)
        val request = call.body<CreateStoreRequest>()
        val store = backend.locked {
            val country = Backend.country(request.country)
            val organization = if (request.organizationId == 0) {
                organizationOf(session.userId)?.let { refuse(HttpStatusCode.Conflict, "user already has organization ${it.id}") }
                newOrganization(request.name, country.code).also {
                    saveUser(user(session.userId).copy(organizationId = it.id, firstAdmin = true))
                }
            } else {
                ownOrganization(session.userId, request.organizationId)
            }
            val now = Clock.System.now()
            val store = Store(
                id = nextId(), organizationId = organization.id, created = now, lastSeen = now,
                name = request.name, email = request.email, country = country, phoneNumber = request.phoneNumber,
                address = request.address, address2 = request.address2, postalCode = request.postalCode,
                cityName = request.city, stateName = request.state, zoneId = Backend.zoneOf(request.city),
                language = request.language, active = false,
            )
            stores[store.id] = StoreState(store, Backend.defaultFeatures)
            permissions += Permission(session.userId, store.id, Backend.defaultFeatures.toMutableSet())
            store
        }
        call.answer(CreateStoreResponse(store))
    }

    get("/organizations") {
        val session = call.session(backend)
        call.answer(FindOrganizationsForUserResponse(listOfNotNull(backend.locked { organizationOf(session.userId) })))
    }
    get("/organizations/{organizationId}/stores") {
        val session = call.session(backend)
        val organizationId = call.parameters["organizationId"]!!.toIntOrNull() ?: notFound("organization")
        call.answer(FindStoresForOrganizationResponse(backend.locked {
            ownOrganization(session.userId, organizationId)
            stores.values.map { it.store }.filter { it.organizationId == organizationId }
        }))
    }
    get("/organizations/get/{organizationId}") {
        call.session(backend)
        call.answer(SingleOrganizationResponse(backend.locked { call.parameters["organizationId"]?.toIntOrNull()?.let { organizations[it] } }))
    }
    get("/organizations/get/adcentral-id") {
        call.session(backend)
        call.answer(AdCentralIdResponse(backend.vendorOrganizationId))
    }
    get("/organizations/logo/{uuid}") {
        call.session(backend)
        val logo = backend.locked {
            organizations.values.firstOrNull { it.uuid == call.parameters["uuid"] }?.let { logos[it.id] }
        }
        call.answer(OrganizationLogoResponse(logo?.let(Base64.getEncoder()::encodeToString)))
    }

    // Diagnostic credits (AdCoins): bought, never granted here; a test run spends one.
    post("/organizations/credits") {
        val session = call.session(backend)
        val request = call.body<DiagnosticCreditsRequest>()
        call.answer(backend.locked { ownOrganization(session.userId, request.organizationId); credits[request.organizationId] ?: 0 })
    }
    put("/organizations/credits/update") {
        val session = call.session(backend)
        val request = call.body<UseDiagnosticCreditsRequest>()
        val answer = backend.locked {
            ownOrganization(session.userId, request.organizationId)
            val left = credits[request.organizationId] ?: 0
            if (left > 0) credits[request.organizationId] = left - 1
            if (left > 0) diagnosticsData.creditSpent(request.diagnosticId)
            UpdateDiagnosticCreditResponse(creditsLeft = maxOf(left - 1, 0), updated = left > 0)
        }
        call.answer(answer)
    }

    post("/organizations/store/hours/create") {
        val session = call.session(backend)
        val request = call.body<CreateStoreHoursRequest>()
        val hours = backend.locked {
            storeOf(session.userId, request.storeId).apply { hours = request.hours.map { it.copy(storeId = request.storeId) } }.hours
        }
        call.answer(StoreHoursResponse(hours))
    }
    get("/organizations/store/hours/{storeId}") {
        val session = call.session(backend)
        val storeId = call.parameters["storeId"]!!.toIntOrNull() ?: notFound("store")
        call.answer(StoreHoursResponse(backend.locked { storeOf(session.userId, storeId).hours }))
    }
    post("/organizations/store/hours") {
        val session = call.session(backend)
        val request = call.body<AllStoreHoursRequest>()
        call.answer(StoreHoursResponse(backend.locked { request.storeIds.flatMap { storeOf(session.userId, it).hours } }))
    }

    post("/organizations/store/zoneId") {
        call.session(backend)
        call.answer(StoreZoneIdResponse(Backend.zoneOf(call.body<StoreZoneIdRequest>().storeCity)))
    }

    post("/organizations/delete/store-permission") {
        val session = call.session(backend)
        val request = call.body<StorePermission>()
        backend.locked {
            ownOrganization(session.userId, request.organizationId)
            if (storeState(request.storeId).store.organizationId != request.organizationId) forbidden("store ${request.storeId}")
            permissions.removeAll { it.userId == request.userId && it.storeId == request.storeId }
        }
        call.done()
    }

    // The dashboard's last-seen call: only the last-seen time of the caller's stores in the organization changes.
    post("/organizations/lastSeen") {
        val session = call.session(backend)
        val request = call.body<UserLastSeenRequest>()
        backend.locked {
            if (request.idUsers != session.userId) forbidden("user ${request.idUsers}")
            val now = Clock.System.now()
            storesOf(session.userId, activeOnly = false).filter { it.organizationId == request.idOrganization }
                .forEach { storeState(it.id).store = it.copy(lastSeen = now) }
        }
        call.done()
    }

    // A test SMS through the store's own SMS account: sent (kept) only when the account is set up.
    post("/stores/test-sms") {
        val session = call.session(backend)
        val request = call.body<SmsTestRequest>()
        val answer = backend.locked {
            val store = storeOf(session.userId, request.storeId).store
            if (listOf(store.twilioAccountId, store.twilioAuthToken, store.twilioServiceId).any { it.isNullOrBlank() }) {
                SmsTestResponse(NotificationResultTypes.FAILED, "The store has no SMS account")
            } else {
                sendSms(request.phoneCode, request.phoneNumber, "test: ${request.message}")
                SmsTestResponse(NotificationResultTypes.SUCCESS)
            }
        }
        call.answer(answer)
    }

    // Feature licences are sold, not granted by the stand-in: such a request is refused.
    post("/features/permission/{feature}/{storeId}") {
        call.session(backend)
        refuse(HttpStatusCode.PaymentRequired, "licence required for ${call.parameters["feature"]}")
    }
}
