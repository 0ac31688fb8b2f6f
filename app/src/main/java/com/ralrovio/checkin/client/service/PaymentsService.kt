/*
 * Wraps the check-in server's payment endpoints: card payments, refunds, digital ticket links,
 * Stripe accounts and checkout sessions, terminal readers and locations, payment intents and
 * reader actions. Each method builds a JSON request model, sends it to serverConfig.baseCheckInUrl
 * plus a fixed path, and decodes the answer into a typed model. A few methods go through
 * HttpWrapper's own post and get helpers. Most call the wrapped client directly, catch
 * ServiceException.Http, and on status 401 call authManager.signInWithRefreshToken. After a
 * successful sign-in they replay the identical request once; otherwise they rethrow the original
 * exception. The class holds no mutable state of its own, so its methods need no particular call
 * order.
 */
package com.ralrovio.checkin.client.service

import com.adcentral.client.model.payment.PaymentCardIntentDB
import com.adcentral.client.model.payment.PaymentDB
import com.adcentral.client.model.payment.PaymentFacilitatorTypes
import com.adcentral.client.model.payment.PaymentPlatformOriginTypes
import com.adcentral.client.model.payment.PaymentTerminalLocationDB
import com.adcentral.client.model.payment.PaymentTerminalReaderDB
import com.adcentral.client.model.payment.PaymentTerminalReaderOsTypes
import com.adcentral.client.model.payment.PaymentTypes
import com.ralrovio.adcentral.payments.server.model.CancelActionReaderRequest
import com.ralrovio.adcentral.payments.server.model.CreateMobilePaymentRequest
import com.ralrovio.adcentral.payments.server.model.CreatePaymentCheckoutSessionRequest
import com.ralrovio.adcentral.payments.server.model.CreatePaymentRefundRequest
import com.ralrovio.adcentral.payments.server.model.CreatePaymentRequest
import com.ralrovio.adcentral.payments.server.model.CreatePaymentResponse
import com.ralrovio.adcentral.payments.server.model.CreateRefundResponse
import com.ralrovio.adcentral.payments.server.model.CreateStripeTerminalRequest
import com.ralrovio.adcentral.payments.server.model.CreateTerminalPaymentRequest
import com.ralrovio.adcentral.payments.server.model.CurrencyType
import com.ralrovio.adcentral.payments.server.model.DeleteStripeTerminalReaderRequest
import com.ralrovio.adcentral.payments.server.model.GetBalanceDueResponse
import com.ralrovio.adcentral.payments.server.model.GetLatestPaymentIntentRequest
import com.ralrovio.adcentral.payments.server.model.GetPaymentsByCardIntentRequest
import com.ralrovio.adcentral.payments.server.model.GetReadersByStoreIdRequest
import com.ralrovio.adcentral.payments.server.model.GetStripeSecretRequest
import com.ralrovio.adcentral.payments.server.model.GetStripeSecretResponse
import com.ralrovio.adcentral.payments.server.model.GetStripeTerminalReaderRequest
import com.ralrovio.adcentral.payments.server.model.PaymentAccountLinkResponse
import com.ralrovio.adcentral.payments.server.model.PaymentCheckoutSessionResponse
import com.ralrovio.adcentral.payments.server.model.PaymentFacilitatorStatusRequest
import com.ralrovio.adcentral.payments.server.model.PaymentFacilitatorStatusResponse
import com.ralrovio.adcentral.payments.server.model.PaymentFacilitatorStoreResponse
import com.ralrovio.adcentral.payments.server.model.RegisterTerminalLocationRequest
import com.ralrovio.adcentral.payments.server.model.RegisterTerminalReaderRequest
import com.ralrovio.adcentral.payments.server.model.SendLinkRequest
import com.ralrovio.adcentral.payments.server.model.UpdateStripeTerminalReaderRequest
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.logger.d
import com.ralrovio.logger.w
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.post
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType


/**
 * Every method reads only the two constructor values. The wrapper supplies its request helpers,
 * the raw client (httpClient.httpClient) and the auth manager. The config supplies the base URL
 * that each endpoint path is appended to.
 */
class PaymentsService(
  private val httpClient: HttpWrapper,
  private val serverConfig: ServerConfig,
) {
    // The wrapper retries once after a refresh-token sign-in when the server answers unauthorized.
    suspend fun getStripeAccountStatus(
        storeId: Int,
        organizationId: Int,
    ): PaymentFacilitatorStatusResponse {
        // The wrapper's generic post decodes into the declared type of res. This method has no
        // catch of its own, so any exception thrown by the wrapper reaches the caller unchanged.
        val res: PaymentFacilitatorStatusResponse =
            httpClient.post {
                // The path starts with a slash and is joined to the base URL by plain
                // concatenation. A base URL that already ends in a slash therefore yields a double
                // slash.
                url(serverConfig.baseCheckInUrl + "/payments/stripe/get/account-status")
                contentType(ContentType.Application.Json)
                // The facilitator is always STRIPE, and organizationId is passed into the
                // request's organizationAdcId field.
                setBody(
                    PaymentFacilitatorStatusRequest(
                        paymentService = PaymentFacilitatorTypes.STRIPE,
                        storeId = storeId,
                        organizationAdcId = organizationId,
                    ),
                )
            }
        return res
    }

    // Creates a Stripe account for the store and returns its Stripe link, or null if none was sent.
    suspend fun createStripeAccount(storeId: Int, organizationId: Int): String? {
        // Goes through the wrapper's post helper with no local catch, so request or decoding
        // failures propagate to the caller.
        val stripeAccountResponse: PaymentFacilitatorStoreResponse = httpClient.post {
            url(serverConfig.baseCheckInUrl + "/payments/stripe/create/account")
            contentType(ContentType.Application.Json)
            setBody(PaymentFacilitatorStatusRequest(facilitator = PaymentFacilitatorTypes.STRIPE, storeId = storeId, organizationId = organizationId))
        }

        // The ?. operator yields null both when stripeData is absent and when it carries no link,
        // instead of throwing.
        return stripeAccountResponse.stripeData?.link
    }

    // Requests a Stripe account link; on a 401 it signs in again with the
    // refresh token and retries the request once.
    suspend fun createStripeAccountLink(storeId: Int, organizationId: Int): String = try {
        // The function body is a single try expression. Its value is response.url from the first
        // attempt, or response.url from the retry branch after a 401. The raw client is used here,
        // and body() decodes into the declared PaymentAccountLinkResponse.
        val response: PaymentAccountLinkResponse = httpClient.httpClient.post("${serverConfig.baseCheckInUrl}/payments/stripe/create/link") {
            contentType(ContentType.Application.Json)
            setBody(
                PaymentFacilitatorStatusRequest(
                    status = PaymentFacilitatorTypes.STRIPE,
                    storeId = storeId,
                    organizationId = organizationId
                )
            )
        }.body()
        response.url
    } catch (exception: ServiceException.Http) {
        // Every Http failure is logged as a warning before its status is inspected, so errors that
        // are not 401 are logged once and then rethrown unchanged.
        HttpWrapper.logger.w(exception)
        if (exception.statusCode != HttpStatusCode.Unauthorized.value) {
            throw exception
        }
        HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
        // Only a SignInResponse.Success leads to a second attempt. Any other sign-in outcome
        // rethrows the original 401 exception, not a sign-in error.
        val signInResult = httpClient.authManager.signInWithRefreshToken()
        if (signInResult is SignInResponse.Success) {
            // The retry sends the same body as the first attempt. It runs inside the catch block,
            // so if it fails again, even with another 401, that exception leaves the method and no
            // third attempt is made.
            val response: PaymentAccountLinkResponse = httpClient.httpClient.post("${serverConfig.baseCheckInUrl}/payments/stripe/create/link") {
                contentType(ContentType.Application.Json)
                setBody(
                    PaymentFacilitatorStatusRequest(
                        status = PaymentFacilitatorTypes.STRIPE,
                        storeId = storeId,
                        organizationId = organizationId
                    )
                )
            }.body()
            response.url
        } else {
            throw exception
        }
    }

    // Posts a payment to the check-in server and returns whether it was accepted,
    // signing in again once when the server reports an unauthorized request.
    suspend fun createPayment(
        storeId: Int,
        organizationId: Int,
        ticketId: Int,
        cashDrawerId: Int,
        amount: Double,
        type: PaymentTypes,
        note: String?
    ): Boolean {
        // A local suspend function, so the first attempt and the retry send byte-for-byte the same
        // request. CreatePaymentRequest is built positionally, so the argument order must match
        // its constructor. The ticket id is sent as a string, the currency is fixed to USD, and
        // the platform origin is a fixed constant.
        suspend fun sendRequest(): CreatePaymentResponse {
            return httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/payments/create/payment")
                contentType(ContentType.Application.Json)
                setBody(
                    CreatePaymentRequest(
                        "",
                        storeId,
                        organizationId,
                        ticketId.toString(),
                        cashDrawerId,
                        amount,
                        CurrencyType.USD,
                        type,
                        note,
                        PaymentPlatformOriginTypes.ADCENTRAL_DESKTOP_APP
                    )
                )
            }.body()
        }

        // The outer try catches any Exception. That includes the rethrown 401, a failed retry and
        // errors other than 401, and all of them become false. Callers therefore cannot tell a
        // payment the server refused from a request that never completed.
        try {
            return try {
                val response = sendRequest()
                // A null result from the server counts as not accepted, so the method returns
                // false.
                response.result ?: false
            } catch (e: ServiceException.Http) {
                HttpWrapper.logger.w(e)
                // Only status 401 leads to a sign-in and a retry; any other status is rethrown
                // here and turned into false by the outer catch.
                if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                    HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                    val isSignedIn =
                        httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success

                    if (isSignedIn) {
                        // The retry applies the same null-to-false rule as the first attempt. If
                        // it throws, the outer catch turns that into false as well.
                        sendRequest().result ?: false
                    } else {
                        throw e
                    }
                } else {
                    throw e
                }
            }
        } catch (e: Exception) {
            e.cause?.message
            return false
        }
    }

    /**
     * Posts a refund request to the check-in server and returns the server's result,
     * or false if the request fails for any reason.
     */
    suspend fun createRefund(
        storeId: Int,
        organizationId: Int,
        ticketId: Int,
        cashDrawerId: Int,
        amount: Double,
        type: PaymentTypes,
        note: String?,
        paymentId: Int?
    ): Boolean {
        // Uses the wrapper's post helper. Any Exception it throws, whether from the request or
        // from decoding, makes the method return false instead of propagating.
        return try {
            val response: CreateRefundResponse = httpClient.post {
                url("${serverConfig.baseCheckInUrl}/payments/create/refund")
                contentType(ContentType.Application.Json)
                // Named arguments map the method parameters onto the refund model. paymentId may
                // be null and is passed through as is, the ticket id is sent as a string, and the
                // currency is fixed to USD.
                setBody(CreatePaymentRefundRequest(
                    paymentId = paymentId,
                    paymentType = type,
                    refundAmount = amount,
                    cashDrawerId = cashDrawerId,
                    refundReasonComment = note,
                    currencyType = CurrencyType.USD,
                    paymentSource = "",
                    storeId = storeId,
                    organizationId = organizationId,
                    ticketId = ticketId.toString(),
                    paymentOriginId = PaymentPlatformOriginTypes.ADCENTRAL_DESKTOP_APP
                ))
            }
            // The server's result is returned directly, so false can mean either a refusal by the
            // server or a caught exception.
            response.result
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Sends a link to a digital ticket
     *
     * @param storeId Store ID
     * @param email End user email
     * @param phoneCode End user phone code
     * @param phoneNumber End user phone number
     * @param paymentType Payment type
     * @param isSharingDigitalTicket Indicates if this is a digital ticket sharing feature
     * @param isCheckoutSession Indicates if this is a checkout session
     * @param ticketUuid Ticket GUID
     * @param url Url sent with the link request
     * @throws ServiceException if an error occurs
     *
     * POST /payments/send/digital-ticket
     */
    suspend fun sendDigitalTicket(
        storeId: Int,
        email: String,
        phoneCode: String,
        phoneNumber: String,
        paymentType: PaymentTypes,
        isSharingDigitalTicket: Boolean,
        isCheckoutSession: Boolean,
        ticketUuid: String,
        url: String
    ) {
        // The request is captured as a builder lambda so that the first attempt and the retry
        // apply the same URL, content type and body. Each post call runs the lambda on its own new
        // request builder.
        val request: HttpRequestBuilder.() -> Unit = {
            val baseUrl = serverConfig.baseCheckInUrl
            url("$baseUrl/payments/send/digital-ticket")
            contentType(ContentType.Application.Json)
            setBody(
                SendLinkRequest(
                    storeId = storeId,
                    email = email,
                    countryCode = phoneCode,
                    phoneNumber = phoneNumber,
                    paymentType = paymentType,
                    ticketUuid = ticketUuid,
                    isSharingDigitalTicket = isSharingDigitalTicket,
                    isCheckoutSession = isCheckoutSession,
                    url = url
                )
            )
        }
        try {
            // The body is read as Unit, so nothing is returned. Success is signalled only by the
            // absence of an exception.
            httpClient.httpClient.post { request() }.body<Unit>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Statuses other than 401 are rethrown at once, after being logged.
            if (e.statusCode != HttpStatusCode.Unauthorized.value)
                throw e
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")

            val signInResponse = httpClient.authManager.signInWithRefreshToken()

            // A sign-in outcome other than success rethrows the original 401 exception.
            if (signInResponse !is SignInResponse.Success)
                throw e

            // The single retry runs outside the try, so a second failure of any kind propagates to
            // the caller.
            httpClient.httpClient.post { request() }.body<Unit>()
        }
    }

    // Creates a Stripe checkout session for the ticket and returns its checkout link, if any.
    suspend fun createPaymentCheckoutSession(
        storeId: Int,
        organizationId: Int,
        ticketId: Int,
        amount: Double,
        ticketUuid: String
    ): String? {
        // Uses the wrapper's post helper with an explicit type argument. The first six constructor
        // arguments are positional and must keep the model's order. The ticket id travels as
        // orderOriginId in string form, and the currency is fixed to USD.
        val checkoutSessionResponse = httpClient.post<PaymentCheckoutSessionResponse> {
            url(serverConfig.baseCheckInUrl + "/payments/create/checkout-session")
            contentType(ContentType.Application.Json)
            setBody(
                CreatePaymentCheckoutSessionRequest(
                    PaymentFacilitatorTypes.STRIPE,
                    "",
                    storeId,
                    organizationId,
                    amount,
                    ticketUuid,
                    currencyType = CurrencyType.USD,
                    platformOrigin = PaymentPlatformOriginTypes.ADCENTRAL_DESKTOP_APP,
                    orderOriginId = ticketId.toString()
                )
            )
        }

        // Returns null when the response has no stripeData or no link in it.
        return checkoutSessionResponse.stripeData?.link
    }

    /**
     * Fetches the balance due on a ticket. When the server answers as unauthorised, the wrapper
     * signs in again with the refresh token and retries the request once.
     */
    suspend fun getTicketBalanceDue(ticketId: Int): Double {
        // An HTTP GET through the wrapper's get helper, with the ticket id placed in the path
        // rather than in a body. For example, ticketId 42 requests "/payments/get/balance/42"
        // under the base URL.
        val response = httpClient.get<GetBalanceDueResponse> {
            url("${serverConfig.baseCheckInUrl}/payments/get/balance/$ticketId")
            contentType(ContentType.Application.Json)
        }
        // The balance is returned exactly as the server decoded it, with no rounding.
        return response.balance
    }

    // Looks up the payment terminal readers of a store; on a 401 it refreshes the
    // session once and repeats the request.
    suspend fun getReadersByStoreId(storeId: Int): List<PaymentTerminalReaderDB> {
        // The reader list is decoded straight from the raw client's response into the declared
        // return type. The store id is the only field of the request body.
        try {
            return httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/payments/stripe/get/readers-by-store-id")
                contentType(ContentType.Application.Json)
                setBody(GetReadersByStoreIdRequest(storeId))
            }.body()
        } catch (e: ServiceException.Http) {
            // The exception is passed as the logger's named t argument, so it is logged as a
            // throwable rather than as a message.
            HttpWrapper.logger.w(t = e)
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }

            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            val signInResponse = httpClient.authManager.signInWithRefreshToken()
            // After a successful sign-in, the identical request is sent once and its list is
            // returned. A failure of this retry propagates out of the catch block.
            if (signInResponse is SignInResponse.Success) {
                return httpClient.httpClient.post {
                    url(serverConfig.baseCheckInUrl + "/payments/stripe/get/readers-by-store-id")
                    contentType(ContentType.Application.Json)
                    setBody(GetReadersByStoreIdRequest(storeId))
                }.body()
            }
            // Reached both for statuses other than 401 and when the sign-in does not succeed, so
            // the caller always receives the original exception.
            throw e
        }
    }

    /**
     * Retrieves the list of locations for the specified store id
     * @param storeId The id of the store for which the locations should be retrieved
     * @return The list of locations
     */
    suspend fun getLocationByStoreId(storeId: Int): List<PaymentTerminalLocationDB> {
        // Sends the same GetReadersByStoreIdRequest body as getReadersByStoreId; only the endpoint
        // path differs. The local function keeps the first attempt and the retry identical.
        suspend fun fetchLocations(): List<PaymentTerminalLocationDB> {
            return httpClient.httpClient
                    .post {
                        url(serverConfig.baseCheckInUrl + "/payments/stripe/get/location-by-store-id")
                        contentType(ContentType.Application.Json)
                        setBody(GetReadersByStoreIdRequest(storeId))
                    }
                    .body()
        }

        return try {
            fetchLocations()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // On an unauthorized response, refresh the session once and retry the request
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    // Returns the retry's result directly; if the retry fails, its exception
                    // propagates past this catch.
                    return fetchLocations()
                }
            }

            // Reached for any status other than 401, and for a 401 whose sign-in did not succeed.
            throw e
        }
    }

// Registers a payment terminal reader with the server. When the server answers 401 it
// signs in again with the refresh token and sends the registration once more.
    suspend fun registerTerminalReader(
        readerId: String?,
        osType: PaymentTerminalReaderOsTypes,
        organizationId: Int,
        locationId: Int,
        storeId: Int,
        name: String
    ): PaymentTerminalReaderDB {
        // The URL is passed as post's first argument rather than set inside the builder.
        // RegisterTerminalReaderRequest is positional, so readerId (which may be null), osType,
        // organizationId, locationId, storeId and name must keep this order.
        try {
            return httpClient.httpClient
                .post(serverConfig.baseCheckInUrl + "/payments/stripe/get/register-terminal-reader") {
                    contentType(ContentType.Application.Json)
                    setBody(
                        RegisterTerminalReaderRequest(
                            readerId,
                            osType,
                            organizationId,
                            locationId,
                            storeId,
                            name
                        )
                    )
                }
                .body<PaymentTerminalReaderDB>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Retry once after refreshing the session on 401
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")

                val signInResponse = httpClient.authManager.signInWithRefreshToken()
                // Only a successful sign-in repeats the registration. Otherwise control falls out
                // of the if blocks to the rethrow below.
                if (signInResponse is SignInResponse.Success) {
                    return httpClient.httpClient
                        .post(serverConfig.baseCheckInUrl + "/payments/stripe/get/register-terminal-reader") {
                            contentType(ContentType.Application.Json)
                            setBody(
                                RegisterTerminalReaderRequest(
                                    readerId,
                                    osType,
                                    organizationId,
                                    locationId,
                                    storeId,
                                    name
                                )
                            )
                        }
                        .body<PaymentTerminalReaderDB>()

                }
            }
            // Reached for statuses other than 401 and for a failed sign-in, so the original
            // exception is what the caller sees.
            throw e
        }
    }

// Client for the payments endpoints of the check-in server. The terminal reader
// update call retries once after a refresh-token sign-in when the server answers 401.
    suspend fun updateTerminalReader(readerId: Int, name: String): PaymentTerminalReaderDB {
        // The whole body is a try expression, so the decoded reader from either the first attempt
        // or the single retry becomes the return value.
        return try {
            // The request model holds only the reader id and the new name. It is rebuilt for the
            // retry with the same values.
            val request = UpdateStripeTerminalReaderRequest(readerId, name)
            val response = httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/payments/stripe/get/update-terminal-reader")
                contentType(ContentType.Application.Json)
                setBody(request)
            }
            response.body<PaymentTerminalReaderDB>()
        } catch (httpException: ServiceException.Http) {
            HttpWrapper.logger.w(httpException)

            if (httpException.statusCode == HttpStatusCode.Unauthorized.value) {
                // Uses the logger's lambda form, so the message is built only when the logger
                // evaluates it.
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }

                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    val request = UpdateStripeTerminalReaderRequest(readerId, name)
                    val response = httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/payments/stripe/get/update-terminal-reader")
                        contentType(ContentType.Application.Json)
                        setBody(request)
                    }
                    response.body<PaymentTerminalReaderDB>()
                } else {
                    throw httpException
                }
            } else {
                throw httpException
            }
        }
    }

    /**
     * Deletes a registered Stripe Terminal reader.
     * On a 401 the session is refreshed and the request is sent once more.
     */
    suspend fun deleteTerminalReader(readerId: Int): PaymentTerminalReaderDB = try {
        // The reader id is the only field sent. The server's answer is decoded into a
        // PaymentTerminalReaderDB and returned.
        httpClient.httpClient.post {
            url(serverConfig.baseCheckInUrl + "/payments/stripe/get/delete-terminal-reader")
            contentType(ContentType.Application.Json)
            setBody(DeleteStripeTerminalReaderRequest(readerId = readerId))
        }.body<PaymentTerminalReaderDB>()
    } catch (e: ServiceException.Http) {
        HttpWrapper.logger.w(e)
        if (e.statusCode == HttpStatusCode.Unauthorized.value) {
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            // The sign-in result is matched with when. Only SignInResponse.Success repeats the
            // delete; every other outcome falls into the else branch.
            when (val response = httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> {
                    // we logged in successfully, try again
                    httpClient.httpClient.post {
                        url(serverConfig.baseCheckInUrl + "/payments/stripe/get/delete-terminal-reader")
                        contentType(ContentType.Application.Json)
                        setBody(
                            DeleteStripeTerminalReaderRequest(
                                readerId = readerId,
                            )
                        )
                    }.body<PaymentTerminalReaderDB>()
                }

                else -> {
                    // the session could not be refreshed, rethrow the original error
                    throw e
                }
            }
        } else {
            throw e
        }
    }

    /**
     * Registers a terminal location for a store of the organization.
     * On a 401 answer the session is renewed with the refresh token and the request is sent once more.
     *
     * @param organizationId The ID of the organization.
     * @param storeId The ID of the store.
     * @return The [PaymentTerminalLocationDB] of the registered terminal location.
     */
    suspend fun registerTerminalLocation(
        organizationId: Int,
        storeId: Int
    ): PaymentTerminalLocationDB {
        return try {
            // The request model takes organizationId then storeId positionally, the reverse of
            // most other calls in this class.
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/payments/stripe/get/register-terminal-location")
                contentType(ContentType.Application.Json)
                setBody(RegisterTerminalLocationRequest(organizationId, storeId))
            }.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d(message = "Received 401, trying to sign in with refresh token")
                val result = httpClient.authManager.signInWithRefreshToken()
                // A successful sign-in repeats the registration once; an unsuccessful one rethrows
                // the original 401.
                if (result is SignInResponse.Success) {
                    httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/payments/stripe/get/register-terminal-location")
                        contentType(ContentType.Application.Json)
                        setBody(RegisterTerminalLocationRequest(organizationId, storeId))
                    }.body()
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }
    }

    /**
     * Asks the server to create a card payment intent for a ticket and terminal, then decodes it.
     * body() is called inside the same try as the request, so a ServiceException.Http from either
     * the request or the decoding takes the 401 path.
     */
    suspend fun createPaymentIntent(
        organizationId: Int,
        storeId: Int,
        ticketId: Int,
        amount: Double,
        terminalId: Int
    ): PaymentCardIntentDB {
        // Returns the raw HttpResponse rather than a decoded value, so decoding happens at each
        // call site. The CreateMobilePaymentRequest arguments are positional: storeId,
        // organizationId, ticketId, amount, terminalId.
        suspend fun create(): HttpResponse {
            val response = httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/payments/stripe/create/payment")
                contentType(ContentType.Application.Json)
                setBody(
                    CreateMobilePaymentRequest(
                        storeId,
                        organizationId,
                        ticketId,
                        amount,
                        terminalId
                    )
                )
            }
            return response
        }

        try {
            val mobilePayment = create()
            return mobilePayment.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // On 401, refresh the session once and repeat the request
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                // Any sign-in outcome other than success rethrows the original exception; success
                // repeats create() once and decodes its response.
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> {
                        val mobilePayment = create()
                        return mobilePayment.body()
                    }
                    else -> throw e
                }
            } else throw e
        }
    }

// Fetches the latest payment card intent from the server,
// retrying once after a refresh-token sign-in when the server answers 401.
    suspend fun getPaymentIntent(id: Int): PaymentCardIntentDB {
        // The id is wrapped in GetLatestPaymentIntentRequest. The server's answer is decoded into
        // PaymentCardIntentDB, the declared return type of the enclosing expression.
        return try {
            val response = httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/payments/stripe/get/payment")
                contentType(ContentType.Application.Json)
                setBody(GetLatestPaymentIntentRequest(id))
            }

            response.body()
        } catch (exception: ServiceException.Http) {
            HttpWrapper.logger.w(exception)

            // Branches on the status code: only 401 reaches sign-in, and every other code rethrows
            // the original exception.
            when(exception.statusCode) {
                HttpStatusCode.Unauthorized.value -> {
                    HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")

                    when (httpClient.authManager.signInWithRefreshToken()) {
                        is SignInResponse.Success -> {
                            val response = httpClient.httpClient.post {
                                url("${serverConfig.baseCheckInUrl}/payments/stripe/get/payment")
                                contentType(ContentType.Application.Json)
                                setBody(GetLatestPaymentIntentRequest(id))
                            }

                            response.body()
                        }

                        else -> {
                            throw exception
                        }
                    }
                }

                else -> {
                    throw exception
                }
            }
        }
    }

    // Posts the card intent id; on a 401 it refreshes the sign-in and retries once.
    suspend fun getPaymentsByPaymentIntent(id: Int): List<PaymentDB> {
        // Decodes the answer as a List of PaymentDB for the given card intent id.
        try {
            val result = httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/payments/stripe/get/payments-by-card-intent")
                contentType(ContentType.Application.Json)
                setBody(GetPaymentsByCardIntentRequest(id))
            }.body<List<PaymentDB>>()
            return result

        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)

            when (e.statusCode) {
                HttpStatusCode.Unauthorized.value -> {
                    // The first argument is passed as null, so only the message is logged here.
                    HttpWrapper.logger.d(
                        null,
                        "Received 401, trying to sign in with refresh token",
                    )
                    val response = httpClient.authManager.signInWithRefreshToken()

                    // On success the request is repeated once and its list returned. Any other
                    // sign-in result rethrows the original exception.
                    if (response is SignInResponse.Success) {
                        val result = httpClient.httpClient.post {
                            url("${serverConfig.baseCheckInUrl}/payments/stripe/get/payments-by-card-intent")
                            contentType(ContentType.Application.Json)
                            setBody(GetPaymentsByCardIntentRequest(id))
                        }.body<List<PaymentDB>>()
                        return result
                    } else {
                        throw e
                    }
                }

                else -> throw e
            }
        }
    }

    // Posts the Stripe secret request with the current session; if the server
    // answers 401 it signs in again with the refresh token and retries once.
    suspend fun getStripeSecret(locationId: Int): GetStripeSecretResponse {
        try {
            // Uses the generic request builder with method set to POST, which sends the same HTTP
            // verb as the post helper used elsewhere. The location id is the only body field.
            return httpClient.httpClient.request {
                url(serverConfig.baseCheckInUrl + "/payments/stripe/get/secret")
                contentType(ContentType.Application.Json)
                setBody(GetStripeSecretRequest(locationId))
                method = HttpMethod.Post
            }.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val signInResponse = httpClient.authManager.signInWithRefreshToken()
                // A successful sign-in repeats the request once and returns its decoded secret;
                // otherwise the original exception is rethrown.
                if (signInResponse is SignInResponse.Success) {
                    return httpClient.httpClient.request {
                        url(serverConfig.baseCheckInUrl + "/payments/stripe/get/secret")
                        contentType(ContentType.Application.Json)
                        setBody(GetStripeSecretRequest(locationId))
                        method = HttpMethod.Post
                    }.body()
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }
    }

    // Registers a Stripe terminal reader; on a 401 the session is refreshed and the request is sent once more.
    suspend fun registerStripeTerminal(
        storeId: Int,
        organizationId: Int,
        terminalName: String,
        pairingCode: String
    ): PaymentTerminalReaderDB? {
        // Posts to "/payments/stripe/register-terminal-reader", a different path from
        // registerTerminalReader's "/payments/stripe/get/register-terminal-reader". The request
        // carries organizationId, storeId, terminalName and pairingCode positionally, in that
        // order.
        try {
            val response = httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/payments/stripe/register-terminal-reader")
                contentType(ContentType.Application.Json)
                setBody(
                    CreateStripeTerminalRequest(
                        organizationId,
                        storeId,
                        terminalName,
                        pairingCode,
                    )
                )
            }
            return response.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                // Success returns the retry's result directly. The empty else branch lets any
                // other sign-in outcome fall through to the rethrow below.
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> {
                        val response = httpClient.httpClient.post {
                            url("${serverConfig.baseCheckInUrl}/payments/stripe/register-terminal-reader")
                            contentType(ContentType.Application.Json)
                            setBody(
                                CreateStripeTerminalRequest(
                                    organizationId,
                                    storeId,
                                    terminalName,
                                    pairingCode,
                                )
                            )
                        }
                        return response.body()
                    }
                    else -> {}
                }
            }
            // Reached for statuses other than 401 and for a sign-in that did not succeed.
            throw e
        }
    }

    // Cancels a card reader action, retrying once after a 401 by signing in with the refresh token.
    suspend fun cancelReaderAction(readerId: Int, storeId: Int, organizationId: Int): PaymentTerminalReaderDB? {
        // Decoded with a nullable type parameter, matching the nullable return type. The readerId,
        // storeId and organizationId are placed in the first, third and fourth constructor
        // positions.
        return try {
            val response = httpClient.httpClient
                .post {
                    url(serverConfig.baseCheckInUrl + "/payments/stripe/cancel-reader-action")
                    contentType(ContentType.Application.Json)
                    setBody(CancelActionReaderRequest(readerId, "", storeId, organizationId))
                }
            response.body<PaymentTerminalReaderDB?>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                // Only SignInResponse.Success repeats the cancel request; any other result
                // rethrows the original exception.
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> {
                        val response = httpClient.httpClient
                            .post {
                                url(serverConfig.baseCheckInUrl + "/payments/stripe/cancel-reader-action")
                                contentType(ContentType.Application.Json)
                                setBody(CancelActionReaderRequest(readerId, "", storeId, organizationId))
                            }
                        response.body<PaymentTerminalReaderDB?>()
                    }
                    else -> {
                        throw e
                    }
                }
            } else {
                throw e
            }
        }
    }

    /**
     * Starts a payment on a terminal reader for a ticket and amount, and returns the reader record
     * decoded from the server's answer. On a 401 it signs in once with the refresh token and
     * repeats the request through the same local function.
     */
    suspend fun createTerminalPayment(
        readerId: Int,
        storeId: Int,
        organizationId: Int,
        ticketId: Int,
        amount: Double
    ): PaymentTerminalReaderDB? {
        // CreateTerminalPaymentRequest is positional: readerId, storeId, organizationId, ticketId,
        // amount. Both the first attempt and the retry go through this one definition, so their
        // bodies cannot diverge.
        suspend fun attempt(): PaymentTerminalReaderDB? =
            httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/payments/stripe/create-terminal-payment")
                contentType(ContentType.Application.Json)
                setBody(
                    CreateTerminalPaymentRequest(
                        readerId,
                        storeId,
                        organizationId,
                        ticketId,
                        amount
                    )
                )
            }.body<PaymentTerminalReaderDB?>()

        // On 401 the session is refreshed once and the request repeated.
        return try {
            attempt()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(throwable = e)
            // Statuses other than 401 leave the method immediately, after being logged.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) throw e
            HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
            // The when expression is the catch branch's value: success returns the retry's result,
            // and anything else rethrows the original exception.
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> attempt()
                else -> throw e
            }
        }
    }

    // Posts the reader id to the check-in server and, on a 401 response, signs in
    // with the refresh token and tries the request once more.
    suspend fun getStripeTerminal(readerId: Int): PaymentTerminalReaderDB? {
        try {
            // Sets the method to POST before the URL. The builder applies all settings before
            // sending, so their order does not matter.
            return httpClient.httpClient.request {
                method = HttpMethod.Post
                url(serverConfig.baseCheckInUrl + "/payments/stripe/get-terminal")
                contentType(ContentType.Application.Json)
                setBody(
                    GetStripeTerminalReaderRequest(
                        readerId = readerId
                    )
                )
            }.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)

            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                val signInResponse = httpClient.authManager.signInWithRefreshToken()
                // Returns the retry's result on successful sign-in; otherwise control falls
                // through to the rethrow of the original exception.
                if (signInResponse is SignInResponse.Success) {
                    return httpClient.httpClient.request {
                        method = HttpMethod.Post
                        url(serverConfig.baseCheckInUrl + "/payments/stripe/get-terminal")
                        contentType(ContentType.Application.Json)
                        setBody(
                            GetStripeTerminalReaderRequest(
                                readerId = readerId
                            )
                        )
                    }.body()
                }
            }
            throw e
        }
    }
}
