// Stand-in for the outside library com.adcentral.client.model.core (organizations, stores and users).
package com.adcentral.client.model.core

import com.adcentral.client.model.checkin.CheckinInventoryCategories
import com.adcentral.client.model.checkin.CheckinInventoryPartTypes
import com.adcentral.client.model.checkin.INVENTORY_ACCESSORIES
import com.adcentral.client.model.checkin.INVENTORY_PARTS
import com.adcentral.client.model.checkin.INVENTORY_SERVICES
import com.adcentral.client.model.review.ReviewAnalytic
import com.adcentral.client.model.review.ReviewStoreReview
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
enum class OrganizationTypes { STANDARD, PARTNER }

@Serializable
data class Organization(
    val id: Int = 0,
    val name: String = "",
    val countryCode: String = "",
    val logoUrl: String? = null,
    val created: Instant? = null,
    val allowNameInTitle: Boolean = false,
    val allowUpdateSettings: Boolean = true,
    val uuid: String = "",
    val customerId: String = "",
    val type: OrganizationTypes = OrganizationTypes.STANDARD,
    val checkinSkipInitialForm: Boolean = false,
)

@Serializable
data class Country(
    val name: String = "",
    val code: String = "",
    val phoneCode: String = "",
    val id: Int = 0,
    val phoneNumberDigits: Int = 10,
    val currencyPrefix: String? = null,
    val zoneId: String? = null,
)

@Serializable
data class City(val id: Int = 0, val name: String = "")

@Serializable
data class State(val id: Int = 0, val name: String = "", val code: String = "")

@Serializable
data class Store(
    val id: Int = 0,
    val organizationId: Int = 0,
    val created: Instant? = null,
    val lastSeen: Instant? = null,
    val name: String = "",
    val email: String = "",
    val country: Country? = null,
    val phoneNumber: String = "",
    val address: String = "",
    val address2: String? = null,
    val postalCode: String = "",
    val city: City? = null,
    val state: State? = null,
    val cityName: String = "",
    val stateName: String = "",
    val zoneId: String = "",
    val language: String? = null,
    val locale: String? = null,
    val twilioAccountId: String? = null,
    val twilioAuthToken: String? = null,
    val twilioServiceId: String? = null,
    val twilioAccountVerified: Boolean = false,
    val longitude: Double? = null,
    val latitude: Double? = null,
    val placeId: String? = null,
    val cashDrawerId: Int? = null,
    val remainingInTill: Double? = null,
    val taxes: Double? = null,
    val isDeviceTerminal: Boolean = false,
    val localdeviceid: String? = null,
    /** Paid-up flag: a store is inactive until its subscription is settled. */
    val active: Boolean = false,
    val printerSettings: StorePrinterSettings? = null,
) {
    // The inventory catalog a store offers.
    fun inventoryCategories(): List<CheckinInventoryCategories> = CheckinInventoryCategories.entries
    fun inventoryParts(): List<CheckinInventoryPartTypes> = INVENTORY_PARTS
    fun inventoryServices(): List<CheckinInventoryPartTypes> = INVENTORY_SERVICES
    fun inventoryAccessories(): List<CheckinInventoryPartTypes> = INVENTORY_ACCESSORIES
}

/** Whether the store's receipts print its policy ([policyContent]), and that policy's text. */
@Serializable
data class StorePrinterSettings(val storeId: Int = 0, val policyContent: Boolean = false, val policyText: String = "")

@Serializable
data class StorePermission(val userId: String = "", val organizationId: Int = 0, val storeId: Int = 0)

/** A store with its reviews and their sentiment analyses (matched by reviewId), for the review reports. */
@Serializable
data class StoreReviewInfo(
    val id: Int = 0,
    val name: String = "",
    val externalId: String? = null,
    val reviews: List<ReviewStoreReview> = emptyList(),
    val analytics: List<ReviewAnalytic> = emptyList(),
)

@Serializable
data class User(
    val id: String = "",
    val email: String = "",
    val firstName: String = "",
    val lastName: String = "",
    val phoneCode: String = "",
    val phoneNumber: String = "",
    val isEmailVerified: Boolean = false,
    val isPhoneVerified: Boolean = false,
    val organizationId: Int = 0,
    val firstAdmin: Boolean = false,
    val language: String = "en",
    /** Set while the user has edits not yet saved. */
    val isDirty: Boolean = false,
) {
    val name: String get() = "$firstName $lastName".trim()
}

@Serializable
data class SmsTestRequest(val storeId: Int = 0, val message: String = "", val phoneCode: String = "", val phoneNumber: String = "")

@Serializable
enum class NotificationResultTypes { SUCCESS, FAILED }

@Serializable
data class SmsTestResponse(val type: NotificationResultTypes = NotificationResultTypes.FAILED, val message: String? = null)

@Serializable
enum class SystemSettingsTypes { MAINTENANCE_ALERT }

@Serializable
data class SystemSetting(
    val type: SystemSettingsTypes = SystemSettingsTypes.MAINTENANCE_ALERT,
    val value: String = "",
    val enabled: Boolean = false,
)

enum class AdminFeatures

@Serializable
data class ImageMeasurements(val width: Int = 0, val height: Int = 0)

/** A list page and the number of rows matching in all. */
@Serializable
data class QueryResponse<T>(val rows: List<T> = emptyList(), val totalCount: Int = 0)
