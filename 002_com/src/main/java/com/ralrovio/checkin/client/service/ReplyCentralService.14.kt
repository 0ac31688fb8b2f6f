package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.review.CsvUser
import com.ralrovio.checkin.server.model.review.VerifyCsvUsersRequest
import com.ralrovio.checkin.server.model.review.VerifyCsvUsersResponse

import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

class ReplyCentralService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    // Uploads customer CSV rows for validation; the wrapper retries once after a
    // refresh-token sign-in when the server answers 401.
    suspend fun validateCustomersCsv(
        storeId: Int,
        rowsData: List<CsvUser.NewCsvUser>,
    ): VerifyCsvUsersResponse {
        return httpClient.post<VerifyCsvUsersResponse> {
            // The path starts with a slash, so baseCheckInUrl must not end with one or the URL
            // gets a double slash.
            url("${serverConfig.baseCheckInUrl}/reviews/upload-csv")
            // Declaring JSON lets the request object passed to setBody be serialized as JSON
            // instead of being sent raw.
            contentType(ContentType.Application.Json)
            setBody(VerifyCsvUsersRequest(storeId, rowsData))
        }
    }

}
