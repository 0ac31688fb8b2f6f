/*
 * Sends check-in image files to the server's gcloud endpoints, and asks the server to delete them,
 * through an injected HTTP wrapper. Each upload method turns a FileData into a multipart form with
 * a text "name" part and a binary "image" part. deleteImage instead sends its request object as a
 * JSON body. Every URL is a fixed path appended to the configured base check-in URL, so changing
 * that base redirects all three calls.
 */
package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.DeleteCheckInFileRequest
import com.ralrovio.checkin.server.model.device.DeleteCheckInFileResponse
import com.ralrovio.checkin.server.model.user.UserSignUpResponse
import com.ralrovio.checkin.server.model.utils.FileData
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.utils.io.core.buildPacket
import io.ktor.utils.io.core.writeFully

/**
 * Both collaborators are injected, so a caller can supply a different wrapper or a config with
 * another base URL without touching these methods.
 */
class GoogleCloudService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    /**
     * Suspends until the wrapper returns the server's reply, read as a UserSignUpResponse.
     */
    suspend fun uploadImage(req: FileData): UserSignUpResponse {
        return httpClient.submitFormWithBinaryData(
            serverConfig.baseCheckInUrl + "/gcloud/uploadImage",
            formData {
                // The same file name goes into this part and into the image part's
                // Content-Disposition header. For example, a FileData named a.jpg yields
                // name=a.jpg and filename=a.jpg.
                append(key = "name", req.name)
                appendInput(
                    key = "image",
                    headers = Headers.build {
                        // Every upload is labelled image/jpeg whatever format the bytes are really
                        // in, so a PNG is also sent as JPEG.
                        append(HttpHeaders.ContentType, "image/jpeg")
                        append(HttpHeaders.ContentDisposition, "filename=" + req.name)
                    },
                ) {
                    // The packet is built inside appendInput's lambda, so Ktor copies req.content
                    // when it writes the part, not when formData runs.
                    buildPacket {
                        val bytes = req.content
                        val in1 = String(bytes, 0, bytes.size, Charsets.UTF_8)
                        println("in:$in1")
                        // writeFully copies the whole array, so an empty content array still sends
                        // an image part, but one with no body bytes.
                        writeFully(req.content)
                    }
                }
            },
        ) {
            url(serverConfig.baseCheckInUrl + "/gcloud/uploadImage")
            setBody(
                MultiPartFormDataContent(
                    formData {
                        append(key = "name", req.name)
                        appendInput(
                            key = "image",
                            headers = Headers.build {
                                append(HttpHeaders.ContentType, "image/jpeg")
                                append(HttpHeaders.ContentDisposition, "filename=" + req.name)
                            },
                        ) {
                            buildPacket {
                                val bytes = req.content
                                val in1 = String(bytes, 0, bytes.size, Charsets.UTF_8)
                                println("in:$in1")
                                writeFully(req.content)
                            }
                        }
                    }
                )
            )
        }
    }

    /**
     * Builds the same form as uploadImage but posts it to uploadImageUrl. The reply is read as a
     * plain String rather than a response object.
     */
    suspend fun uploadImageUrl(req: FileData): String {
        return httpClient.submitFormWithBinaryData(
            serverConfig.baseCheckInUrl + "/gcloud/uploadImageUrl",
            formData {
                append(key = "name", req.name)
                appendInput(
                    key = "image",
                    headers = Headers.build {
                        append(HttpHeaders.ContentType, "image/jpeg")
                        append(HttpHeaders.ContentDisposition, "filename=" + req.name)
                    },
                ) {
                    buildPacket {
                        val bytes = req.content
                        val in1 = String(bytes, 0, bytes.size, Charsets.UTF_8)
                        println("in:$in1")
                        writeFully(req.content)
                    }
                }
            },
        ) {
            url(serverConfig.baseCheckInUrl + "/gcloud/uploadImageUrl")
            setBody(
                MultiPartFormDataContent(
                    formData {
                        append(key = "name", req.name)
                        appendInput(
                            key = "image",
                            headers = Headers.build {
                                append(HttpHeaders.ContentType, "image/jpeg")
                                append(HttpHeaders.ContentDisposition, "filename=" + req.name)
                            },
                        ) {
                            buildPacket {
                                val bytes = req.content
                                val in1 = String(bytes, 0, bytes.size, Charsets.UTF_8)
                                println("in:$in1")
                                writeFully(req.content)
                            }
                        }
                    }
                )
            )
        }
    }

    /**
     * Suspends until the DELETE request returns, then yields the reply as a
     * DeleteCheckInFileResponse. Unlike the uploads, it uses no multipart form.
     */
    suspend fun deleteImage(req: DeleteCheckInFileRequest): DeleteCheckInFileResponse {
        return httpClient.delete {
            url(serverConfig.baseCheckInUrl + "/gcloud/deleteImage")
            // The JSON content type tells Ktor's content negotiation which converter to use for
            // req. The wrapper's client therefore needs a JSON serializer installed for this body
            // to be sent.
            contentType(ContentType.Application.Json)
            setBody(req)
        }
    }
}
