/*
 * Exposes organization, store, holiday, customer, permission and system-setting operations as
 * suspend functions, each run inside withRepositoryContext. Calls go either to the check-in
 * service client or to one of the core clients passed to the constructor. Most methods forward
 * their arguments and return the client result unchanged. createOrganizationAndStore and
 * updateStore instead translate between StoreEntity and the core Store model. Some methods catch
 * AdCentralClientException, log a warning through the companion logger and return null or an empty
 * list, while the rest let exceptions reach the caller.
 */
package com.ralrovio.checkin.repository.organization

import com.adcentral.apiclient.core.CustomerClient
import com.adcentral.apiclient.core.OrganizationClient
import com.adcentral.apiclient.core.StoreClient
import com.adcentral.apiclient.core.SystemSettingsClient
import com.adcentral.apiclient.core.UserClient
import com.adcentral.client.AdCentralClientException
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.core.Country
import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.core.NotificationResultTypes
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.QueryResponse
import com.adcentral.client.model.core.SmsTestRequest
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.StoreHolidayHour
import com.adcentral.client.model.core.StorePrinterSettings
import com.adcentral.client.model.core.SystemSetting
import com.adcentral.client.model.core.SystemSettingsTypes
import com.adcentral.client.model.payment.StoreCashDrawer
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.model.organization.StoreEntity
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.checkin.server.model.organization.CreateStoreRequest
import com.ralrovio.checkin.server.model.organization.DiagnosticCreditsResponse
import com.ralrovio.checkin.server.model.organization.StoreHour
import com.ralrovio.checkin.server.model.organization.StoreHoursResult
import com.ralrovio.checkin.server.model.organization.UpdateDiagnosticCreditsResponse
import com.ralrovio.checkin.server.model.organization.UserLastSeenRequest
import com.ralrovio.logger.Logger

/**
 * Holds no mutable state, only the injected clients; apiClient is internal while the core clients
 * are private, so only apiClient is reachable from the rest of the module.
 */
class OrganizationRepository(
    internal val apiClient: CheckInServiceClient,
    private val pgOrganizationClient: OrganizationClient,
    private val pgStoreClient: StoreClient,
    private val pgCustomerClient: CustomerClient,
    private val pgUserClient: UserClient,
    private val pgSystemSettingsClient: SystemSettingsClient,
) : BaseRepository() {

    /**
     * Looks the organization up by the caller's permission rather than by id; nothing is caught,
     * so client errors propagate.
     */
    suspend fun getOrganization(): Organization? = withRepositoryContext {
        return@withRepositoryContext pgOrganizationClient.getOrganizationByPermission()
    }

    /**
     * Unlike getOrganization, this lookup goes through the check-in service by explicit id.
     */
    suspend fun getOrganizationById(id: Int): Organization? = withRepositoryContext {
        return@withRepositoryContext apiClient.organization.getOrganization(id)
    }

    /**
     * The arguments to CreateStoreRequest are positional, so their order must match its
     * constructor; suite is sent in the position after address. The call's response is unwrapped
     * through its store property before copying.
     */
    suspend fun createOrganizationAndStore(organizationId: Int, store: StoreEntity): Store = withRepositoryContext {
        val created = apiClient.organization.createStore(
            CreateStoreRequest(
                organizationId,
                store.name,
                store.email,
                store.countryName,
                store.phoneNumber,
                store.address,
                store.suite,
                store.zipCode,
                store.cityName,
                store.stateName,
                store.language
            )
        ).store
        // Copy only the basic store data returned by the server
        return@withRepositoryContext Store(
            id = created.id,
            organizationId = created.organizationId,
            created = created.created,
            lastSeen = created.lastSeen,
            name = created.name,
            email = created.email,
            country = created.country,
            phoneNumber = created.phoneNumber,
            address = created.address,
            address2 = created.address2,
            postalCode = created.postalCode,
            cityName = created.cityName,
            stateName = created.stateName,
            zoneId = created.zoneId,
            language = created.language
        )
    }

    suspend fun getStore(storeId: Int): Store = withRepositoryContext {
        return@withRepositoryContext pgStoreClient.getStore(storeId)
    }

    suspend fun getStoreCashDrawers(storeId: Int): List<StoreCashDrawer>? = withRepositoryContext {
        return@withRepositoryContext pgStoreClient.getStoreCashDrawers(storeId)
    }

    /**
     * Returns the stores the user has permission for, while getAllAssignedStores asks for stores
     * assigned to the user; the two calls may return different lists.
     */
    suspend fun getStores(userId: String): List<Store> = withRepositoryContext {
        return@withRepositoryContext pgOrganizationClient.getStoresByPermission(userId)
    }

    suspend fun getAllAssignedStores(userId: String): List<Store> = withRepositoryContext {
        return@withRepositoryContext pgOrganizationClient.getStoresByUser(userId)
    }

    /**
     * Resolves the time zone from city, country and zip before building the update. If either call
     * throws AdCentralClientException, the update is abandoned, a warning is logged and null is
     * returned; other exception types propagate.
     */
    suspend fun updateStore(store: StoreEntity): Store? = withRepositoryContext {
        try {
            val zoneId = apiClient.organization.getStoreZoneId(store.cityName, store.countryName, store.zipCode)
            // Only the country name is carried into Country, with blank codes and id 0, and
            // organizationId is sent as 0. suite maps to address2 and zipCode to postalCode.
            pgStoreClient.updateStore(
                Store(
                    id = store.id,
                    organizationId = 0,
                    name = store.name,
                    email = store.email,
                    phoneNumber = store.phoneNumber,
                    country = Country(store.countryName, "", phoneCode = "", id = 0),
                    address = store.address,
                    city = store.city,
                    state = store.state,
                    cityName = store.cityName,
                    stateName = store.stateName,
                    address2 = store.suite,
                    postalCode = store.zipCode,
                    zoneId = zoneId,
                    language = store.language,
                    twilioAccountId = store.twilioAccountId,
                    twilioAuthToken = store.twilioAuthToken,
                    twilioServiceId = store.twilioServiceId,
                    longitude = store.longitude,
                    latitude = store.latitude,
                    placeId = store.placeId
                )
            )
        } catch (e: AdCentralClientException) {
            logger.w(e) { "Unexpected error message" }
            null
        }
    }

    /**
     * On failure this returns an empty list, which callers cannot tell apart from a user with no
     * permissions.
     */
    suspend fun getUserFeaturePermissions(storeId: Int, userId: String): List<CheckinFeatureTypes> =
        withRepositoryContext {
            try {
                // Feature records are reduced to their enum values and sorted by declaration
                // order, so ordinals 3, 0, 2 come back as 0, 2, 3; duplicates are kept.
                return@withRepositoryContext pgUserClient.getUserFeaturePermissions(storeId, userId)
                    .map { it.feature }
                    .sortedWith(compareBy { it.ordinal })
            } catch (e: AdCentralClientException) {
                logger.w(e) { "Unexpected error message" }
                emptyList()
            }
        }

    /**
     * The result of requestFindDiagnosticCredits passes through unchanged, and no exception is
     * caught here.
     */
    suspend fun findDiagnosticCredits(storeId: Int, organizationId: Int): DiagnosticCreditsResponse =
        withRepositoryContext {
            requestFindDiagnosticCredits(storeId, organizationId)
        }

    /**
     * batchId is forwarded as given to requestUseDiagnosticCredits, with no check on its content.
     */
    suspend fun useDiagnosticCredits(storeId: Int, organizationId: Int, batchId: String): UpdateDiagnosticCreditsResponse =
        withRepositoryContext {
            requestUseDiagnosticCredits(storeId, organizationId, batchId)
        }

    /**
     * The whole hours list is passed in one call, with no validation or deduplication here.
     */
    suspend fun createStoreHours(storeId: Int, hours: List<StoreHour>): StoreHoursResult =
        withRepositoryContext {
            requestCreateStoreHours(storeId, hours)
        }

    suspend fun findStoreHours(storeId: Int): StoreHoursResult =
        withRepositoryContext {
            requestFindStoreHours(storeId)
        }

    /**
     * An empty list is returned both on failure and when there are no holidays.
     */
    suspend fun getStoreHolidays(): List<StoreHolidayHour> = withRepositoryContext {
        try {
            pgStoreClient.getStoreHolidays()
        } catch (e: AdCentralClientException) {
            logger.w(e) { "Unexpected error message" }
            emptyList()
        }
    }

    /**
     * A null result means the create call failed with AdCentralClientException and was logged.
     */
    suspend fun createStoreHoliday(storeHolidayHour: StoreHolidayHour): StoreHolidayHour? = withRepositoryContext {
        try {
            pgStoreClient.createStoreHoliday(storeHolidayHour)
        } catch (e: AdCentralClientException) {
            logger.w(e) { "Unexpected error message" }
            null
        }
    }

    /**
     * Same contract as createStoreHoliday: the updated holiday on success, null after a logged
     * AdCentralClientException.
     */
    suspend fun updateStoreHoliday(storeHolidayHour: StoreHolidayHour): StoreHolidayHour? = withRepositoryContext {
        try {
            pgStoreClient.updateStoreHoliday(storeHolidayHour)
        } catch (e: AdCentralClientException) {
            logger.w(e) { "Unexpected error message" }
            null
        }
    }

    /**
     * The nullable Unit lets callers test success: Unit means deleted, null means a logged
     * AdCentralClientException.
     */
    suspend fun deleteStoreHoliday(id: Int): Unit? = withRepositoryContext {
        try {
            pgStoreClient.deleteStoreHoliday(id)
            // The explicit Unit makes the try expression's value Unit, whatever deleteStoreHoliday
            // returns.
            Unit
        } catch (e: AdCentralClientException) {
            logger.w(e) { "Unexpected error message" }
            null
        }
    }

    /**
     * Paging is passed straight to the search; limit and offset are not range-checked here.
     */
    suspend fun getCustomers(
        storeId: Int, query: String, limit: Int, offset: Int
    ): QueryResponse<Customer> = withRepositoryContext {
        pgCustomerClient.searchCustomers(storeId, query, limit, offset)
    }

    suspend fun createCustomer(customer: Customer): Customer = withRepositoryContext {
        pgCustomerClient.createCustomer(customer)
    }

    suspend fun updateCustomer(customer: Customer): Customer = withRepositoryContext {
        pgCustomerClient.updateCustomer(customer)
    }

    /**
     * The id comes from the check-in service, not from the core organization client.
     */
    suspend fun getAdCentralOrganizationId(): Int = withRepositoryContext {
        apiClient.organization.getAdCentralOrganizationId()
    }

    /**
     * Declared as returning Unit, so whatever the block yields is discarded and only the side
     * effect remains; errors still propagate.
     */
    suspend fun updateStoreTaxes(storeId: Int, taxes: Double) {
        withRepositoryContext {
            pgStoreClient.updateStoreTaxes(storeId, taxes)
        }
    }

    /**
     * The return type is inferred from the check-in service call.
     */
    suspend fun getOrganizationLogo(organizationId: String) = withRepositoryContext {
        apiClient.organization.getOrganizationLogo(organizationId)
    }

    suspend fun sendLastSeenOrganizations(request: UserLastSeenRequest) = withRepositoryContext {
        apiClient.organization.sendLastSeenOrganizations(request)
    }

    suspend fun getStoreFeatures(storeId: Int): List<CheckinFeatureTypes> = withRepositoryContext {
        pgStoreClient.getStoreFeatures(storeId)
    }

    suspend fun getUserStoreInvites(storeId: Int) = withRepositoryContext {
        pgStoreClient.getUserStoreInvites(storeId)
    }

    /**
     * Sends the full permission list for the invite with the given id.
     */
    suspend fun updateUserStoreInvitePermissions(id: String, permissions: List<CheckinFeatureTypes>) =
        withRepositoryContext {
            pgUserClient.updateUserStoreInvitePermissions(id, permissions)
        }

    /**
     * Goes through the check-in service and needs the store, organization and user together,
     * unlike deleteStoreInvite, which uses the store client and an invite id.
     */
    suspend fun deleteStorePermission(storeId: Int, organizationId: Int, userId: String) {
        withRepositoryContext {
            apiClient.organization.deleteStorePermission(storeId, organizationId, userId)
        }
    }

    suspend fun deleteStoreInvite(id: String) {
        withRepositoryContext {
            pgStoreClient.deleteStoreInvite(id)
        }
    }

    /**
     * A single call covers both creating and updating printer settings; the result is discarded.
     */
    suspend fun createOrUpdateStorePrinterSettings(printerSettings: StorePrinterSettings) {
        withRepositoryContext {
            pgStoreClient.createOrUpdateStorePrinterSettings(printerSettings)
        }
    }

    suspend fun getSystemSettingsValues(): List<SystemSetting> = withRepositoryContext {
        pgSystemSettingsClient.getAllSystemSettings()
    }

    /**
     * Despite the method name, the lookup is by SystemSettingsTypes, and the result is declared
     * non-null.
     */
    suspend fun getSystemValueByName(type: SystemSettingsTypes): SystemSetting = withRepositoryContext {
        pgSystemSettingsClient.getSystemSettingByType(type)
    }

    /**
     * The request takes message before phoneCode and phoneNumber, an order that differs from this
     * method's parameters.
     */
    suspend fun testSms(storeId: Int, phoneCode: String, phoneNumber: String, message: String): Boolean =
        withRepositoryContext {
            // Any result type other than SUCCESS gives false; exceptions are not caught and
            // propagate instead.
            apiClient.organization.testSMS(
                SmsTestRequest(storeId, message, phoneCode, phoneNumber)
            ).type == NotificationResultTypes.SUCCESS
        }

    /**
     * A pure local check with no network call. Every required text field must be non-empty, and
     * suite is not checked. The phone number length is counted on the raw string, inclusive of 7
     * and 15, so "5551234" (7 chars) passes while "555123" (6) fails. Any separators typed into
     * the number count toward that length.
     */
    fun isValidStore(store: StoreEntity): Boolean {
        return store.name.isNotEmpty()
                && store.email.isNotEmpty()
                && store.countryName.isNotEmpty()
                && store.phoneCode.isNotEmpty()
                && store.phoneNumber.isNotEmpty()
                && store.phoneNumber.length in 7..15
                && store.address.isNotEmpty()
                && store.zipCode.isNotEmpty()
                && store.cityName.isNotEmpty()
                && store.stateName.isNotEmpty()
    }

    companion object {
        /**
         * Shared by every instance; simpleName is non-null for a named class, so the !! does not
         * throw here.
         */
        internal val logger = Logger(OrganizationRepository::class.simpleName!!)
    }
}
