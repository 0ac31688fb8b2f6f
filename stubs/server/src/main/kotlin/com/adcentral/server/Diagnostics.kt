// Stand-in for the program's backend: the /diagnostic routes (device batches, batch statuses, device grades, batch tests, credit requests) and /filter.
package com.adcentral.server

import com.adcentral.client.model.checkin.TableFilter
import com.ralrovio.checkin.server.model.device.FindTableFilters
import com.ralrovio.checkin.server.model.diagnostic.BatchByPoNumberRequest
import com.ralrovio.checkin.server.model.diagnostic.BatchCreateRequest
import com.ralrovio.checkin.server.model.diagnostic.BatchCreateResponse
import com.ralrovio.checkin.server.model.diagnostic.BatchStatus
import com.ralrovio.checkin.server.model.diagnostic.BatchStatusResponse
import com.ralrovio.checkin.server.model.diagnostic.BatchUpdateRequest
import com.ralrovio.checkin.server.model.diagnostic.BatchUpdateResponse
import com.ralrovio.checkin.server.model.diagnostic.CreateBatchStatusRequest
import com.ralrovio.checkin.server.model.diagnostic.CreateBatchTestRequest
import com.ralrovio.checkin.server.model.diagnostic.CreateBatchTestResponse
import com.ralrovio.checkin.server.model.diagnostic.CreateDeviceGradeRequest
import com.ralrovio.checkin.server.model.diagnostic.DeleteBatchStatusRequest
import com.ralrovio.checkin.server.model.diagnostic.DeleteBatchStatusResponse
import com.ralrovio.checkin.server.model.diagnostic.DeleteDeviceGradeRequest
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatch
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTest
import com.ralrovio.checkin.server.model.diagnostic.DeviceDuplicatedRequest
import com.ralrovio.checkin.server.model.diagnostic.DeviceDuplicatedResponse
import com.ralrovio.checkin.server.model.diagnostic.DeviceGrade
import com.ralrovio.checkin.server.model.diagnostic.DeviceGradeResponse
import com.ralrovio.checkin.server.model.diagnostic.DeviceGradesRequest
import com.ralrovio.checkin.server.model.diagnostic.DeviceGradesResponse
import com.ralrovio.checkin.server.model.diagnostic.DiagnosticFeatureAccess
import com.ralrovio.checkin.server.model.diagnostic.DiagnosticFeatureAccessResponse
import com.ralrovio.checkin.server.model.diagnostic.DiagnosticRequestCreditsInfo
import com.ralrovio.checkin.server.model.diagnostic.FindBatchStatusesForStoreResponse
import com.ralrovio.checkin.server.model.diagnostic.FindBatchesForStoreResponse
import com.ralrovio.checkin.server.model.diagnostic.FindDeviceBatchResponse
import com.ralrovio.checkin.server.model.diagnostic.FindDeviceBatchTestResponse
import com.ralrovio.checkin.server.model.diagnostic.FindDeviceBatchTestsRequest
import com.ralrovio.checkin.server.model.diagnostic.FindDeviceBatchTestsResponse
import com.ralrovio.checkin.server.model.diagnostic.FindDeviceBatchesRequest
import com.ralrovio.checkin.server.model.diagnostic.UpdateBatchNewStatusRequest
import com.ralrovio.checkin.server.model.diagnostic.UpdateBatchStatusRequest
import com.ralrovio.checkin.server.model.diagnostic.UpdateDeviceGradeRequest
import com.ralrovio.checkin.server.model.vendor.FindBatchRequest
import com.ralrovio.checkin.server.model.vendor.FindBatchResponse
import com.ralrovio.checkin.server.model.vendor.Vendor
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import kotlinx.datetime.Clock
import java.util.UUID

/** A request for more diagnostic credits; it stays on hold until the organization's credits rise above [creditsThen]. */
class CreditRequest(val organizationId: Int, val info: DiagnosticRequestCreditsInfo, val creditsThen: Int)

/** Diagnostics, vendors, customers and uploads kept by the backend (one holder, one line in Backend). */
class DiagnosticsData {
    val batches = LinkedHashMap<String, DeviceBatch>()
    val statuses = LinkedHashMap<Int, BatchStatus>()
    val grades = LinkedHashMap<Int, DeviceGrade>()
    val gradesSeeded = mutableSetOf<Int>()
    val statusesSeeded = mutableSetOf<Int>()
    val tests = LinkedHashMap<Int, DeviceBatchTest>()
    val vendors = LinkedHashMap<Int, Vendor>()
    val filters = mutableListOf<TableFilter>()
    val creditRequests = mutableListOf<CreditRequest>()
    /** AdCoins spent per batch; the credits route tells it through [creditSpent]. */
    val coinsUsed = HashMap<String, Int>()
    /** Credit refills seen per organization, and the balance last seen. */
    val refills = HashMap<Int, Int>()
    val lastCredits = HashMap<Int, Int>()
    val customers = CustomersData()
    val uploads = UploadsData()

    fun creditSpent(batchId: String) {
        if (batchId in batches) coinsUsed.merge(batchId, 1, Int::plus)
    }

    /** A batch as answered: vendor name, tested count and coins spent are read from what is stored now. */
    fun view(batch: DeviceBatch) = batch.copy(
        vendorName = vendors[batch.vendorId]?.name ?: batch.vendorName,
        testedNumber = tests.values.count { it.batchId == batch.id },
        adCoinsUsed = coinsUsed[batch.id] ?: 0,
    )

    companion object {
        /** The grades every store starts with (also what the initial migration sets). */
        val initialGrades = listOf("A+", "A", "B", "C", "D")
        /** The batch statuses every store starts with (name and ARGB colour). */
        val initialStatuses = listOf("Received" to 0xFF0085C6, "Testing" to 0xFFFFCF00, "Done" to 0xFF00884E)
    }
}

/** The caller's batch [id], or refused. */
private fun Backend.batchOf(userId: String, id: String): DeviceBatch =
    (diagnosticsData.batches[id] ?: notFound("batch $id")).also { storeOf(userId, it.storeId) }

private fun Backend.vendorOf(userId: String, id: Int): Vendor =
    (diagnosticsData.vendors[id] ?: notFound("vendor $id")).also { storeOf(userId, it.storeId) }

private fun Backend.storeGrades(storeId: Int): List<DeviceGrade> = with(diagnosticsData) {
    if (gradesSeeded.add(storeId)) DiagnosticsData.initialGrades.forEach { nextId().let { id -> grades[id] = DeviceGrade(id, storeId, it) } }
    grades.values.filter { it.storeId == storeId }
}

private fun Backend.storeStatuses(storeId: Int): List<BatchStatus> = with(diagnosticsData) {
    if (statusesSeeded.add(storeId)) DiagnosticsData.initialStatuses.forEach { (name, color) -> nextId().let { id -> statuses[id] = BatchStatus(id, storeId, name, color.toInt()) } }
    statuses.values.filter { it.storeId == storeId }
}

/** Notes a credit refill (the organization's balance rose since last seen); answers the balance. */
private fun Backend.observeCredits(organizationId: Int): Int {
    val now = credits[organizationId] ?: 0
    val data = diagnosticsData
    if (now > (data.lastCredits[organizationId] ?: 0)) data.refills.merge(organizationId, 1, Int::plus)
    data.lastCredits[organizationId] = now
    return now
}

private fun String.matches(query: String) = query.isBlank() || contains(query.trim(), ignoreCase = true)

fun Route.diagnosticsRoutes(backend: Backend) {
    vendorRoutes(backend)
    customerRoutes(backend)
    gsmRoutes(backend)
    uploadRoutes(backend)

    post("/diagnostic/batches/create") {
        val session = call.session(backend)
        val request = call.body<BatchCreateRequest>()
        val batch = backend.locked {
            val store = storeOf(session.userId, request.storeId).store
            if (request.vendorId != 0 && vendorOf(session.userId, request.vendorId).storeId != request.storeId) forbidden("vendor ${request.vendorId}")
            observeCredits(store.organizationId)
            val batch = DeviceBatch(
                id = UUID.randomUUID().toString(), storeId = request.storeId, vendorId = request.vendorId,
                poNumber = request.poNumber.trim(), trackingNumber = request.trackingNumber.trim(),
                purchasedNumber = request.purchasedNumber, created = Clock.System.now(),
                purchaseDate = request.purchaseDate, arrivalDate = request.arrivalDate, statusId = request.statusId,
            )
            diagnosticsData.batches[batch.id] = batch
            diagnosticsData.view(batch)
        }
        call.answer(BatchCreateResponse(batch))
    }
    post("/diagnostic/batches/updateStatus") {
        val session = call.session(backend)
        val request = call.body<UpdateBatchNewStatusRequest>()
        val batch = backend.locked {
            val batch = batchOf(session.userId, request.batchId).copy(statusId = request.statusId)
            diagnosticsData.batches[batch.id] = batch
            diagnosticsData.view(batch)
        }
        call.answer(BatchCreateResponse(batch))
    }
    post("/diagnostic/batches/update") {
        val session = call.session(backend)
        val request = call.body<BatchUpdateRequest>()
        val batch = backend.locked {
            val old = batchOf(session.userId, request.batchId)
            if (request.vendorId != 0 && vendorOf(session.userId, request.vendorId).storeId != old.storeId) forbidden("vendor ${request.vendorId}")
            val batch = old.copy(
                vendorId = request.vendorId, poNumber = request.poNumber.trim(), trackingNumber = request.trackingNumber.trim(),
                purchasedNumber = request.purchasedNumber, purchaseDate = request.purchaseDate, arrivalDate = request.arrivalDate,
            )
            diagnosticsData.batches[batch.id] = batch
            diagnosticsData.view(batch)
        }
        call.answer(BatchUpdateResponse(batch))
    }
    // The duplicate check of a new batch: the vendor's batch with this PO number, if any.
    post("/diagnostic/batches/findByPoNumber") {
        val session = call.session(backend)
        val request = call.body<BatchByPoNumberRequest>()
        val batch = backend.locked {
            vendorOf(session.userId, request.vendorId)
            diagnosticsData.batches.values.firstOrNull {
                it.vendorId == request.vendorId && it.poNumber.equals(request.poNumber.trim(), ignoreCase = true)
            }?.let(diagnosticsData::view)
        }
        call.answer(FindDeviceBatchResponse(batch))
    }
    // A store's batches, newest first: search text, creation date range and status names (none: any), paged.
    post("/diagnostic/batches/get") {
        val session = call.session(backend)
        val request = call.body<FindDeviceBatchesRequest>()
        val answer = backend.locked {
            storeOf(session.userId, request.storeId)
            val data = diagnosticsData
            val storeStatuses = storeStatuses(request.storeId)
            val everyStatus = storeStatuses.all { it.name in request.statuses }
            val date = request.dateFilter
            val found = data.batches.values.filter { it.storeId == request.storeId }.map(data::view).filter { batch ->
                val status = storeStatuses.firstOrNull { it.id == batch.statusId }
                (request.statuses.isEmpty() || (status?.name in request.statuses) || (status == null && everyStatus)) &&
                    (!date.isValidDate || batch.created in date.startDate..date.endDate) &&
                    listOf(batch.poNumber, batch.trackingNumber, batch.vendorName, batch.id).any { it.matches(request.query) }
            }.sortedByDescending { it.created }
            FindBatchesForStoreResponse(found.size, found.drop(request.offset.coerceAtLeast(0)).take(request.limit.coerceAtLeast(0)))
        }
        call.answer(answer)
    }
    post("/diagnostic/batches/find") {
        val session = call.session(backend)
        val id = call.body<FindBatchRequest>().id
        call.answer(FindBatchResponse(backend.locked { diagnosticsData.view(batchOf(session.userId, id)) }))
    }

    // Batch statuses of a store (name and colour; it starts with the initial ones).
    get("/diagnostic/batches/status/{storeId}") {
        val session = call.session(backend)
        val storeId = call.parameters["storeId"]!!.toIntOrNull() ?: notFound("store")
        call.answer(FindBatchStatusesForStoreResponse(backend.locked {
            storeOf(session.userId, storeId)
            storeStatuses(storeId)
        }))
    }
    post("/diagnostic/batches/status/create") {
        val session = call.session(backend)
        val request = call.body<CreateBatchStatusRequest>()
        val status = backend.locked {
            storeOf(session.userId, request.storeId)
            if (storeStatuses(request.storeId).any { it.name.equals(request.name.trim(), ignoreCase = true) }) {
                refuse(HttpStatusCode.Conflict, "status ${request.name} exists")
            }
            BatchStatus(nextId(), request.storeId, request.name.trim(), request.color).also { diagnosticsData.statuses[it.id] = it }
        }
        call.answer(BatchStatusResponse(status))
    }
    post("/diagnostic/batches/status/update") {
        val session = call.session(backend)
        val request = call.body<UpdateBatchStatusRequest>()
        val status = backend.locked {
            val old = diagnosticsData.statuses[request.id] ?: notFound("status ${request.id}")
            storeOf(session.userId, old.storeId)
            old.copy(name = request.name.trim(), color = request.color).also { diagnosticsData.statuses[it.id] = it }
        }
        call.answer(BatchStatusResponse(status))
    }
    // A status still set on a batch is kept: the answer is an Error naming why.
    delete("/diagnostic/batches/status/delete") {
        val session = call.session(backend)
        val id = call.body<DeleteBatchStatusRequest>().id
        val answer: DeleteBatchStatusResponse = backend.locked {
            val status = diagnosticsData.statuses[id] ?: notFound("status $id")
            storeOf(session.userId, status.storeId)
            if (diagnosticsData.batches.values.any { it.statusId == id }) {
                DeleteBatchStatusResponse.Error(com.ralrovio.checkin.server.model.utils.ResponseErrorData(409, "status ${status.name} is in use"))
            } else {
                diagnosticsData.statuses.remove(id)
                DeleteBatchStatusResponse.Success(true)
            }
        }
        call.answer(answer)
    }

    // Device grades of a store (it starts with the initial ones), in creation order, paged.
    post("/diagnostic/batches/grades/find") {
        val session = call.session(backend)
        val request = call.body<DeviceGradesRequest>()
        call.answer(DeviceGradesResponse(backend.locked {
            storeOf(session.userId, request.storeId)
            storeGrades(request.storeId).drop(request.offset.coerceAtLeast(0)).take(request.limit.coerceAtLeast(0))
        }))
    }
    post("/diagnostic/batches/grades/create") {
        val session = call.session(backend)
        val request = call.body<CreateDeviceGradeRequest>()
        val grade = backend.locked {
            storeOf(session.userId, request.storeId)
            if (storeGrades(request.storeId).any { it.grade.equals(request.grade.trim(), ignoreCase = true) }) {
                refuse(HttpStatusCode.Conflict, "grade ${request.grade} exists")
            }
            DeviceGrade(nextId(), request.storeId, request.grade.trim()).also { diagnosticsData.grades[it.id] = it }
        }
        call.answer(DeviceGradeResponse(grade))
    }
    put("/diagnostic/batches/grades/update") {
        val session = call.session(backend)
        val request = call.body<UpdateDeviceGradeRequest>()
        val grade = backend.locked {
            val old = diagnosticsData.grades[request.id] ?: notFound("grade ${request.id}")
            storeOf(session.userId, old.storeId)
            old.copy(grade = request.grade.trim()).also { diagnosticsData.grades[it.id] = it }
        }
        call.answer(DeviceGradeResponse(grade))
    }
    delete("/diagnostic/batches/grades/delete") {
        val session = call.session(backend)
        val id = call.body<DeleteDeviceGradeRequest>().id
        backend.locked {
            storeOf(session.userId, (diagnosticsData.grades[id] ?: notFound("grade $id")).storeId)
            diagnosticsData.grades.remove(id)
        }
        call.done()
    }
    // The admin migration: every store without grades gets the initial ones; answers the caller's stores' grades.
    post("/diagnostic/batches/grades/initialMigration") {
        val session = call.session(backend)
        call.answer(DeviceGradesResponse(backend.locked {
            stores.keys.forEach { storeGrades(it) }
            storesOf(session.userId, activeOnly = false).flatMap { storeGrades(it.id) }
        }))
    }

    // Saving one tested device into a batch. Spending the credit is the program's own call to /organizations/credits/update.
    put("/diagnostic/batches/tests") {
        val session = call.session(backend)
        val test = call.body<CreateBatchTestRequest>().deviceTest
        val saved = backend.locked {
            val batch = batchOf(session.userId, test.batchId)
            observeCredits(storeState(batch.storeId).store.organizationId)
            DeviceBatchTest(
                id = nextId(), batchId = batch.id, storeId = batch.storeId, deviceId = test.deviceId, deviceType = test.deviceType,
                deviceManufacturer = test.deviceManufacturer, deviceModel = test.deviceModel, deviceHasIssues = test.deviceHasIssues,
                deviceGrading = test.deviceGrading, deviceCarrierLockStatus = test.deviceCarrierLockStatus, comments = test.comments,
                imeiStatus = test.imeiStatus, imeiHistory = test.imeiHistory, version = test.version, results = test.results,
                created = Clock.System.now(), uploadCompleted = true,
            ).also { diagnosticsData.tests[it.id] = it }
        }
        call.answer(CreateBatchTestResponse(saved))
    }
    post("/diagnostic/batches/test/deviceDuplicated") {
        val session = call.session(backend)
        val request = call.body<DeviceDuplicatedRequest>()
        val duplicated = backend.locked {
            batchOf(session.userId, request.batchId)
            request.imei.isNotBlank() && diagnosticsData.tests.values.any { it.batchId == request.batchId && it.deviceId.equals(request.imei.trim(), true) }
        }
        call.answer(DeviceDuplicatedResponse(duplicated))
    }
    // A batch's tests, newest first: search text, lock statuses, models and grades (empty: any), paged.
    post("/diagnostic/batches/tests/get") {
        val session = call.session(backend)
        val request = call.body<FindDeviceBatchTestsRequest>()
        val answer = backend.locked {
            batchOf(session.userId, request.batchId)
            fun List<String>.admits(value: String) = isEmpty() || any { it.equals(value, ignoreCase = true) }
            val found = diagnosticsData.tests.values.filter {
                it.batchId == request.batchId && request.lockStatuses.admits(it.deviceCarrierLockStatus) &&
                    request.deviceModels.admits(it.deviceModel) && request.deviceGrades.admits(it.deviceGrading) &&
                    listOf(it.deviceId, it.deviceModel, it.deviceManufacturer, it.comments).any { field -> field.matches(request.query) }
            }.sortedByDescending { it.id }
            FindDeviceBatchTestsResponse(found.size, found.drop(request.offset.coerceAtLeast(0)).take(request.limit.coerceAtLeast(0)))
        }
        call.answer(answer)
    }
    get("/diagnostic/batches/tests/get/{batchId}") {
        val session = call.session(backend)
        val batchId = call.parameters["batchId"]!!
        val found = backend.locked {
            batchOf(session.userId, batchId)
            diagnosticsData.tests.values.filter { it.batchId == batchId }.sortedByDescending { it.id }
        }
        call.answer(FindDeviceBatchTestsResponse(found.size, found))
    }
    get("/diagnostic/batches/test/{id}") {
        val session = call.session(backend)
        val id = call.parameters["id"]!!.toIntOrNull() ?: notFound("test")
        val test = backend.locked {
            (diagnosticsData.tests[id] ?: notFound("test $id")).also { storeOf(session.userId, it.storeId) }
        }
        call.answer(FindDeviceBatchTestResponse(test))
    }

    // Credits are bought, never granted here: a request is mailed to support and stays on hold until credits arrive.
    post("/diagnostic/credits/increase") {
        val session = call.session(backend)
        val info = call.body<DiagnosticRequestCreditsInfo>()
        backend.locked {
            val store = storeOf(session.userId, info.storeId).store
            diagnosticsData.creditRequests += CreditRequest(store.organizationId, info, observeCredits(store.organizationId))
            mail("support", "Diagnostic credits requested by ${store.name}",
                "${info.userName} <${info.userEmail}> asks for ${info.diagnosticCredits} credits (${info.creditsCost}) for store ${store.name}.")
        }
        call.done()
    }
    // FAQ until credits were ever received, waiting while a request is on hold.
    get("/diagnostic/access/{storeId}") {
        val session = call.session(backend)
        val storeId = call.parameters["storeId"]!!.toIntOrNull() ?: notFound("store")
        val access = backend.locked {
            val organizationId = storeOf(session.userId, storeId).store.organizationId
            val balance = observeCredits(organizationId)
            val onHold = diagnosticsData.creditRequests.any { it.organizationId == organizationId && balance <= it.creditsThen }
            DiagnosticFeatureAccess(showDiagnosticFaq = !onHold, creditsOnHold = onHold, creditLogs = diagnosticsData.refills[organizationId] ?: 0)
        }
        call.answer(DiagnosticFeatureAccessResponse(access))
    }

    // Saved table filters: one per store, feature and kind (a new one replaces the old).
    post("/filter/table/create") {
        val session = call.session(backend)
        val filter = call.body<TableFilter>()
        val saved = backend.locked {
            storeOf(session.userId, filter.storeId)
            val filters = diagnosticsData.filters
            filters.removeAll { it.storeId == filter.storeId && it.feature == filter.feature && it.type == filter.type }
            filter.copy(id = nextId()).also { filters += it }
        }
        call.answer(saved)
    }
    post("/filter/table/findByFeature") {
        val session = call.session(backend)
        val request = call.body<FindTableFilters>()
        call.answer(backend.locked {
            storeOf(session.userId, request.storeId)
            diagnosticsData.filters.filter { it.storeId == request.storeId && it.feature.name == request.feature.name }
        })
    }
}
