package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.DeviceTypes
import com.ralrovio.checkin.server.model.device.FindModelsRequest
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

// getCheckedModels requests the checked device models from the server and, on a 401
// response, signs in again with the refresh token and retries the request once.
class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    suspend fun getCheckedModels(
        query: String,
        deviceType: List<DeviceTypes>?,
        brands: List<String>?
    ): List<String> {
        // Only ServiceException.Http is handled. Any other exception from the request or from
        // reading the body reaches the caller unchanged.
        return try {
            val response = httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/devices/models/get/checked")
                contentType(ContentType.Application.Json)
                setBody(
                    FindModelsRequest(
                        types = deviceType,
                        search = query,
                        brands = brands
                    )
                )
            }
            response.body<List<String>>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                // Any sign-in result other than Success rethrows the original 401 exception, not
                // the sign-in outcome.
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> {
                        // Only one retry is made, with the same request body. A failure here,
                        // including a second 401, goes straight to the caller because this call
                        // sits outside the try.
                        val response = httpClient.httpClient.post {
                            url(serverConfig.baseCheckInUrl + "/devices/models/get/checked")
                            contentType(ContentType.Application.Json)
                            setBody(
                                FindModelsRequest(
                                    types = deviceType,
                                    search = query,
                                    brands = brands
                                )
                            )
                        }
                        response.body<List<String>>()
                    }

                    else -> throw e
                }
            } else {
                // Non-401 HTTP errors are rethrown after being logged above.
                throw e
            }
        }
    }

}
