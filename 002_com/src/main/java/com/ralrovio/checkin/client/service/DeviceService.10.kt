package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.CheckInStatus
import com.ralrovio.checkin.server.model.device.FindCheckInStatusesForStoreResponse
import io.ktor.client.request.url

class DeviceService(private val httpClient: HttpWrapper, private val serverConfig: ServerConfig) {
    //#region GET
    // HttpWrapper.get retries the request once after a refreshed sign-in when it is rejected as unauthorized.
    suspend fun findCheckInStatusesForStore(storeId: Int): List<CheckInStatus> {
        val response = httpClient.get<FindCheckInStatusesForStoreResponse> {
            // The store id is part of the path, appended after the configured base check-in URL.
            url("${serverConfig.baseCheckInUrl}/devices/checkins/status/$storeId")
        }
        // Only the status list is returned; other response fields are dropped.
        return response.checkInStatuses
    }
    //#endregion GET
}
