package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.organization.OrganizationLogoResponse
import io.ktor.client.request.url
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

class OrganizationService(private val httpClient: HttpWrapper, private val serverConfig: ServerConfig) {
    /**
     * Kotlin's Base64 is experimental API, so this opt-in is required to compile.
     */
    @OptIn(ExperimentalEncodingApi::class)
    suspend fun getOrganizationLogo(organizationId: String): ByteArray? {
        // On a 401 the wrapper signs in again with the refresh token and retries the request once
        val response: OrganizationLogoResponse = httpClient.get {
            url("${serverConfig.baseCheckInUrl}/organizations/logo/$organizationId")
        }
        // A response without logo bytes returns null, not an empty array; malformed Base64 makes
        // decode throw IllegalArgumentException.
        return response.fileBytesBase64?.let { Base64.decode(it) }
    }
}
