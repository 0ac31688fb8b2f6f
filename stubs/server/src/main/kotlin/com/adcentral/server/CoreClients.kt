// Stand-in for the program's backend: the core api clients (UserClient, OrganizationClient, StoreClient, SystemSettingsClient).
package com.adcentral.server

import com.adcentral.apiclient.core.UserFeaturePermission
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.StoreHolidayHour
import com.adcentral.client.model.core.StorePrinterSettings
import com.adcentral.client.model.core.StoreReviewInfo
import com.adcentral.client.model.core.SystemSetting
import com.adcentral.client.model.core.SystemSettingsTypes
import com.adcentral.client.model.core.User
import com.adcentral.client.model.payment.StoreCashDrawer
import io.ktor.http.HttpStatusCode
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/** A user's own data, or that of a user in the same organization. */
private fun ApiCall.colleague(id: String): User = backend.user(id).also {
    if (id != userId && (it.organizationId == 0 || it.organizationId != backend.user(userId).organizationId)) forbidden("user $id")
}

/** The caller's store [storeId], or refused. */
private fun ApiCall.store(storeId: Int): StoreState = backend.storeOf(userId, storeId)

fun ApiRegistry.coreClients() {
    client("UserClient") {
        method<User>("getUser") { backend.user(userId) }
        method<User?>("getUserInfo") { backend.users[userId] }
        method<User>("updateUser") {
            val edited = arg<User>("user")
            if (edited.id.isNotEmpty() && edited.id != userId) forbidden("user ${edited.id}")
            backend.updateUser(userId, edited)
        }
        method<List<UserFeaturePermission>>("getUserFeaturePermissions") {
            val storeId = arg<Int>("storeId")
            val user = colleague(arg("userId"))
            store(storeId)
            backend.permission(user.id, storeId)?.features.orEmpty().sorted().map { UserFeaturePermission(storeId, user.id, it) }
        }
        // Only a feature the store has (an add-on once sold to it) can be given.
        method<Unit>("createOrUpdateUserDesktopFeature") {
            val storeId = arg<Int>("storeId")
            val feature = arg<CheckinFeatureTypes>("feature")
            if (feature !in store(storeId).features) refuse(HttpStatusCode.PaymentRequired, "store $storeId has no $feature")
            val user = colleague(arg("userId"))
            val permission = backend.permission(user.id, storeId) ?: Permission(user.id, storeId, mutableSetOf()).also { backend.permissions += it }
            permission.features += feature
        }
        method<Unit>("deleteUserDesktopFeature") {
            val storeId = arg<Int>("storeId")
            store(storeId)
            backend.permission(colleague(arg("userId")).id, storeId)?.features?.remove(arg<CheckinFeatureTypes>("feature"))
        }
        method<Unit>("updateUserStoreInvitePermissions") {
            val invite = backend.invites.firstOrNull { it.id == arg<String>("id") } ?: notFound("invite")
            store(invite.storeId)
            invite.permissions = arg("permissions")
        }
    }

    client("OrganizationClient") {
        method<Organization?>("getOrganizationByPermission") { backend.organizationOf(userId) }
        // The stores a user may work in: assigned and active (paid up).
        method<List<Store>>("getStoresByPermission") { backend.storesOf(colleague(arg("userId")).id, activeOnly = true) }
        // Every store the user is assigned to, active or not.
        method<List<Store>>("getStoresByUser") { backend.storesOf(colleague(arg("userId")).id, activeOnly = false) }
    }

    client("StoreClient") {
        method<Store>("getStore") { store(arg("storeId")).store }
        // Saves what the settings screen edits; id, organization, activity and billing fields stay the backend's.
        method<Store?>("updateStore") {
            val edited = arg<Store>("store")
            val old = store(edited.id).store
            val twilio = listOf(edited.twilioAccountId, edited.twilioAuthToken, edited.twilioServiceId)
            backend.saveStore(
                old.copy(
                    name = edited.name, email = edited.email, phoneNumber = edited.phoneNumber,
                    country = edited.country?.name?.let(Backend::country) ?: old.country,
                    address = edited.address, address2 = edited.address2, postalCode = edited.postalCode,
                    city = edited.city, state = edited.state, cityName = edited.cityName, stateName = edited.stateName,
                    zoneId = edited.zoneId.ifBlank { old.zoneId }, language = edited.language ?: old.language,
                    twilioAccountId = edited.twilioAccountId, twilioAuthToken = edited.twilioAuthToken, twilioServiceId = edited.twilioServiceId,
                    twilioAccountVerified = twilio.none { it.isNullOrBlank() },
                    longitude = edited.longitude, latitude = edited.latitude, placeId = edited.placeId,
                ),
            )
        }
        method<Unit>("updateStoreTaxes") {
            val state = store(arg("storeId"))
            backend.saveStore(state.store.copy(taxes = arg<Double>("taxes")))
        }
        method<Unit>("createOrUpdateStorePrinterSettings") {
            val settings = arg<StorePrinterSettings>("printerSettings")
            val state = store(settings.storeId)
            backend.saveStore(state.store.copy(printerSettings = settings))
        }
        method<List<StoreCashDrawer>>("getStoreCashDrawers") { store(arg("storeId")).cashDrawers.toList() }
        method<List<CheckinFeatureTypes>>("getStoreFeatures") { store(arg("storeId")).features }
        // Holidays belong to the store the session's token is scoped to.
        method<List<StoreHolidayHour>>("getStoreHolidays") { store(sessionStoreId).holidays.toList() }
        method<StoreHolidayHour?>("createStoreHoliday") {
            val holiday = arg<StoreHolidayHour>("storeHolidayHour").copy(id = backend.nextId(), storeId = sessionStoreId)
            store(sessionStoreId).holidays += holiday
            holiday
        }
        method<StoreHolidayHour?>("updateStoreHoliday") {
            val holiday = arg<StoreHolidayHour>("storeHolidayHour")
            val holidays = store(sessionStoreId).holidays
            val index = holidays.indexOfFirst { it.id == holiday.id }.takeIf { it >= 0 } ?: notFound("holiday ${holiday.id}")
            holiday.copy(storeId = sessionStoreId).also { holidays[index] = it }
        }
        method<Unit>("deleteStoreHoliday") {
            val id = arg<Int>("id")
            if (!store(sessionStoreId).holidays.removeIf { it.id == id }) notFound("holiday $id")
        }
        method<List<JsonObject>>("getUserStoreInvites") {
            val storeId = arg<Int>("storeId")
            store(storeId)
            backend.invites.filter { it.storeId == storeId }.map { wire.encodeToJsonElement(Invite.serializer(), it).jsonObject }
        }
        method<Unit>("deleteStoreInvite") {
            val invite = backend.invites.firstOrNull { it.id == arg<String>("id") } ?: notFound("invite")
            store(invite.storeId)
            backend.invites -= invite
        }
        method<List<StoreReviewInfo>>("getStoresReviewByOrganizationId") {
            val organizationId = arg<Int>("organizationId")
            backend.storesOf(userId, activeOnly = false).filter { it.organizationId == organizationId }.map { backend.reviewInfo(it) }
        }
        method<List<StoreReviewInfo>>("getStoresReviewByStoreIds") {
            arg<List<Int>>("storesIds").map { store(it).store }.map { backend.reviewInfo(it) }
        }
    }

    client("SystemSettingsClient") {
        method<List<SystemSetting>>("getAllSystemSettings") { backend.systemSettings.values.toList() }
        method<SystemSetting>("getSystemSettingByType") {
            val type = arg<SystemSettingsTypes>("type")
            backend.systemSettings[type] ?: notFound("system setting $type")
        }
    }
}

/** A store with the reviews it holds and their sentiment, which the review reports count. */
fun Backend.reviewInfo(store: Store): StoreReviewInfo {
    val storeReviews = reviews.storeReviewsOf(listOf(store.id))
    return StoreReviewInfo(store.id, store.name, reviews = storeReviews, analytics = storeReviews.mapNotNull { it.review?.analytic() })
}
