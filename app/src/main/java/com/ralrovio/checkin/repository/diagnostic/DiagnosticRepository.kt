/*
 * Gives suspend calls for diagnostic batches, batch statuses, batch tests, device grades, feature
 * access, credit requests, GSM lookups and saved table filters. Each public method runs its work
 * in withRepositoryContext from BaseRepository. It then either forwards its arguments to a
 * matching *Result helper or calls apiClient.diagnostic, apiClient.prolog or pgFilterClient
 * itself. The class declares no mutable state of its own beyond the two injected clients and the
 * shared logger, and no method here depends on another having been called first.
 */
package com.ralrovio.checkin.repository.diagnostic

import com.adcentral.apiclient.checkin.FilterClient
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.checkin.CheckinTableFilterTypes
import com.adcentral.client.model.checkin.TableFilter
import com.adcentral.client.model.checkin.TableFilterItem
import com.adcentral.localization.MR
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.checkin.server.model.device.DateFilter
import com.ralrovio.checkin.server.model.diagnostic.BatchByPoNumberRequest
import com.ralrovio.checkin.server.model.diagnostic.BatchCreateRequest
import com.ralrovio.checkin.server.model.diagnostic.BatchStatusResult
import com.ralrovio.checkin.server.model.diagnostic.BatchStatusesResult
import com.ralrovio.checkin.server.model.diagnostic.BatchUpdateRequest
import com.ralrovio.checkin.server.model.diagnostic.CreateBatchStatusRequest
import com.ralrovio.checkin.server.model.diagnostic.CreateBatchTestRequest
import com.ralrovio.checkin.server.model.diagnostic.CreateDeviceGradeRequest
import com.ralrovio.checkin.server.model.diagnostic.DeleteBatchStatusResponse
import com.ralrovio.checkin.server.model.diagnostic.DeleteDeviceGradeRequest
import com.ralrovio.checkin.server.model.diagnostic.DeleteDeviceGradeResult
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchResult
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTestResult
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTestsResult
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchesResult
import com.ralrovio.checkin.server.model.diagnostic.DeviceGradeResult
import com.ralrovio.checkin.server.model.diagnostic.DeviceGradesRequest
import com.ralrovio.checkin.server.model.diagnostic.DeviceGradesResult
import com.ralrovio.checkin.server.model.diagnostic.DiagnosticFeatureResponse
import com.ralrovio.checkin.server.model.diagnostic.DiagnosticRequestCreditsInfo
import com.ralrovio.checkin.server.model.diagnostic.FindDeviceBatchResult
import com.ralrovio.checkin.server.model.diagnostic.UpdateBatchNewStatusRequest
import com.ralrovio.checkin.server.model.diagnostic.UpdateBatchStatusRequest
import com.ralrovio.checkin.server.model.diagnostic.UpdateDeviceGradeRequest
import com.ralrovio.checkin.server.model.utils.ResponseErrorData
import com.ralrovio.checkin.server.model.vendor.BatchResult
import com.ralrovio.gsm.client.GsmV2ContentResponse
import com.ralrovio.logger.Logger

/**
 * Thin wrapper over the diagnostic API and the table-filter client; every call runs inside
 * withRepositoryContext. The methods answering a result type (through their *Result helpers),
 * deviceDuplicated and requestDiagnosticCredits catch ServiceException; findDeviceGsmData and the
 * table-filter methods let it reach the caller.
 */
class DiagnosticRepository(
    internal val apiClient: CheckInServiceClient,
    private val pgFilterClient: FilterClient
) : BaseRepository() {

    companion object {
        /**
         * Log entries are tagged with BaseRepository rather than DiagnosticRepository. Internal
         * visibility lets other code in the same module write through this logger.
         */
        internal val logger = Logger(BaseRepository::class)
    }

    /**
     * Returns whatever createBatchResult answers, passing the request through unchanged. Each
     * method below that names a *Result helper follows this same one-line delegation.
     */
    suspend fun createBatch(batch: BatchCreateRequest): DeviceBatchResult = withRepositoryContext {
        createBatchResult(batch)
    }

    suspend fun updateBatchSetNewStatus(batch: UpdateBatchNewStatusRequest): DeviceBatchResult = withRepositoryContext {
        updateBatchSetNewStatusResult(batch)
    }

    suspend fun findBatchByVendorPoNumber(request: BatchByPoNumberRequest): FindDeviceBatchResult = withRepositoryContext {
        findBatchByVendorPoNumberResult(request)
    }

    /**
     * All six arguments are forwarded to getBatchesResult in declared order. Limit and offset are
     * not checked here, so a zero or negative value reaches the helper as given.
     */
    @Suppress("LongParameterList")
    suspend fun getBatches(
        query: String,
        date: DateFilter,
        statuses: Set<String>,
        storeId: Int,
        limit: Int,
        offset: Int
    ): DeviceBatchesResult = withRepositoryContext {
        getBatchesResult(query, date, statuses, storeId, limit, offset)
    }

    suspend fun getDeviceBatch(id: String): BatchResult = withRepositoryContext {
        getDeviceBatchResult(id)
    }

    suspend fun createBatchStatus(batchStatus: CreateBatchStatusRequest): BatchStatusResult = withRepositoryContext {
        createBatchStatusResult(batchStatus)
    }

    suspend fun updateBatchStatus(status: UpdateBatchStatusRequest): BatchStatusResult = withRepositoryContext {
        updateBatchStatusResult(status)
    }

    suspend fun deleteBatchStatus(id: Int): DeleteBatchStatusResponse = withRepositoryContext {
        deleteBatchStatusResult(id)
    }

    suspend fun getBatchStatuses(storeId: Int): BatchStatusesResult = withRepositoryContext {
        getBatchStatusesResult(storeId)
    }

    /**
     * Unlike most neighbours, this method catches inline instead of using a helper. The created
     * test is wrapped in Success. On ServiceException the cause is logged at warning level and
     * replaced by an Error whose ResponseErrorData holds only the localized generic message, so
     * the server's own error text never reaches the caller.
     */
    suspend fun createDeviceBatchTest(test: CreateBatchTestRequest): DeviceBatchTestResult = withRepositoryContext {
        try {
            DeviceBatchTestResult.Success(apiClient.diagnostic.createBatchTest(test))
        } catch (cause: ServiceException) {
            logger.w(cause) { "Unexpected error message" }
            DeviceBatchTestResult.Error(
                ResponseErrorData(message = MR.strings.notifications_unexpected_error_occurred.localized())
            )
        }
    }

    suspend fun updateDeviceBatch(updateRequest: BatchUpdateRequest): BatchResult = withRepositoryContext {
        updateDeviceBatchResult(updateRequest)
    }

    suspend fun createDeviceGrade(grade: CreateDeviceGradeRequest): DeviceGradeResult = withRepositoryContext {
        createDeviceGradeResult(grade)
    }

    suspend fun findDeviceGrades(gradeRequest: DeviceGradesRequest): DeviceGradesResult = withRepositoryContext {
        findDeviceGradesResult(gradeRequest)
    }

    suspend fun updateDeviceGrade(grade: UpdateDeviceGradeRequest): DeviceGradeResult = withRepositoryContext {
        updateDeviceGradeResult(grade)
    }

    suspend fun deleteDeviceGrade(grade: DeleteDeviceGradeRequest): DeleteDeviceGradeResult = withRepositoryContext {
        deleteDeviceGradeResult(grade)
    }

    /**
     * The seven arguments go to findBatchTestsResult in declared order with no checks. Empty lists
     * are passed through as they are.
     */
    @Suppress("LongParameterList")
    suspend fun findBatchTests(
        query: String,
        batchId: String,
        limit: Int,
        offset: Int,
        lockStatuses: List<String>,
        deviceModels: List<String>,
        deviceGrades: List<String>
    ): DeviceBatchTestsResult = withRepositoryContext {
        findBatchTestsResult(query, batchId, limit, offset, lockStatuses, deviceModels, deviceGrades)
    }

    /**
     * The result flag from the response is returned directly. On ServiceException the answer is
     * false, the same value a non-duplicate device gets, so a caller cannot tell a failed check
     * from a negative answer.
     */
    suspend fun deviceDuplicated(batchId: String, imei: String): Boolean = withRepositoryContext {
        try {
            apiClient.diagnostic.deviceDuplicated(batchId, imei).result
        } catch (cause: ServiceException) {
            logger.w(cause) { "Unexpected error message" }
            false
        }
    }

    suspend fun findBatchTestById(id: Int): DeviceBatchTestResult = withRepositoryContext {
        findBatchTestByIdResult(id)
    }

    /**
     * The response is discarded, so true means only that the call finished without
     * ServiceException. The catch logs only cause.message and not the throwable, so no stack trace
     * is written for this failure.
     */
    suspend fun requestDiagnosticCredits(userInfo: DiagnosticRequestCreditsInfo): Boolean = withRepositoryContext {
        try {
            apiClient.diagnostic.requestDiagnosticCredits(userInfo)
            true
        } catch (cause: ServiceException) {
            logger.w { cause.message }
            false
        }
    }

    /**
     * Uses the prolog client instead of the diagnostic API and returns its response unwrapped
     * rather than as a result type.
     */
    suspend fun findDeviceGsmData(imei: String): GsmV2ContentResponse = withRepositoryContext {
        apiClient.prolog.findDeviceGsmData(imei)
    }

    /**
     * Takes only a batch id and returns the same DeviceBatchTestsResult type as findBatchTests,
     * without paging or filter arguments.
     */
    suspend fun findBatchTestsById(batchId: String): DeviceBatchTestsResult = withRepositoryContext {
        findBatchTestsByIdResult(batchId)
    }

    suspend fun findDiagnosticFeatureAccess(storeId: Int): DiagnosticFeatureResponse = withRepositoryContext {
        findDiagnosticFeatureAccessResult(storeId)
    }

    suspend fun createTableFilter(
        storeId: Int,
        type: CheckinTableFilterTypes,
        feature: CheckinFeatureTypes,
        data: TableFilterItem
    ): TableFilter = withRepositoryContext {
        // The new filter is built with id 0, and the method returns the TableFilter that
        // pgFilterClient answers rather than the object built here. Callers should therefore read
        // the id from the returned value.
        pgFilterClient.createTableFilter(
            TableFilter(
                id = 0,
                storeId = storeId,
                type = type,
                feature = feature,
                filters = data
            )
        )
    }

    /**
     * Only storeId and feature are sent. No CheckinTableFilterTypes is passed, so the list is not
     * narrowed by filter type on this side.
     */
    suspend fun findTableFilterByFeature(storeId: Int, feature: CheckinFeatureTypes): List<TableFilter> = withRepositoryContext {
        pgFilterClient.getCheckinTableFiltersByFeature(
            storeId = storeId,
            feature = feature
        )
    }
}
