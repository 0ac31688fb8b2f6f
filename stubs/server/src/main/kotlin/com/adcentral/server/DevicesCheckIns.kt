// Stand-in for the program's backend: the device check-in REST routes of the test screens (check-ins, their tests, ratings, raw logs).
package com.adcentral.server

import com.ralrovio.checkin.server.model.device.CheckInDeviceLogsRequest
import com.ralrovio.checkin.server.model.device.CountCheckInTestsRequest
import com.ralrovio.checkin.server.model.device.CountCheckInTestsResponse
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInRequest
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInResponse
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInTestRatingRequest
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInTestRatingResponse
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInV2Request
import com.ralrovio.checkin.server.model.device.CreateDeviceTestRequest
import com.ralrovio.checkin.server.model.device.CreateDeviceTestResponse
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import com.ralrovio.checkin.server.model.device.DeviceCheckInTestRating
import com.ralrovio.checkin.server.model.device.DeviceTest
import com.ralrovio.checkin.server.model.device.FindCheckInRequest
import com.ralrovio.checkin.server.model.device.FindCheckInResponse
import com.ralrovio.checkin.server.model.device.FindDeviceTestRequest
import com.ralrovio.checkin.server.model.device.FindDeviceTestResponse
import com.ralrovio.checkin.server.model.device.FindDeviceTestsRequest
import com.ralrovio.iosdevicetester.TestResponse
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.request.receive
import io.ktor.server.routing.Route
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import kotlinx.datetime.Clock
import java.util.Base64
import java.util.UUID
import java.util.zip.GZIPInputStream

/** What the test screens' check-ins keep: the check-ins (by their text id), their tests, ratings and raw log files. */
class DeviceCheckInData {
    val checkIns = LinkedHashMap<String, DeviceCheckIn>()
    val tests = LinkedHashMap<Int, DeviceTest>()
    val ratings = mutableListOf<DeviceCheckInTestRating>()
    val logFiles = HashMap<String, ByteArray>()
}

private fun Backend.deviceCheckIn(userId: String, id: String): DeviceCheckIn =
    (ticketData.deviceCheckIns.checkIns[id] ?: notFound("check-in $id")).also { storeOf(userId, it.storeId) }

private fun Backend.newDeviceCheckIn(userId: String, checkIn: DeviceCheckIn, version: String, results: TestResponse): DeviceCheckIn {
    storeOf(userId, checkIn.storeId)
    if (statusesOf(checkIn.storeId).none { it.id == checkIn.statusId }) notFound("status ${checkIn.statusId}")
    val customerName = customersData.customers[checkIn.customerId]?.takeIf { it.storeId == checkIn.storeId }?.name.orEmpty()
    val saved = checkIn.copy(id = UUID.randomUUID().toString(), customerName = customerName)
    ticketData.deviceCheckIns.checkIns[saved.id] = saved
    newDeviceTest(saved.storeId, saved.id, saved.deviceId, saved.deviceType, saved.deviceManufacturer, saved.deviceModel, version, results)
    return saved
}

private fun Backend.newDeviceTest(
    storeId: Int, checkInId: String?, deviceId: String, type: String, maker: String, model: String, version: String, results: TestResponse,
): DeviceTest = DeviceTest(nextId(), checkInId, storeId, deviceId, type, maker, model, version, results, Clock.System.now(), true, 0)
    .also { ticketData.deviceCheckIns.tests[it.id] = it }

fun Route.deviceCheckInRoutes(backend: Backend) {
    post("/devices/checkins/create") {
        val session = call.session(backend)
        val r = call.body<CreateDeviceCheckInRequest>()
        val checkIn = backend.locked {
            val checkIn = DeviceCheckIn(
                storeId = r.storeId, customerId = r.customerId, deviceId = r.deviceId, deviceType = r.deviceType,
                deviceManufacturer = r.deviceManufacturer, deviceModel = r.deviceModel, statusId = r.statusId, location = r.location,
                doesDevicePowerOn = r.doesDevicePowerOn, devicePassword = r.devicePassword, issuesList = r.issuesList,
                wasDevicePreviouslyRepaired = r.wasDevicePreviouslyRepaired, wasDeviceInContactWithLiquids = r.wasDeviceInContactWithLiquids,
                canFactoryReset = r.canFactoryReset, deviceAccessories = r.deviceAccessories,
            )
            newDeviceCheckIn(session.userId, checkIn, r.version, r.results)
        }
        call.answer(CreateDeviceCheckInResponse(checkIn))
    }
    post("/devices/checkins/v2/create") {
        val session = call.session(backend)
        val r = call.body<CreateDeviceCheckInV2Request>()
        val checkIn = backend.locked {
            val checkIn = DeviceCheckIn(
                storeId = r.storeId, customerId = r.customerId, deviceId = r.deviceId, deviceType = r.deviceType,
                deviceManufacturer = r.deviceManufacturer, deviceModel = r.deviceModel, statusId = r.statusId, location = r.location,
                initialFormVersion = r.initialFormVersion, initialForm = r.initialFormResults, customerContactId = r.customerContactId,
                otherDeviceType = r.otherDeviceType, taxes = storeState(r.storeId).store.taxes,
            )
            newDeviceCheckIn(session.userId, checkIn, r.testVersion, r.testResults)
        }
        call.answer(CreateDeviceCheckInResponse(checkIn))
    }
    post("/devices/checkins/find") {
        val session = call.session(backend)
        val id = call.body<FindCheckInRequest>().id
        call.answer(FindCheckInResponse(backend.locked { deviceCheckIn(session.userId, id) }))
    }
    // A test of a check-in (or of a device alone, without one).
    put("/devices/tests") {
        val session = call.session(backend)
        val t = call.body<CreateDeviceTestRequest>().deviceTest
        val test = backend.locked {
            storeOf(session.userId, t.storeId)
            t.checkInId?.takeIf { it.isNotEmpty() }?.let { deviceCheckIn(session.userId, it) }
            newDeviceTest(t.storeId, t.checkInId, t.deviceId, t.deviceType, t.deviceManufacturer, t.deviceModel, t.version, t.results)
        }
        call.answer(CreateDeviceTestResponse(test))
    }
    post("/devices/tests/findById") {
        val session = call.session(backend)
        val id = call.body<FindDeviceTestRequest>().deviceTestId
        val test = backend.locked { (ticketData.deviceCheckIns.tests[id] ?: notFound("test $id")).also { storeOf(session.userId, it.storeId) } }
        call.answer(FindDeviceTestResponse(test))
    }
    post("/devices/tests/findLastByCheckInId") {
        val session = call.session(backend)
        val id = call.body<FindDeviceTestsRequest>().checkInId
        val test = backend.locked {
            deviceCheckIn(session.userId, id)
            ticketData.deviceCheckIns.tests.values.lastOrNull { it.checkInId == id } ?: notFound("test of check-in $id")
        }
        call.answer(FindDeviceTestResponse(test))
    }
    post("/devices/tests/countTestsByCheckInId") {
        val session = call.session(backend)
        val id = call.body<CountCheckInTestsRequest>().checkInId
        call.answer(CountCheckInTestsResponse(backend.locked { deviceCheckIn(session.userId, id); ticketData.deviceCheckIns.tests.values.count { it.checkInId == id } }))
    }
    post("/devices/checkins/rating/create") {
        val session = call.session(backend)
        val r = call.body<CreateDeviceCheckInTestRatingRequest>()
        val rating = backend.locked {
            val test = ticketData.deviceCheckIns.tests[r.deviceTestId] ?: notFound("test ${r.deviceTestId}")
            storeOf(session.userId, test.storeId)
            val ratings = ticketData.deviceCheckIns.ratings
            val rating = DeviceCheckInTestRating(ratings.firstOrNull { it.deviceTestId == test.id }?.id ?: nextId(), test.id, r.isGood, r.comment)
            ratings.removeIf { it.deviceTestId == test.id }
            ratings += rating
            rating
        }
        call.answer(CreateDeviceCheckInTestRatingResponse(rating))
    }
    // The raw log of a test: gzip-compressed JSON holding the file in Base64.
    post("/devices/checkins/deviceLogs/upload") {
        val session = call.session(backend)
        val raw = call.receive<ByteArray>()
        val text = (if (call.request.headers[HttpHeaders.ContentEncoding].equals("gzip", true)) GZIPInputStream(raw.inputStream()).readBytes() else raw)
            .decodeToString()
        val request = runCatching { wire.decodeFromString(CheckInDeviceLogsRequest.serializer(), text) }
            .getOrElse { refuse(HttpStatusCode.BadRequest, "unreadable body: ${it.message}") }
        val bytes = runCatching { Base64.getDecoder().decode(request.fileBytesBase64) }.getOrElse { refuse(HttpStatusCode.BadRequest, "file content is not Base64") }
        backend.locked {
            storeOf(session.userId, request.storeId)
            ticketData.deviceCheckIns.logFiles["${request.storeId}/${request.testId}/${request.fileName}"] = bytes
            ticketData.deviceCheckIns.tests[request.testId]?.let { ticketData.deviceCheckIns.tests[it.id] = it.copy(logCount = it.logCount + 1) }
        }
        call.done()
    }
}
