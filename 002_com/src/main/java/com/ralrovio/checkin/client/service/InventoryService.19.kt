package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.inventory.FindOtherDeviceTypesItemResponse

import io.ktor.client.request.url

class InventoryService(private val httpClient: HttpWrapper, private val serverConfig: ServerConfig) {
    suspend fun findOtherDeviceType(storeId: Int): List<String> {
        httpClient.get<FindOtherDeviceTypesItemResponse> {
            // Store id becomes the last path segment, e.g. store 42 gives
            // "<baseCheckInUrl>/inventory/devices/get/42".
            url(serverConfig.baseCheckInUrl + "/inventory/devices/get/" + storeId)
        }.let {
            // Returns from findOtherDeviceType itself, because let is inline.
            return it.devices
        }
    }
}
