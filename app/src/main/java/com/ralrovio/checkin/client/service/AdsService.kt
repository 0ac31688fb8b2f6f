/*
 * Fetches an ad image from the check-in server by POSTing its id and file type as JSON, then
 * returns the decoded bytes.
 */
package com.ralrovio.checkin.client.service

import com.adcentral.client.model.device.DeviceReviewAdvertisingFileTypes
import com.adcentral.client.model.device.FileGetResponse
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.features.GetDeviceReadingAdFileRequest

import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

import kotlin.io.encoding.Base64

class AdsService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    /**
     * Suspends until the POST completes; if the returned field is not valid Base64, decode throws
     * IllegalArgumentException.
     */
    suspend fun getImage(id: Int, type: DeviceReviewAdvertisingFileTypes): ByteArray {
        val response = httpClient.post<FileGetResponse> {
            // The path is joined by plain concatenation, so a trailing slash on baseCheckInUrl
            // would double it.
            url(serverConfig.baseCheckInUrl + "/ads/get/image")
            contentType(ContentType.Application.Json)
            setBody(GetDeviceReadingAdFileRequest(id = id, type = type))
        }
        // The url field carries the image data Base64-encoded
        return Base64.decode(response.url)
    }
}
