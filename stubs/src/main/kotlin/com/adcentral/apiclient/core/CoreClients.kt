// Stand-in for the outside library's API client (com.adcentral.apiclient.core: users, organizations, stores, customers, settings).
package com.adcentral.apiclient.core

import com.adcentral.apiclient.base.GraphileApiClient
import com.adcentral.apiclient.base.GraphileClient
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.QueryResponse
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.StoreHolidayHour
import com.adcentral.client.model.core.StorePrinterSettings
import com.adcentral.client.model.core.StoreReviewInfo
import com.adcentral.client.model.core.StoreTillCount
import com.adcentral.client.model.core.SystemSetting
import com.adcentral.client.model.core.SystemSettingsTypes
import com.adcentral.client.model.core.User
import com.adcentral.client.model.payment.StoreCashDrawer
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** One desktop feature a user may use in a store. */
@Serializable
data class UserFeaturePermission(val storeId: Int = 0, val userId: String = "", val feature: CheckinFeatureTypes)

class UserClient(graphileApiClient: GraphileApiClient) : GraphileClient(graphileApiClient) {
    suspend fun getUser(): User = call("getUser")
    suspend fun getUserInfo(): User? = call("getUserInfo")
    suspend fun updateUser(user: User): User = call("updateUser") { "user"(user) }
    suspend fun getUserFeaturePermissions(storeId: Int, userId: String): List<UserFeaturePermission> =
        call("getUserFeaturePermissions") { "storeId"(storeId); "userId"(userId) }
    suspend fun createOrUpdateUserDesktopFeature(userId: String, storeId: Int, feature: CheckinFeatureTypes): Unit =
        call("createOrUpdateUserDesktopFeature") { "userId"(userId); "storeId"(storeId); "feature"(feature) }
    suspend fun deleteUserDesktopFeature(userId: String, storeId: Int, feature: CheckinFeatureTypes): Unit =
        call("deleteUserDesktopFeature") { "userId"(userId); "storeId"(storeId); "feature"(feature) }
    suspend fun updateUserStoreInvitePermissions(id: String, permissions: List<CheckinFeatureTypes>): Unit =
        call("updateUserStoreInvitePermissions") { "id"(id); "permissions"(permissions) }
}

class OrganizationClient(graphileApiClient: GraphileApiClient) : GraphileClient(graphileApiClient) {
    suspend fun getOrganizationByPermission(): Organization? = call("getOrganizationByPermission")
    suspend fun getStoresByPermission(userId: String): List<Store> = call("getStoresByPermission") { "userId"(userId) }
    suspend fun getStoresByUser(userId: String): List<Store> = call("getStoresByUser") { "userId"(userId) }
}

class StoreClient(graphileApiClient: GraphileApiClient) : GraphileClient(graphileApiClient) {
    suspend fun getStore(storeId: Int): Store = call("getStore") { "storeId"(storeId) }
    suspend fun updateStore(store: Store): Store? = call("updateStore") { "store"(store) }
    suspend fun updateStoreTaxes(storeId: Int, taxes: Double): Unit =
        call("updateStoreTaxes") { "storeId"(storeId); "taxes"(taxes) }
    suspend fun getStoreCashDrawers(storeId: Int): List<StoreCashDrawer> = call("getStoreCashDrawers") { "storeId"(storeId) }
    suspend fun getStoreFeatures(storeId: Int): List<CheckinFeatureTypes> = call("getStoreFeatures") { "storeId"(storeId) }
    suspend fun getStoreExpenses(storeId: Int, since: Instant, until: Instant, offset: Int, limit: Int): List<StoreTillCount> =
        call("getStoreExpenses") { "storeId"(storeId); "since"(since); "until"(until); "offset"(offset); "limit"(limit) }
    suspend fun getStoreHolidays(): List<StoreHolidayHour> = call("getStoreHolidays")
    suspend fun createStoreHoliday(storeHolidayHour: StoreHolidayHour): StoreHolidayHour? =
        call("createStoreHoliday") { "storeHolidayHour"(storeHolidayHour) }
    suspend fun updateStoreHoliday(storeHolidayHour: StoreHolidayHour): StoreHolidayHour? =
        call("updateStoreHoliday") { "storeHolidayHour"(storeHolidayHour) }
    suspend fun deleteStoreHoliday(id: Int): Unit = call("deleteStoreHoliday") { "id"(id) }
    suspend fun getUserStoreInvites(storeId: Int): List<JsonObject> = call("getUserStoreInvites") { "storeId"(storeId) }
    suspend fun deleteStoreInvite(id: String): Unit = call("deleteStoreInvite") { "id"(id) }
    suspend fun createOrUpdateStorePrinterSettings(printerSettings: StorePrinterSettings): Unit =
        call("createOrUpdateStorePrinterSettings") { "printerSettings"(printerSettings) }
    suspend fun getStoresReviewByOrganizationId(organizationId: Int): List<StoreReviewInfo> =
        call("getStoresReviewByOrganizationId") { "organizationId"(organizationId) }
    suspend fun getStoresReviewByStoreIds(storesIds: List<Int>): List<StoreReviewInfo> =
        call("getStoresReviewByStoreIds") { "storesIds"(storesIds) }
}

class CustomerClient(graphileApiClient: GraphileApiClient) : GraphileClient(graphileApiClient) {
    suspend fun searchCustomers(storeId: Int, query: String, limit: Int, offset: Int): QueryResponse<Customer> =
        call("searchCustomers") { "storeId"(storeId); "query"(query); "limit"(limit); "offset"(offset) }
    suspend fun createCustomer(customer: Customer): Customer = call("createCustomer") { "customer"(customer) }
    suspend fun updateCustomer(customer: Customer): Customer = call("updateCustomer") { "customer"(customer) }
}

class SystemSettingsClient(graphileApiClient: GraphileApiClient) : GraphileClient(graphileApiClient) {
    suspend fun getAllSystemSettings(): List<SystemSetting> = call("getAllSystemSettings")
    suspend fun getSystemSettingByType(type: SystemSettingsTypes): SystemSetting = call("getSystemSettingByType") { "type"(type) }
}
