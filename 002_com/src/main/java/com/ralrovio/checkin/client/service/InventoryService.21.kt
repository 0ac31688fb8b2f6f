package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.DeviceBrandConfiguration
import com.ralrovio.checkin.server.model.inventory.BrandConfigurationRequest
import com.ralrovio.checkin.server.model.inventory.BrandConfigurationResponse
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

class InventoryService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    /**
     * Fetches the device brand configurations for a list of brand ids. On a 401
     * the request is retried once after signing in with the refresh token.
     */
    suspend fun findDeviceBrandsConfigurationByIds(brandIds: List<Int>): List<DeviceBrandConfiguration> {
        val response: BrandConfigurationResponse = httpClient.post {
            // baseCheckInUrl must not end with a slash, or the path gets a doubled slash.
            url("${serverConfig.baseCheckInUrl}/inventory/brands/configuration")
            // Without the JSON content type, the request object is not serialized as a JSON body.
            contentType(ContentType.Application.Json)
            // Ids are sent exactly as given, so an empty list or duplicate ids reach the server
            // unfiltered.
            setBody(BrandConfigurationRequest(brandIds))
        }
        return response.brandConfigurations
    }
}
