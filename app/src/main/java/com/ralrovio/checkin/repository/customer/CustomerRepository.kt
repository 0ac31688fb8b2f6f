/*
 * Wraps the customer endpoints of CheckInServiceClient in suspend functions that each run inside
 * withRepositoryContext and turn the client's answer into CustomerResult, CustomersResult or a
 * plain value. Most methods catch ServiceException, log it, and return an Error that carries the
 * exception's status code and a localized generic message. A null answer from the client becomes
 * an Error with status 0. The duplicate, phone, Stripe-email and email lookups have no catch, so a
 * ServiceException reaches their callers. A file path is also kept in two state flows: setFilePath
 * only takes a value after removeFilePath has cleared the previous one.
 */
package com.ralrovio.checkin.repository.customer

import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.core.CustomerActivity
import com.adcentral.localization.MR
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.checkin.server.model.customer.CustomerCreateRequest
import com.ralrovio.checkin.server.model.customer.CustomerResult
import com.ralrovio.checkin.server.model.customer.CustomersResult
import com.ralrovio.checkin.server.model.utils.ResponseErrorData
import com.ralrovio.logger.Logger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The client is the only data source, and every method reads it through its customer property.
 */
class CustomerRepository internal constructor(
    internal val apiClient: CheckInServiceClient
) : BaseRepository() {

    /**
     * Starts as the empty string and is created on first access; callers only see it through the
     * read-only filePathFlow.
     */
    private val _filePathFlow by lazy { MutableStateFlow("") }
    val filePathFlow: StateFlow<String> get() = _filePathFlow

    /**
     * Records whether _filePathFlow currently holds an accepted path; it starts false and only
     * setFilePath and removeFilePath change it.
     */
    private val _usingFileFlow by lazy { MutableStateFlow(false) }
    private val usingFileFlow: StateFlow<Boolean> get() = _usingFileFlow

    internal companion object {
        /**
         * Log lines are tagged with BaseRepository's simple name, not this class's name.
         */
        val logger = Logger(BaseRepository::class.simpleName!!)
    }

    /**
     * A null answer from the client gives Error(0, …), while a thrown ServiceException gives the
     * status code taken from the exception, so callers can tell the two cases apart by the code.
     */
    suspend fun create(
        customer: CustomerCreateRequest
    ): CustomerResult = withRepositoryContext {
        return@withRepositoryContext try {
            val result = apiClient.customer.create(customer)
            if (result != null) CustomerResult.Success(result)
            else {
                logger.w("Unexpected error message")
                CustomerResult.Error(
                    ResponseErrorData(
                        0, MR.strings.notifications_unexpected_error_occurred.localized()
                    )
                )
            }
        } catch (e: ServiceException) {
            logger.w("Unexpected error message", e)
            CustomerResult.Error(
                ResponseErrorData(
                    e.exceptionStatusCode(),
                    MR.strings.notifications_unexpected_error_occurred.localized()
                )
            )
        }
    }

    /**
     * Works like create but calls the client's createOrUpdate, with the same null and exception
     * handling.
     */
    suspend fun createOrUpdate(
        customer: CustomerCreateRequest
    ): CustomerResult = withRepositoryContext {
        return@withRepositoryContext try {
            val result = apiClient.customer.createOrUpdate(customer)
            if (result != null) CustomerResult.Success(result)
            else {
                logger.w("Unexpected error message")
                CustomerResult.Error(
                    ResponseErrorData(
                        0, MR.strings.notifications_unexpected_error_occurred.localized()
                    )
                )
            }
        } catch (e: ServiceException) {
            logger.w("Unexpected error message", e)
            CustomerResult.Error(
                ResponseErrorData(
                    e.exceptionStatusCode(),
                    MR.strings.notifications_unexpected_error_occurred.localized()
                )
            )
        }
    }

    /**
     * Unlike create, this method does no null check, so any answer from the client is wrapped in
     * Success as it is.
     */
    suspend fun findByInfo(
        customer: CustomerCreateRequest
    ): CustomerResult = withRepositoryContext {
        return@withRepositoryContext try {
            val result = apiClient.customer.findByInfo(customer)
            CustomerResult.Success(result)
        } catch (e: ServiceException) {
            logger.w("Unexpected error message", e)
            CustomerResult.Error(
                ResponseErrorData(
                    e.exceptionStatusCode(),
                    MR.strings.notifications_unexpected_error_occurred.localized()
                )
            )
        }
    }

    /**
     * Takes a full Customer rather than a create request; null and exception handling match
     * create.
     */
    suspend fun update(customer: Customer): CustomerResult = withRepositoryContext {
        return@withRepositoryContext try {
            val result = apiClient.customer.update(customer)
            if (result != null) CustomerResult.Success(result)
            else {
                logger.w("Unexpected error message")
                CustomerResult.Error(
                    ResponseErrorData(
                        0, MR.strings.notifications_unexpected_error_occurred.localized()
                    )
                )
            }
        } catch (e: ServiceException) {
            logger.w("Unexpected error message", e)
            CustomerResult.Error(
                ResponseErrorData(
                    e.exceptionStatusCode(),
                    MR.strings.notifications_unexpected_error_occurred.localized()
                )
            )
        }
    }

    /**
     * The offset goes straight to the client; the page size is not set here.
     */
    suspend fun search(
        storeId: Int,
        query: String,
        offset: Int
    ): CustomersResult = withRepositoryContext {
        return@withRepositoryContext try {
            val result = apiClient.customer.search(
                storeId,
                query,
                offset
            )
            // totalCustomers comes from the server and can be larger than the number of customers
            // on this page.
            CustomersResult.Success(result.customers, result.totalCustomers)
        } catch (e: ServiceException) {
            logger.w("Unexpected error message", e)
            CustomersResult.Error(
                ResponseErrorData(
                    e.exceptionStatusCode(),
                    MR.strings.notifications_unexpected_error_occurred.localized()
                )
            )
        }
    }

    /**
     * Fetches one customer by id; a null answer becomes Error with status 0, as in create.
     */
    suspend fun get(customerId: Int): CustomerResult = withRepositoryContext {
        return@withRepositoryContext try {
            val result = apiClient.customer.getCustomer(customerId)
            if (result != null) CustomerResult.Success(result)
            else {
                logger.w("Unexpected error message")
                CustomerResult.Error(
                    ResponseErrorData(
                        0, MR.strings.notifications_unexpected_error_occurred.localized()
                    )
                )
            }
        } catch (e: ServiceException) {
            logger.w("Unexpected error message", e)
            CustomerResult.Error(
                ResponseErrorData(
                    e.exceptionStatusCode(),
                    MR.strings.notifications_unexpected_error_occurred.localized()
                )
            )
        }
    }

    /**
     * Any ServiceException gives an empty list, so callers cannot tell a failed load from a
     * customer with no activity.
     */
    suspend fun getActivity(customerId: Int): List<CustomerActivity> = withRepositoryContext {
        return@withRepositoryContext try {
            apiClient.customer.getCustomerActivity(customerId).activities
        } catch (e: ServiceException) {
            logger.w("Unable to load customer activity", e)
            emptyList()
        }
    }

    /**
     * Overload of get that fetches several ids in one call.
     */
    suspend fun get(customerIds: List<Int>): CustomersResult = withRepositoryContext {
        return@withRepositoryContext try {
            val result = apiClient.customer.getCustomers(customerIds)
            // The total here is the returned list's size, so ids the server does not return are
            // not counted. For example, ids [1, 2, 3] with only 1 and 3 found gives a total of 2.
            CustomersResult.Success(result, result.size)
        } catch (e: ServiceException) {
            logger.w("Unexpected error message", e)
            CustomersResult.Error(
                ResponseErrorData(
                    e.exceptionStatusCode(),
                    MR.strings.notifications_unexpected_error_occurred.localized()
                )
            )
        }
    }

    /**
     * offset and limit are passed to the client unchanged; totalCustomers is the server's count
     * for the whole store.
     */
    suspend fun getCustomersByStoreId(storeId: Int, offset: Int, limit: Int): CustomersResult = withRepositoryContext {
        return@withRepositoryContext try {
            val response = apiClient.customer.getCustomersByStoreId(storeId, offset, limit)
            CustomersResult.Success(response.customers, response.totalCustomers)
        } catch (e: ServiceException) {
            logger.w("Unexpected error message", e)
            CustomersResult.Error(
                ResponseErrorData(
                    e.exceptionStatusCode(),
                    MR.strings.notifications_unexpected_error_occurred.localized()
                )
            )
        }
    }

    // Only takes effect while no file path is in use
    suspend fun setFilePath(value: String) = withRepositoryContext {
        // If setFilePath("a") is followed by setFilePath("b"), the path stays "a" until
        // removeFilePath runs.
        if (!usingFileFlow.value) {
            _filePathFlow.value = value
            _usingFileFlow.value = true
        }
    }

    /**
     * Clears both flows, so the next setFilePath call is accepted.
     */
    suspend fun removeFilePath() = withRepositoryContext {
        _filePathFlow.value = ""
        _usingFileFlow.value = false
    }

    /**
     * This method runs outside withRepositoryContext, unlike the others, and validateEmail
     * defaults to true.
     */
    suspend fun customersBulkInsert(
        customers: List<Customer>,
        storeId: Int,
        validateEmail: Boolean = true
    ): Boolean {
        return try {
            // The result is the value field of the client's response; any ServiceException turns
            // into false.
            apiClient.customer.customersBulkInsert(customers, storeId, validateEmail).value
        } catch (e: ServiceException) {
            logger.w("Unexpected error message", e)
            false
        }
    }

    /**
     * A failure returns 0, which looks the same as a store with no customers.
     */
    suspend fun countStoreCustomers(storeId: Int): Int = withRepositoryContext {
        return@withRepositoryContext try {
            apiClient.customer.countStoreCustomers(storeId)
        } catch (e: ServiceException) {
            logger.w("Unexpected error message", e)
            0
        }
    }

    /**
     * There is no catch here, so a ServiceException from the client reaches the caller.
     */
    suspend fun getCustomersDuplicated(
        storeId: Int,
        phoneNumbers: List<String>
    ): List<Customer> = withRepositoryContext {
        return@withRepositoryContext apiClient.customer.getCustomersDuplicated(storeId, phoneNumbers)
    }

    /**
     * Reports whether the client finds a customer for this store, phone code and number;
     * exceptions are not caught.
     */
    suspend fun existsCustomerPhoneNumber(
        storeId: Int,
        phoneCode: String,
        phoneNumber: String
    ): Boolean {
        return withRepositoryContext {
            val customer =
                apiClient.customer.getCustomerByPhone(storeId, phoneCode, phoneNumber)
            // A non-null customer means the phone number is already used in the store.
            customer != null
        }
    }

    /**
     * Returns the client's list as it is; exceptions reach the caller.
     */
    suspend fun getCustomerStripeEmails(customerId: Int): List<String> = withRepositoryContext {
        apiClient.customer.getCustomerStripeEmails(customerId)
    }

    /**
     * The return type is whatever getCustomerByEmail returns, and exceptions are not caught.
     */
    suspend fun existsCustomerEmail(storeId: Int, email: String) = withRepositoryContext {
        apiClient.customer.getCustomerByEmail(storeId, email)
    }
}
