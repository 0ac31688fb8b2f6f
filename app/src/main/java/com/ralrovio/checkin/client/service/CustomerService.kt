package com.ralrovio.checkin.client.service

import com.adcentral.client.model.core.Customer
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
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
import com.ralrovio.logger.Logger
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType


/**
 * Both dependencies are private and fixed once the service is constructed.
 */
class CustomerService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    // Creates a customer. When the server answers 401 it signs in again with the refresh token
    // and retries once.
    suspend fun create(request: CustomerCreateRequest): Customer {
        val response = try {
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/customers/create")
                contentType(ContentType.Application.Json)
                setBody(request)
            }.body<CustomerGetResponse>()
        } catch (e: ServiceException.Http) {
            val logger = HttpWrapper.logger
            // Every HTTP failure, 401 or not, is logged at WARN when that level passes
            // Logger.minLogLevel.
            if (Logger.Level.WARN.ordinal >= Logger.minLogLevel.ordinal) {
                logger.log(Logger.Level.WARN, logger.tag, e, null)
            }
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                if (Logger.Level.DEBUG.ordinal >= Logger.minLogLevel.ordinal) {
                    logger.log(Logger.Level.DEBUG, logger.tag, null, "Received 401, trying to sign in with refresh token")
                }
                val signInResponse = httpClient.authManager.signInWithRefreshToken()
                if (signInResponse is SignInResponse.Success) {
                    // This retry runs inside the catch block, so if it fails too, the error goes
                    // straight to the caller and no second refresh is tried.
                    httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/customers/create")
                        contentType(ContentType.Application.Json)
                        setBody(request)
                    }.body<CustomerGetResponse>()
                } else {
                    // When the refresh does not succeed, the caller gets the original 401
                    // exception, not the sign-in result.
                    throw e
                }
            } else {
                // Status codes other than 401 are rethrown as they came.
                throw e
            }
        }
        return response.customer!!
    }

    /**
     * Sends the createOrUpdate request, retrying once after signing in again
     * with the refresh token when the server answers 401.
     */
    suspend fun createOrUpdate(request: CustomerCreateRequest): Customer? {
        // Only ServiceException.Http is caught here; every other exception reaches the caller
        // unchanged.
        try {
            val response = httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/customers/createOrUpdate")
                contentType(ContentType.Application.Json)
                setBody(request)
            }.body<CustomerGetResponse>()
            return response.customer
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                // Any sign-in result other than Success rethrows the original 401, not the sign-in
                // outcome.
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    // The retry sits outside the try block, so a second 401 or any other failure
                    // goes straight to the caller with no further refresh, which keeps this from
                    // looping.
                    val response = httpClient.httpClient.post {
                        // This must match the first request's URL and body.
                        url("${serverConfig.baseCheckInUrl}/customers/createOrUpdate")
                        contentType(ContentType.Application.Json)
                        setBody(request)
                    }.body<CustomerGetResponse>()
                    return response.customer
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }
    }

    /**
     * Posts the request as JSON; exceptions other than ServiceException.Http are not caught here.
     */
    suspend fun findByInfo(request: CustomerCreateRequest): Customer {
        return try {
            httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/customers/findByInfo")
                contentType(ContentType.Application.Json)
                setBody(request)
            }.body()
        } catch (e: ServiceException.Http) {
            // Every HTTP failure is logged, including those rethrown below.
            HttpWrapper.logger.w(t = e)

            // Only a 401 leads to a token refresh; any other HTTP status is rethrown unchanged.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }
            HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }

            // A failed refresh surfaces the original 401 exception rather than a refresh error.
            if (httpClient.authManager.signInWithRefreshToken() !is SignInResponse.Success) {
                throw e
            }

            // Retry once with the refreshed session; failures here propagate.
            httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/customers/findByInfo")
                contentType(ContentType.Application.Json)
                setBody(request)
            }.body()
        }
    }

    /**
     * Returns the customer from the server's response, not the argument; non-401 HTTP errors are
     * rethrown unchanged.
     */
    suspend fun update(customer: Customer): Customer {
            val response: CustomerGetResponse = try {
                sendCustomer(customer)
            } catch (e: ServiceException.Http) {
                // retry sending the customer if received status code is Unauthorized (401)
                HttpWrapper.logger.w(e)
                if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                    HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                    // Retries only once: if the refresh sign-in fails, the original 401 is
                    // rethrown, and a failure of the second send escapes uncaught.
                    when (httpClient.authManager.signInWithRefreshToken()) {
                        is SignInResponse.Success -> sendCustomer(customer)
                        else -> throw e
                    }
                } else {
                    throw e
                }
            }
            return response.customer!!
        }

    // Posts the customer as JSON to the update endpoint and reads the server's answer.
    private suspend fun sendCustomer(customer: Customer): CustomerGetResponse =
        httpClient.httpClient.post {
            // Plain concatenation, so a trailing slash on the base URL yields a double slash.
            url(serverConfig.baseCheckInUrl + "/customers/update")
            contentType(ContentType.Application.Json)
            setBody(customer)
        }.body()

// Search call to the customer endpoint. It posts the search request, reads the response body,
// and on a 401 signs in with the refresh token and tries the request once more.
    suspend fun search(
        storeId: Int,
        query: String,
        offset: Int,
        limit: Int = 20
    ): CustomerSearchResponse =
        try {
            performSearch(storeId, query, offset, limit)
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(cause = e)

            // Only a 401 can be fixed by refreshing the session; every other HTTP error goes back
            // to the caller unchanged.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }

            HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }

            // The retry sits outside the try, so a second 401 goes straight to the caller rather
            // than looping; a failed refresh rethrows the original 401.
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> performSearch(storeId, query, offset, limit)
                else -> throw e
            }
        }

    private suspend fun performSearch(
        storeId: Int,
        query: String,
        offset: Int,
        limit: Int
    ): CustomerSearchResponse =
        httpClient.httpClient
            .post {
                url("${serverConfig.baseCheckInUrl}/customers/search")
                contentType(ContentType.Application.Json)
                // The request takes offset and limit first, unlike this method's parameter order.
                setBody(CustomerSearchRequest(offset, limit, storeId, query))
            }
            .body<CustomerSearchResponse>()

    // Fetches a customer by id from the check-in server. On a 401 the wrapper
    // signs in again with the refresh token and retries the request once.
    suspend fun getCustomer(customerId: Int): Customer {
        val response = httpClient.post<CustomerGetResponse> {
            // The path is joined by plain concatenation, so baseCheckInUrl must not end with a
            // slash.
            url(serverConfig.baseCheckInUrl + "/customers/get")
            contentType(ContentType.Application.Json)
            // The id is sent in the JSON body, not the URL, so this lookup goes out as a POST.
            setBody(CustomerGetRequest(customerId))
        }
        return response.customer!!
    }

    // On a 401 the wrapper signs in again with the refresh token and retries the request once.
    suspend fun getCustomerActivity(customerId: Int): CustomerActivityResponse =
        httpClient.post<CustomerActivityResponse> {
            url(serverConfig.baseCheckInUrl + "/customers/activity")

            // The JSON content type must be set before setBody so Ktor's content negotiation can
            // serialize the request object.
            contentType(ContentType.Application.Json)

            // The customer id travels in the JSON body, not the URL, which is why this lookup is a
            // POST.
            setBody(CustomerGetRequest(customerId))
        }

    // Posts the ids to the check-in server and returns the matching customers.
    suspend fun getCustomers(customerIds: List<Int>): List<Customer> {
        // An empty id list still sends a request.
        val res = httpClient.post<CustomerGetListResponse> {
            url("${serverConfig.baseCheckInUrl}/customers/getByList")
            // The JSON content type decides how the request object is serialized.
            contentType(ContentType.Application.Json)
            setBody(CustomerGetListRequest(customerIds = customerIds))
        }
        // Returned as the server sent it, with no check that every id matched or that order
        // follows the input.
        return res.customers
    }

    // Get customers by store ID
    suspend fun getCustomersByStoreId(storeId: Int, offset: Int, limit: Int): CustomerSearchResponse {
        // Search criteria travel in a POST body, so the paging values and store ID never appear in
        // the URL.
        val res: CustomerSearchResponse = httpClient.post {
            url("${serverConfig.baseCheckInUrl}/customers/searchByStore")
            contentType(ContentType.Application.Json)
            // Offset and limit pass through unchecked, so any bounds on them are left to the
            // server.
            setBody(CustomerSearchRequest(offset, limit, storeId, ""))
        }
        return res
    }

    // Posts the customers to the check-in server in one request. If the server answers
    // unauthorized, signs in again with the refresh token and posts once more.
    suspend fun customersBulkInsert(
        customers: List<Customer>,
        storeId: Int,
        validateEmail: Boolean,
    ): CustomerBulkInsertResponse {
        return try {
            // Only ServiceException.Http is caught below. Any other exception from this call or
            // from reading the body reaches the caller unchanged.
            val response = httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/customers/insert/bulk")
                contentType(ContentType.Application.Json)
                setBody(CustomerBulkInsertRequest(storeId, customers, validateEmail))
            }

            // The body is read as CustomerBulkInsertResponse, the type inferred from the return
            // type.
            response.body()
        } catch (exception: ServiceException.Http) {
            // Every HTTP failure is logged, including the ones rethrown right after.
            HttpWrapper.logger.w(exception)
            if (exception.statusCode != HttpStatusCode.Unauthorized.value) {
                // if other then 401, abort
                throw exception
            }

            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")

            val reSignIn = httpClient.authManager.signInWithRefreshToken()
            if (reSignIn !is SignInResponse.Success) {
                // the sign in failed, give up with the original error
                throw exception
            }

            // retry the request after the successful sign in
            val response = httpClient.httpClient.post {
                // Keep this URL and body identical to the first request. Nothing catches a failure
                // here, so a second 401 reaches the caller and the request is sent at most twice.
                url("${serverConfig.baseCheckInUrl}/customers/insert/bulk")
                contentType(ContentType.Application.Json)
                setBody(CustomerBulkInsertRequest(storeId, customers, validateEmail))
            }
            response.body()
        }
    }

// The customer-count lookup retries once after refreshing the sign-in
// when the server answers with an unauthorized status.
    suspend fun countStoreCustomers(storeId: Int): Int {
        try {
            return httpClient.httpClient.get { url("${serverConfig.baseCheckInUrl}/customers/count/$storeId") }.body<CustomerCountResponse>().totalCustomers
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(t = e)
            // Any status other than 401 is rethrown unchanged.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }

            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            httpClient.authManager.signInWithRefreshToken().also {
                // If the refresh fails, the caller gets the original HTTP error, not the sign-in
                // result.
                if (it !is SignInResponse.Success) {
                    throw e
                }
            }

            // This call sits in the catch block, so a second 401 propagates to the caller instead
            // of triggering another refresh.
            return httpClient.httpClient.get { url("${serverConfig.baseCheckInUrl}/customers/count/$storeId") }.body<CustomerCountResponse>().totalCustomers
        }
    }

    /**
     * Check duplicated customers with the given phone numbers
     *
     * @param storeId the store id
     * @param phoneNumbers list of phone numbers
     * @return list of duplicated customers
     */
    suspend fun getCustomersDuplicated(storeId: Int, phoneNumbers: List<String>): List<Customer> {
        // sends the lookup request and reads the customer list from the reply
        suspend fun execute(): List<Customer> {
            // Kept as a local function so the retry builds a fresh request from the same storeId
            // and phoneNumbers.
            return httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/customers/filter-phone-numbers")
                contentType(ContentType.Application.Json)
                setBody(
                    CustomersDuplicatedRequest(
                        storeId = storeId,
                        phoneNumbers = phoneNumbers
                    )
                )
            }.body()
        }

        return try {
            execute()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(throwable = e)

            // on an unauthorized reply, sign in again with the refresh token and retry once
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")

                // Any sign-in result other than Success falls through and rethrows the original
                // error.
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    // This call sits outside the try, so a failure on the retry, even another 401,
                    // goes straight to the caller.
                    return execute()
                }
            }

            // Only ServiceException.Http is caught; other exception types propagate without
            // logging.
            throw e
        }
    }

    // Posts the phone details to the check-in server and returns the matching customer.
    suspend fun getCustomerByPhone(
        storeId: Int,
        phoneCode: String,
        phoneNumber: String
    ): Customer? {
        val response = httpClient.post<CustomerGetResponse> {
            url("${serverConfig.baseCheckInUrl}/customers/find-by-phone-number")
            contentType(ContentType.Application.Json)
            // The lookup reuses the create-request body, setting only store ID and phone fields;
            // the remaining fields are left blank or null.
            setBody(CustomerCreateRequest(storeId, "", phoneCode, phoneNumber, null))
        }
        // Callers must handle null, which is returned whenever the response holds no customer.
        return response.customer
    }

    // Fetches the Stripe email addresses of a customer. On a 401 it signs in again with the
    // refresh token and repeats the request once.
    suspend fun getCustomerStripeEmails(customerId: Int): List<String> {
        var response: CustomerStripeEmailsResponse
        try {
            response = getStripeEmailsRequest(customerId)
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Every other HTTP error is logged and rethrown unchanged.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) throw e

            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            // If the refresh sign-in fails, the caller gets the original 401 error rather than a
            // sign-in error.
            if (httpClient.authManager.signInWithRefreshToken() !is SignInResponse.Success) throw e
            // This retry is outside the try, so any failure here, including another 401, reaches
            // the caller.
            response = getStripeEmailsRequest(customerId)
        }

        return response.stripeEmails
    }

    private suspend fun getStripeEmailsRequest(id: Int) =
        httpClient.httpClient
            .post {
                url(serverConfig.baseCheckInUrl + "/customers/stripe-emails")
                contentType(ContentType.Application.Json)
                // The customer id is sent in the JSON body, not the URL.
                setBody(CustomerGetRequest(id))
            }.body<CustomerStripeEmailsResponse>()

    // Looks up a customer by email address, signing in again with the refresh token
    // when the server answers 401.
    suspend fun getCustomerByEmail(storeId: Int, email: String): Customer? {

        // Kept as a local function so the retry after a refresh builds the same request again.
        suspend fun sendRequest(): CustomerGetResponse {
            return httpClient.httpClient.request {
                url("${serverConfig.baseCheckInUrl}/customers/find-by-email")
                contentType(ContentType.Application.Json)
                setBody(CustomerEmailRequest(storeId, email))
                method = HttpMethod.Post
            }.body()
        }

        // The try is an expression, so .customer is read from whichever call succeeded.
        return try {
            sendRequest()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    // Retried only once. A failure here, including another 401, goes to the caller
                    // without a further refresh.
                    sendRequest()
                } else {
                    throw e
                }
            } else {
                // Any status other than 401 is rethrown unchanged.
                throw e
            }
        }.customer
    }
}
