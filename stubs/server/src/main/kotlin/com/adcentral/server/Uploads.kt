// Stand-in for the program's backend: image uploads (/gcloud, kept in memory and served back by URL), ad images,
// desktop installs and the migration status.
package com.adcentral.server

import com.adcentral.client.model.device.FileGetResponse
import com.ralrovio.checkin.server.model.device.DeleteCheckInFileRequest
import com.ralrovio.checkin.server.model.device.DeleteCheckInFileResponse
import com.ralrovio.checkin.server.model.features.GetDeviceReadingAdFileRequest
import com.ralrovio.checkin.server.model.install.Install
import com.ralrovio.checkin.server.model.install.InstallCreateRequest
import com.ralrovio.checkin.server.model.install.InstallCreateResponse
import com.ralrovio.checkin.server.model.install.InstallDeleteRequest
import com.ralrovio.checkin.server.model.install.InstallDeleteResponse
import com.ralrovio.checkin.server.model.install.InstallFindByIdRequest
import com.ralrovio.checkin.server.model.install.InstallFindByIdResponse
import com.ralrovio.checkin.server.model.migration.MigrationStatus
import com.ralrovio.checkin.server.model.migration.MigrationStatusResponse
import com.ralrovio.checkin.server.model.user.UserSignUpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.http.content.streamProvider
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.request.receiveMultipart
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.datetime.Clock
import java.util.Base64

/** An uploaded file, served at `/gcloud/files/{id}/{name}`. */
class UploadedFile(val id: String, val name: String, val contentType: ContentType, val bytes: ByteArray)

class UploadsData {
    val files = LinkedHashMap<String, UploadedFile>()
    /** Images of the device-review ads by "id/type" (BACKGROUND, INITIAL, HOVER), put here by the routes that save ads. */
    val adImages = HashMap<String, ByteArray>()
    val installs = LinkedHashMap<String, Install>()
}

/** Keeps the multipart form's image (its "name" field names it) and answers the URL it is served at. */
private suspend fun ApplicationCall.upload(backend: Backend): String {
    var name: String? = null
    var file: Pair<ContentType, ByteArray>? = null
    receiveMultipart().forEachPart { part ->
        when (part) {
            is PartData.FormItem -> if (part.name == "name") name = part.value
            is PartData.FileItem -> file = (part.contentType ?: ContentType.Image.JPEG) to part.streamProvider().use { it.readBytes() }
            else -> Unit
        }
        part.dispose()
    }
    val (type, bytes) = file ?: refuse(HttpStatusCode.BadRequest, "no image part")
    val stored = UploadedFile(backend.newToken(""), name?.substringAfterLast('/')?.ifBlank { null } ?: "image.jpg", type, bytes)
    backend.locked { diagnosticsData.uploads.files[stored.id] = stored }
    return "$baseUrl/gcloud/files/${stored.id}/${stored.name}"
}

fun Route.uploadRoutes(backend: Backend) {
    // The answer type is the program's: the URL travels as the "token" of a sign-up answer.
    post("/gcloud/uploadImage") {
        call.session(backend)
        call.answer<UserSignUpResponse>(UserSignUpResponse.Success(call.upload(backend)))
    }
    post("/gcloud/uploadImageUrl") {
        call.session(backend)
        call.respondText(call.upload(backend), ContentType.Text.Plain)
    }
    get("/gcloud/files/{id}/{name}") {
        val file = backend.locked { diagnosticsData.uploads.files[call.parameters["id"]] } ?: notFound("file")
        call.respondBytes(file.bytes, file.contentType)
    }
    // [path] is the file's URL (or its path on this server).
    delete("/gcloud/deleteImage") {
        call.session(backend)
        val path = call.body<DeleteCheckInFileRequest>().path
        val removed = backend.locked {
            val id = path.substringAfter("/gcloud/files/", "").substringBefore('/')
            diagnosticsData.uploads.files.remove(id) != null
        }
        call.answer(DeleteCheckInFileResponse(removed))
    }

    post("/ads/get/image") {
        call.session(backend)
        val request = call.body<GetDeviceReadingAdFileRequest>()
        val image = backend.locked { diagnosticsData.uploads.adImages["${request.id}/${request.type}"] } ?: notFound("ad image")
        call.answer(FileGetResponse(Base64.getEncoder().encodeToString(image)))
    }

    // A desktop install of a store; its token signs in as the installing user, scoped to that store.
    post("/installs/create") {
        val session = call.session(backend)
        val request = call.body<InstallCreateRequest>()
        val answer = backend.locked {
            storeOf(session.userId, request.storeId)
            val install = Install(newToken("in-"), request.storeId, request.name.trim(), Clock.System.now())
            diagnosticsData.uploads.installs[install.id] = install
            InstallCreateResponse(mintCustomToken(Grant(session.userId, request.storeId)), install)
        }
        call.answer(answer)
    }
    delete("/installs") {
        val session = call.session(backend)
        val id = call.body<InstallDeleteRequest>().installId
        val deleted = backend.locked {
            diagnosticsData.uploads.installs[id]?.let { storeOf(session.userId, it.storeId) }
            diagnosticsData.uploads.installs.remove(id) != null
        }
        call.answer(InstallDeleteResponse(deleted))
    }
    get("/installs/findById") {
        val session = call.session(backend)
        val id = call.body<InstallFindByIdRequest>().installId
        call.answer(InstallFindByIdResponse(backend.locked {
            diagnosticsData.uploads.installs[id]?.also { storeOf(session.userId, it.storeId) }
        }))
    }

    // The stand-in's data needs no migrations.
    get("/migrations/status") {
        call.session(backend)
        call.answer(MigrationStatusResponse(MigrationStatus.SUCCESS, 0))
    }
}
