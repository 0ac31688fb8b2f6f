package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.CheckInCustomerContactRequest
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    /**
     * Adds a customer contact to a check-in
     * @param checkInId The id of the check-in to update
     * @param customerContactId The id of the customer contact
     */
    suspend fun addCustomerContact(checkInId: String, customerContactId: Int) {
        // Unit means no result value is returned to the caller.
        httpClient.put<Unit> {
            // Both ids travel in the body, so this URL is the same for every check-in.
            url("${serverConfig.baseCheckInUrl}/devices/checkins/customer/contact")
            // The JSON content type lets Ktor's content negotiation serialize the request object
            // passed to setBody.
            contentType(ContentType.Application.Json)
            setBody(
                CheckInCustomerContactRequest(
                    checkInId = checkInId,
                    customerContactId = customerContactId
                )
            )
        }
    }
}
