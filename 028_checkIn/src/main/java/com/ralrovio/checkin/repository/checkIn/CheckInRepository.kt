package com.ralrovio.checkin.repository.checkIn

import com.adcentral.apiclient.checkin.FilterClient
import com.adcentral.apiclient.checkin.InventoryClient
import com.adcentral.apiclient.checkin.TicketClient
import com.adcentral.apiclient.core.StoreClient
import com.adcentral.apiclient.device.CheckinLogsClient
import com.adcentral.apiclient.device.DeviceClient
import com.adcentral.apiclient.payment.PaymentClient
import com.adcentral.localization.MR
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.checkin.server.model.device.CheckInActivityFeedResult
import com.ralrovio.checkin.server.model.device.CheckInResult
import com.ralrovio.checkin.server.model.device.CheckInStatus
import com.ralrovio.checkin.server.model.device.CheckInStatusResult
import com.ralrovio.checkin.server.model.device.CheckInTestResult
import com.ralrovio.checkin.server.model.device.CreateActivityFeedRequest
import com.ralrovio.checkin.server.model.device.CreateCheckInStatusRequest
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInResult
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInV2Request
import com.ralrovio.checkin.server.model.device.CreateDeviceTestRequest
import com.ralrovio.checkin.server.model.device.DateFilter
import com.ralrovio.checkin.server.model.device.DeleteCheckInStatusResponse
import com.ralrovio.checkin.server.model.device.DeviceCheckInsResult
import com.ralrovio.checkin.server.model.device.ListActivityFeedResult
import com.ralrovio.checkin.server.model.device.ListHashtagsResult
import com.ralrovio.checkin.server.model.utils.ResponseErrorData
import com.ralrovio.logger.Logger
import dev.icerock.moko.resources.StringResource

/**
 * Each call forwards to apiClient.device and wraps the reply in a Success or Error result. Only
 * deleteCheckInStatus returns the raw response.
 */
class CheckInRepository(
  internal val apiClient: CheckInServiceClient,
  private val pgCheckinLogsClient: CheckinLogsClient,
  private val pgFilterClient: FilterClient,
  private val pgPaymentClient: PaymentClient,
  private val storeClient: StoreClient,
  internal val pgTicketClient: TicketClient,
  private val pgDeviceClient: DeviceClient,
  private val pgInventoryClient: InventoryClient,
): BaseRepository() {

  companion object {
    /**
     * The tag is BaseRepository's simple name, so log entries from this class appear under that
     * name rather than CheckInRepository.
     */
    private val logger = Logger(BaseRepository::class.simpleName!!)
  }

  suspend fun getCheckIns(
    query: String,
    date: DateFilter,
    statuses: Set<String>,
    storeId: Int,
    isArchived: Boolean,
    limit: Int,
    offset: Int,
  ): DeviceCheckInsResult = withRepositoryContext {
    // Only ServiceException is caught here. Any other exception propagates out of
    // withRepositoryContext unchanged.
    try {
      // All filters, the store id and the limit/offset paging are passed through unchanged, with
      // no range or empty-value checks at this layer.
      DeviceCheckInsResult.Success(apiClient.device.getCheckIns(query, date, statuses, storeId, isArchived, limit, offset))
    } catch (e: ServiceException) {
      // The exception is kept only in this warning log. The Error result below carries none of its
      // detail.
      logger.w(e) { "Unexpected error message" }
      // The message is always the same generic localized string, whatever the failure was, so
      // callers cannot tell one failure from another by its text.
      DeviceCheckInsResult.Error(
        ResponseErrorData(message = MR.strings.notifications_unexpected_error_occurred.localized())
      )
    }
  }

  suspend fun getCheckIn(id: String): CheckInResult = withRepositoryContext {
    try {
      CheckInResult.Success(apiClient.device.getCheckIn(id))
    } catch (e: ServiceException) {
      logger.w(e) { "Unexpected error message" }
      CheckInResult.Error(
        ResponseErrorData(message = MR.strings.notifications_unexpected_error_occurred.localized())
      )
    }
  }

  suspend fun createCheckInStatus(checkInStatus: CreateCheckInStatusRequest): CheckInStatusResult = withRepositoryContext {
    try {
      CheckInStatusResult.Success(apiClient.device.createCheckInStatus(checkInStatus))
    } catch (e: ServiceException) {
      logger.w(e) { "Unexpected error message" }
      CheckInStatusResult.Error(
        ResponseErrorData(message = MR.strings.notifications_unexpected_error_occurred.localized())
      )
    }
  }

  suspend fun updateCheckInStatusSettings(checkInStatus: CheckInStatus): CheckInStatusResult = withRepositoryContext {
    try {
      CheckInStatusResult.Success(apiClient.device.updateCheckInStatusSettings(checkInStatus))
    } catch (e: ServiceException) {
      logger.w(e) { "Unexpected error message" }
      CheckInStatusResult.Error(
        ResponseErrorData(message = MR.strings.notifications_unexpected_error_occurred.localized())
      )
    }
  }

  /**
   * Unlike the other calls, this one has no try/catch, so a ServiceException reaches the caller
   * instead of being turned into an error result.
   */
  suspend fun deleteCheckInStatus(id: Int): DeleteCheckInStatusResponse = withRepositoryContext {
    apiClient.device.deleteCheckInStatus(id)
  }

  suspend fun createDeviceCheckIn(req: CreateDeviceCheckInV2Request): CreateDeviceCheckInResult = withRepositoryContext {
    try {
      CreateDeviceCheckInResult.Success(apiClient.device.createDeviceCheckIn(req))
    } catch (e: ServiceException) {
      logger.w(e) { "Unexpected error message" }
      CreateDeviceCheckInResult.Error(
        ResponseErrorData(message = MR.strings.notifications_unexpected_error_occurred.localized())
      )
    }
  }

  suspend fun createDeviceCheckInActivityFeed(req: CreateActivityFeedRequest): CheckInActivityFeedResult = withRepositoryContext {
    try {
      CheckInActivityFeedResult.Success(apiClient.device.createDeviceCheckInActivityFeed(req))
    } catch (e: ServiceException) {
      logger.w(e) { "Unexpected error message" }
      CheckInActivityFeedResult.Error(
        ResponseErrorData(message = MR.strings.notifications_unexpected_error_occurred.localized())
      )
    }
  }

  /**
   * The limit/offset paging is forwarded as given. An empty query is passed on as is.
   */
  suspend fun getActivityFeed(query: String, checkInId: String, limit: Int, offset: Int): ListActivityFeedResult = withRepositoryContext {
    try {
      ListActivityFeedResult.Success(apiClient.device.getActivityFeed(query, checkInId, limit, offset))
    } catch (e: ServiceException) {
      logger.w(e) { "Unexpected error message" }
      ListActivityFeedResult.Error(
        ResponseErrorData(message = MR.strings.notifications_unexpected_error_occurred.localized())
      )
    }
  }

  suspend fun getHashtags(checkInId: String, limit: Int, offset: Int): ListHashtagsResult = withRepositoryContext {
    try {
      ListHashtagsResult.Success(apiClient.device.getHashtags(checkInId, limit, offset))
    } catch (e: ServiceException) {
      logger.w(e) { "Unexpected error message" }
      ListHashtagsResult.Error(
        ResponseErrorData(message = MR.strings.notifications_unexpected_error_occurred.localized())
      )
    }
  }

  /**
   * This shares CheckInTestResult with findDeviceTest and findLastTestByCheckInId, so callers
   * handle creation and lookup replies the same way.
   */
  suspend fun createCheckInTest(test: CreateDeviceTestRequest): CheckInTestResult = withRepositoryContext {
    try {
      CheckInTestResult.Success(apiClient.device.createCheckInTest(test))
    } catch (e: ServiceException) {
      logger.w(e) { "Unexpected error message" }
      CheckInTestResult.Error(
        ResponseErrorData(message = MR.strings.notifications_unexpected_error_occurred.localized())
      )
    }
  }

  suspend fun findDeviceTest(deviceTestId: Int): CheckInTestResult = withRepositoryContext {
    try {
      CheckInTestResult.Success(apiClient.device.findDeviceTest(deviceTestId))
    } catch (e: ServiceException) {
      logger.w(e) { "Unexpected error message" }
      CheckInTestResult.Error(
        ResponseErrorData(message = MR.strings.notifications_unexpected_error_occurred.localized())
      )
    }
  }

  suspend fun findLastTestByCheckInId(checkInId: String): CheckInTestResult = withRepositoryContext {
    try {
      CheckInTestResult.Success(apiClient.device.findLastTestByCheckInId(checkInId))
    } catch (e: ServiceException) {
      logger.w(e) { "Unexpected error message" }
      CheckInTestResult.Error(
        ResponseErrorData(message = MR.strings.notifications_unexpected_error_occurred.localized())
      )
    }
  }

}
