package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.diagnostic.DiagnosticFeatureAccess
import com.ralrovio.checkin.server.model.diagnostic.DiagnosticFeatureAccessResponse
import io.ktor.client.request.url

// Looks up the diagnostic feature access of a store. The HTTP wrapper logs failures
// and, on a 401, refreshes the sign-in once and repeats the request.
class DiagnosticService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

        suspend fun findDiagnosticFeatureAccess(storeId: Int): DiagnosticFeatureAccess {
            val response: DiagnosticFeatureAccessResponse = httpClient.get {
                // baseCheckInUrl is joined with a leading slash, so it should not end in one;
                // storeId goes into the path unchecked.
                url("${serverConfig.baseCheckInUrl}/diagnostic/access/$storeId")
            }
            // Callers get only the access object, not the response wrapper around it.
            return response.diagnosticAccess
        }

}
