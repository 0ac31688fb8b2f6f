/*
 * Wraps the check-in service client and the AdCentral ticket, device, payment, inventory, filter,
 * store and log clients behind suspend functions, most of which run their work inside
 * BaseRepository's withRepositoryContext. Results come back in three styles: Success/Error result
 * types that turn a ServiceException into a localized unexpected-error message, fallback values
 * (false, null, an empty string, an empty list) after a logged warning, or plain pass-through,
 * where client exceptions reach the caller. A few methods chain several calls in a fixed order,
 * such as updateCheckinStatus, triggerCheckinNotifications and terminal reader registration, so a
 * failure partway leaves the earlier steps applied. File helpers read and write local copies of
 * ticket files and photos under a caller-supplied resources path.
 */
package com.ralrovio.checkin.repository.checkIn

import com.adcentral.apiclient.checkin.FilterClient
import com.adcentral.apiclient.checkin.InventoryClient
import com.adcentral.apiclient.checkin.TicketClient
import com.adcentral.apiclient.core.StoreClient
import com.adcentral.apiclient.device.CheckinLogsClient
import com.adcentral.apiclient.device.DeviceClient
import com.adcentral.apiclient.payment.PaymentClient
import com.adcentral.client.AdCentralClientException
import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.CheckInCreation
import com.adcentral.client.model.checkin.CheckInFile
import com.adcentral.client.model.checkin.CheckInForm
import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.checkin.CheckInTicketHashtag
import com.adcentral.client.model.checkin.CheckinDiscountTypes
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.checkin.CheckinPaymentStatus
import com.adcentral.client.model.checkin.CheckinTableFilterTypes
import com.adcentral.client.model.checkin.CheckinTicketStatus
import com.adcentral.client.model.checkin.InventoryItem
import com.adcentral.client.model.checkin.PaymentDetail
import com.adcentral.client.model.checkin.PaymentsSummary
import com.adcentral.client.model.checkin.SalesDetail
import com.adcentral.client.model.checkin.SalesSummary
import com.adcentral.client.model.checkin.TableFilter
import com.adcentral.client.model.checkin.TableFilterItem
import com.adcentral.client.model.checkin.TaxSummary
import com.adcentral.client.model.checkin.TicketActivityFeed
import com.adcentral.client.model.checkin.TicketContact
import com.adcentral.client.model.checkin.TicketInventoryItem
import com.adcentral.client.model.checkin.TicketTransactionItem
import com.adcentral.client.model.checkin.TicketsAnalytics
import com.adcentral.client.model.core.QueryResponse
import com.adcentral.client.model.core.StoreExpensesTypes
import com.adcentral.client.model.core.StoreTillCount
import com.adcentral.client.model.device.DeviceBrand
import com.adcentral.client.model.device.DeviceLog
import com.adcentral.client.model.device.DeviceModel
import com.adcentral.client.model.device.DeviceModelColor
import com.adcentral.client.model.device.DeviceReviewAdvertisingFileTypes
import com.adcentral.client.model.device.DeviceTest as PgDeviceTest
import com.adcentral.client.model.device.DeviceTypes as PgDeviceTypes
import com.adcentral.client.model.payment.PaymentTerminalReaderDB
import com.adcentral.client.model.payment.PaymentTerminalReaderOsTypes
import com.adcentral.client.model.payment.PaymentTypes
import com.adcentral.localization.MR
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.model.DateRange
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.checkin.server.model.device.ArchiveCheckInsRequest
import com.ralrovio.checkin.server.model.device.ArchiveCheckInsResult
import com.ralrovio.checkin.server.model.device.CheckInActivityFeedResult
import com.ralrovio.checkin.server.model.device.CheckInAnalyticStatusResult
import com.ralrovio.checkin.server.model.device.CheckInDeviceLogsRequest
import com.ralrovio.checkin.server.model.device.CheckInFileRequest
import com.ralrovio.checkin.server.model.device.CheckInFileResponse
import com.ralrovio.checkin.server.model.device.CheckInRatingResult
import com.ralrovio.checkin.server.model.device.CheckInReplaceStatus
import com.ralrovio.checkin.server.model.device.CheckInResult
import com.ralrovio.checkin.server.model.device.CheckInStatus
import com.ralrovio.checkin.server.model.device.CheckInStatusNotificationResult
import com.ralrovio.checkin.server.model.device.CheckInStatusNotificationsResult
import com.ralrovio.checkin.server.model.device.CheckInStatusResponse
import com.ralrovio.checkin.server.model.device.CheckInStatusResult
import com.ralrovio.checkin.server.model.device.CheckInStatusesResult
import com.ralrovio.checkin.server.model.device.CheckInTaxesResult
import com.ralrovio.checkin.server.model.device.CheckInTestCountResult
import com.ralrovio.checkin.server.model.device.CheckInTestResult
import com.ralrovio.checkin.server.model.device.CreateActivityFeedRequest
import com.ralrovio.checkin.server.model.device.CreateCheckInStatusNotificationRequest
import com.ralrovio.checkin.server.model.device.CreateCheckInStatusRequest
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInResult
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInTestRatingRequest
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInV2Request
import com.ralrovio.checkin.server.model.device.CreateDeviceTestRequest
import com.ralrovio.checkin.server.model.device.CreateFileRequest
import com.ralrovio.checkin.server.model.device.DeleteCheckInStatusResponse
import com.ralrovio.checkin.server.model.device.DeviceTypes
import com.ralrovio.checkin.server.model.device.FindDeviceBrandsResult
import com.ralrovio.checkin.server.model.device.FindDeviceModelsResult
import com.ralrovio.checkin.server.model.device.ListCheckInRepairResult
import com.ralrovio.checkin.server.model.device.UpdateCheckInStatusNotificationRequest
import com.ralrovio.checkin.server.model.utils.ResponseErrorData
import com.ralrovio.gsm.client.GsmErrorResponse
import com.ralrovio.gsm.client.GsmResponse
import com.ralrovio.logger.Logger
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.isSuccess
import io.ktor.util.cio.writeChannel
import io.ktor.utils.io.copyAndClose
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * Holds two groups of clients: apiClient for the check-in service, reached through its device,
 * payments, ticketsService, prolog, buyback and adsService members, and the pg-prefixed AdCentral
 * clients plus storeClient. apiClient and pgTicketClient are internal, so other code in the same
 * module can reach them through a repository instance.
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
     * Shared by all instances. The tag comes from BaseRepository's simple name, not from this
     * class, so log lines from here carry that name.
     */
    internal val logger = Logger(BaseRepository::class.simpleName!!)
  }

  // Plain HTTP client for photo downloads from outside URLs (downloadTicketPhoto).
  private val httpClient = HttpClient()

  /**
   * Only ServiceException becomes an Error result carrying the localized unexpected-error message.
   * The exception itself is only logged as a warning, and any other exception type reaches the
   * caller. The same catch shape repeats in most of the Result-returning methods below.
   */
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

  /**
   * Unwraps checkInStatus from the update response before wrapping it in Success.
   * updateCheckInStatus near the end makes the same service call but returns the whole response,
   * or null.
   */
  suspend fun updateCheckInStatusSettings(checkInStatus: CheckInStatus): CheckInStatusResult = withRepositoryContext {
    try {
      CheckInStatusResult.Success(apiClient.device.updateCheckInStatus(checkInStatus).checkInStatus)
    } catch (e: ServiceException) {
      logger.w(e) { "Unexpected error message" }
      CheckInStatusResult.Error(
        ResponseErrorData(message = MR.strings.notifications_unexpected_error_occurred.localized())
      )
    }
  }

  /**
   * No catch here, so a ServiceException from the delete reaches the caller instead of becoming an
   * error value.
   */
  suspend fun deleteCheckInStatus(id: Int): DeleteCheckInStatusResponse = withRepositoryContext {
    apiClient.device.deleteCheckInStatus(id)
  }

  /**
   * Same Success/Error mapping as createCheckInStatus. On failure the caller gets nothing beyond
   * the localized message, because the exception is only logged.
   */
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

  /**
   * Takes the String check-in id used by the device service. findLastTestIdByCheckInId further
   * down takes an Int id, goes through pgDeviceClient and returns only the id.
   */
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

    /**
     * The return@withRepositoryContext labels only make the try expression the block's value.
     * Behaviour matches the unlabelled try blocks above.
     */
    suspend fun createDeviceTestRating(req: CreateDeviceCheckInTestRatingRequest): CheckInRatingResult = withRepositoryContext {
        return@withRepositoryContext try {
            val device = apiClient.device
            val response = device.createDeviceTestRating(req = req)
            CheckInRatingResult.Success(response)
        } catch (e: ServiceException) {
            logger.w(e) { "Unexpected error message" }
            return@withRepositoryContext CheckInRatingResult.Error(
                ResponseErrorData(message = MR.strings.notifications_unexpected_error_occurred.localized())
            )
        }
    }

    suspend fun countCheckInTests(deviceCheckInId: String): CheckInTestCountResult = withRepositoryContext {
        return@withRepositoryContext try {
            val device = apiClient.device
            // The client's count is narrowed with toInt() before it is wrapped, so
            // CheckInTestCountResult always carries an Int.
            val response = device.countTestsByCheckInId(checkInId = deviceCheckInId).toInt()
            CheckInTestCountResult.Success(response)
        } catch (e: ServiceException) {
            logger.w(e) { "Unexpected error message" }
            return@withRepositoryContext CheckInTestCountResult.Error(
                ResponseErrorData(message = MR.strings.notifications_unexpected_error_occurred.localized())
            )
        }
    }

    /**
     * Wraps the repairs in ListCheckInRepairResult.Success. getCheckinRepairs below fetches a
     * paged list by Int id from pgTicketClient, with no error wrapper.
     */
    suspend fun findRepairsForCheckIn(checkInId: String): ListCheckInRepairResult = withRepositoryContext {
        return@withRepositoryContext try {
            val device = apiClient.device
            val response = device.findRepairsForCheckIn(checkInId = checkInId)
            ListCheckInRepairResult.Success(response)
        } catch (e: ServiceException) {
            logger.w(e) { "Unexpected error message" }
            return@withRepositoryContext ListCheckInRepairResult.Error(
                ResponseErrorData(message = MR.strings.notifications_unexpected_error_occurred.localized())
            )
        }
    }

    /**
     * Issues a request to get device brands for specific device type.
     *
     * @param type - device type for which brands are required
     * @returns FindDeviceBrandsResult
     */
    suspend fun  findDeviceBrands(type : DeviceTypes):FindDeviceBrandsResult = withRepositoryContext { findDeviceBrandsRequest(type) }

    /**
     * Both arguments go straight to findDeviceModelsRequest inside the repository context. Compare
     * getDeviceModelsByBrandAndType, which takes PgDeviceTypes and calls pgDeviceClient directly.
     */
    suspend fun findDeviceModels(type : DeviceTypes, brandId : Int):FindDeviceModelsResult =  withRepositoryContext { findDeviceModelsRequest(type,brandId) }

    /**
     * Issues an request to update taxes that needs to be paid for check-in
     *
     * @param checkInId - id of CheckIn
     * @param taxes - amount of taxes
     * @param storeId - id of the store
     * @returns  CheckInResult
     */
    suspend fun updateCheckInTaxes(checkInId:String, taxes: Double, storeId:Int):CheckInResult{
        // The work lives in updateCheckInTaxesRequest; this wrapper only supplies the repository
        // context. Error handling is therefore whatever that helper does.
        return withRepositoryContext { updateCheckInTaxesRequest(checkInId, taxes, storeId) }
    }

    /**
     * Issues a request to find taxes for checkIn.
     *
     * @param checkInId - id of CheckIn
     * @returns CheckInTaxesResult
     */
    suspend fun findCheckInTaxes(checkInId:String):CheckInTaxesResult{
        return withRepositoryContext { findCheckInTaxesRequest(checkInId) }
    }

    /**
     * Issues a request to count the hashtags of a checkIn
     *
     * @param checkInId - id of CheckIn
     * @returns CheckInTestCountResult
     */
    suspend fun countCheckInHashtags(checkInId: String):CheckInTestCountResult =
        withRepositoryContext {
            return@withRepositoryContext try {
                // Reuses CheckInTestCountResult for a hashtag count, narrowed with toInt() like
                // countCheckInTests. getTotalHashtags below counts a ticket's hashtags through
                // pgTicketClient instead.
                val result= apiClient.device.countCheckInHashtags(checkInId).toInt()
                CheckInTestCountResult.Success(result)
            } catch (error  : ServiceException) {
                logger.w(error) {"Unexpected error message"}
                CheckInTestCountResult.Error(
                    ResponseErrorData(message = MR.strings.notifications_unexpected_error_occurred.localized())
                )
            }

        }

    /**
     * Issues a request to replace a check in status
     *
     * @param req - object containing record ids to be updated
     * @returns boolean
     */
    suspend fun replaceCheckInStatus(req: CheckInReplaceStatus):Boolean =
        withRepositoryContext {
            return@withRepositoryContext try {
                // false covers two cases the caller can't tell apart: the service answered false,
                // or a ServiceException was caught and logged.
                apiClient.device.replaceCheckInStatus(req)
            } catch (error  : ServiceException) {
                logger.w(error) {"Unexpected error message"}
                false
            }

        }

    /**
     * Issues a request to check if it can be deleted by user
     *
     * @param statusId - id of check in  status
     * @returns boolean
     */
    suspend fun allowDeleteCheckInStatus(statusId:Int):Boolean =
        withRepositoryContext {
            return@withRepositoryContext try {
                // A failed check yields false. A service error therefore reads to the caller as
                // deletion not being allowed, rather than permitting it.
                apiClient.device.allowDeleteCheckInStatus(statusId)
            } catch (error  : ServiceException) {
                logger.w(error) {"Unexpected error message"}
                false
            }

        }

    /**
     * Issues a request to get notifications sent to client in relation to checkInStatus
     *
     * @param statusId - id of check in status
     * @returns CheckInStatusNotificationsResult
     */
    suspend fun findStatusNotifications(statusId:Int):CheckInStatusNotificationsResult =
        withRepositoryContext {
            return@withRepositoryContext try {
                // Only the notifications list of the response is kept. An empty list is still a
                // Success, not an Error.
                val response = apiClient.device.findStatusNotifications(statusId)
                CheckInStatusNotificationsResult.Success(response.notifications)
            } catch (error  : ServiceException) {
                logger.w(error) {"Unexpected error message"}
                CheckInStatusNotificationsResult.Error(
                    ResponseErrorData(message = MR.strings.notifications_unexpected_error_occurred.localized())
                )
            }

        }

    suspend fun createStatusNotification(req: CreateCheckInStatusNotificationRequest): CheckInStatusNotificationResult =
        withRepositoryContext {
            try {
                // let unwraps the created notification into Success.notification.
                // updateStatusNotification below uses the identical mapping.
                apiClient.device.createStatusNotification(req).let {
                    CheckInStatusNotificationResult.Success(
                        notification = it.notification
                    )
                }
            } catch (e: ServiceException) {
                logger.w(e) { "Unexpected error message" }
                CheckInStatusNotificationResult.Error(
                    ResponseErrorData(message = MR.strings.notifications_unexpected_error_occurred.localized())
                )
            }
        }

    suspend fun updateStatusNotification(req: UpdateCheckInStatusNotificationRequest): CheckInStatusNotificationResult =
        withRepositoryContext {
            try {
                apiClient.device.updateStatusNotification(req).let {
                    CheckInStatusNotificationResult.Success(
                        notification = it.notification
                    )
                }
            } catch (e: ServiceException) {
                logger.w(e) { "Unexpected error message" }
                CheckInStatusNotificationResult.Error(
                    ResponseErrorData(message = MR.strings.notifications_unexpected_error_occurred.localized())
                )
            }
        }

    suspend fun getCheckInStatusUrl(checkInId: String): String =
        withRepositoryContext {
            try {
                // On ServiceException the result is an empty string rather than null or an error
                // type. Callers must test for an empty value before using the result as a URL.
                apiClient.device.getCheckInStatusUrl(checkInId)
            } catch (e: ServiceException) {
                logger.w(e) { "Unexpected error message" }
                ""
            }
        }

    suspend fun getCheckInStatusPreviewUrl(storeId: Int): String =
        withRepositoryContext {
            try {
                // Same empty-string fallback as getCheckInStatusUrl, keyed by store instead of by
                // check-in.
                apiClient.device.getCheckInStatusPreviewUrl(storeId)
            } catch (e: ServiceException) {
                logger.w(e) { "Unexpected error message" }
                ""
            }
        }

    suspend fun uploadCheckInPhoto(request: CheckInFileRequest): CheckInFileResponse =
        withRepositoryContext {
            // Builds an UploadCheckInPhotoAction from this repository and the request and calls it
            // through its invoke operator. Whatever it returns is passed back as is.
            UploadCheckInPhotoAction(this@CheckInRepository, request)()
        }

    suspend fun uploadCheckInDeviceRawFile(request: CheckInDeviceLogsRequest): DeviceLog? =
        withRepositoryContext {
            try {
                // The raw file goes to the device service first. The log row is created through
                // pgCheckinLogsClient only after that call returns, so a failed upload leaves no
                // log record. Only ServiceException is caught; anything else thrown by
                // createDeviceLog propagates.
                apiClient.device.uploadCheckInDeviceRawFile(request)
                pgCheckinLogsClient.createDeviceLog(request.storeId, request.testId, request.fileName)
            } catch (e: ServiceException) {
                logger.w(e) { "The device raw file couldn't upload correctly." }
                null
            }
        }

    suspend fun deleteCheckInFiles(resourcesPath: String) {
        // Switches to Dispatchers.IO itself rather than going through withRepositoryContext.
        // removeLocalTicketFiles does the same for ticket files.
        withContext(Dispatchers.IO) {
            deleteCheckInFilesBody(resourcesPath)
        }
    }

    suspend fun archiveDeviceCheckIn(req: ArchiveCheckInsRequest): ArchiveCheckInsResult =
        withRepositoryContext {
            archiveDeviceCheckInResult(req)
        }

    suspend fun unarchiveDeviceCheckIn(req: ArchiveCheckInsRequest): ArchiveCheckInsResult =
        withRepositoryContext {
            unarchiveDeviceCheckInBody(req)
        }

    /**
     * Store and range are handed to findCheckInsStatusAnalyticsBody. Archive, unarchive and this
     * analytics call all keep their logic in those body helpers and only add the repository
     * context here.
     */
    suspend fun findCheckInsStatusAnalytics(storeId: Int, range: DateRange): CheckInAnalyticStatusResult =
        withRepositoryContext {
            findCheckInsStatusAnalyticsBody(storeId, range)
        }

    suspend fun findDeviceGsmData(imei: String): GsmResponse? {
        return withRepositoryContext {
            try {
                // A ServiceException becomes a GsmErrorResponse holding the exception's status
                // code and the localized message. The caller therefore receives a
                // GsmResponse-typed value on this path instead of an exception.
                return@withRepositoryContext apiClient.prolog.findDeviceGsmData(imei)
            } catch (ex: ServiceException) {
                return@withRepositoryContext GsmErrorResponse(
                    ex.exceptionStatusCode(),
                    MR.strings.notifications_unexpected_error_occurred.localized()
                )
            }
        }
    }

    suspend fun getTerminalReaders(storeId: Int): List<PaymentTerminalReaderDB> {
        return withRepositoryContext {
            try {
                // Only readers whose osType is STRIPE are kept before enrichment. The catch covers
                // any Exception, so a failure in the listing or in any single getStripeTerminal
                // call discards the whole list and yields an empty list.
                val readers = apiClient.payments.getReadersByStoreId(storeId)
                    .filter { it.osType == PaymentTerminalReaderOsTypes.STRIPE }
                // Prefer the Stripe terminal details, falling back to the stored reader
                return@withRepositoryContext readers.map {
                    // Makes one getStripeTerminal call per reader. For three Stripe readers where
                    // the second lookup returns null, the result is terminal one, stored reader
                    // two, terminal three.
                    apiClient.payments.getStripeTerminal(readerId = it.id) ?: it
                }
            } catch (ex: Exception) {
                logger.w("Unexpected error message", ex)
                emptyList()
            }
        }
    }

    suspend fun saveTerminalReader(
        storeId: Int,
        organizationId: Int,
        name: String,
        pairingCode: String
    ): PaymentTerminalReaderDB? {
        return withRepositoryContext {
            try {
                // A null from registration ends the method with null before any lookup. Otherwise
                // the new reader's id is used to fetch its Stripe terminal details, falling back
                // to the registration result when that lookup is null. Any exception also yields
                // null, so null alone doesn't say whether pairing was refused or failed.
                val addedReader = apiClient.payments.registerStripeTerminal(
                    storeId,
                    organizationId,
                    name,
                    pairingCode
                ) ?: return@withRepositoryContext null
                return@withRepositoryContext apiClient.payments.getStripeTerminal(readerId = addedReader.id)
                    ?: addedReader
            } catch (ex: Exception) {
                logger.w("Unexpected error message", ex)
                null
            }
        }
    }

    suspend fun updateTerminalReader(readerId: Int, name: String): Boolean =
        withRepositoryContext {
            try {
                // The client's return value is ignored; true only means no exception was thrown.
                apiClient.payments.updateTerminalReader(readerId, name)
                true
            } catch (ex: Exception) {
                logger.w(ex) { "Unexpected error message" }
                false
            }
        }

    suspend fun updateDefaultTerminalReader(
        readerId: Int,
        isDefault: Boolean,
        organizationId: Int,
        storeId: Int
    ): Unit = withRepositoryContext {
        // Failures are logged and otherwise ignored
        try {
            // The client takes organizationId and storeId before readerId and isDefault, which
            // differs from this method's parameter order.
            pgPaymentClient.updateDefaultReader(
                organizationId,
                storeId,
                readerId,
                isDefault
            )
        } catch (ex: Exception) {
            logger.w(ex) { "Unexpected error message" }
        }
    }

    suspend fun deleteTerminalReader(id: Int): Boolean =
        withRepositoryContext {
            try {
                // The result is read from response.stripeData?.deleted. A response without
                // stripeData, a null flag or any exception all give false.
                val response = apiClient.payments.deleteTerminalReader(id)
                response.stripeData?.deleted ?: false
            } catch (ex: Exception) {
                logger.w(ex) { "Unexpected error message" }
                false
            }
        }

    suspend fun getStoreExpenses(
        storeId: Int,
        since: Instant, until: Instant,
        offset: Int, limit: Int
    ): List<StoreTillCount> = withRepositoryContext {
        // No catch here, so client errors reach the caller. offset and limit are forwarded in that
        // order.
        storeClient.getStoreExpenses(storeId, since, until, offset, limit)
    }

    suspend fun createTillCount(
        storeId: Int,
        cashDrawerId: Int,
        expectedInTill: Double,
        countedInTill: Double,
        discrepancy: Double,
        deposited: Double,
        remainingInTill: Double,
        tillOption: StoreExpensesTypes,
        moneyInOut: Double,
        notes: String?,
        userId: String?
    ): Boolean = withRepositoryContext {
        // The client call passes moneyInOut before tillOption, the reverse of this method's
        // parameter order, so keep that order if the signature changes. The Boolean is the
        // client's own result, and exceptions are not caught.
        pgTicketClient.createTillCount(
            storeId,
            cashDrawerId,
            expectedInTill,
            countedInTill,
            discrepancy,
            deposited,
            remainingInTill,
            moneyInOut,
            tillOption,
            notes,
            userId
        )
    }

    // Get sales summary
    suspend fun getSalesSummary(
        storeId: Int,
        startDate: Instant,
        endDate: Instant
    ): SalesSummary = withRepositoryContext {
        // This and the payments, tax and detail reports below all pass the store and the Instant
        // range straight to pgTicketClient with no catch. The detail variants add offset and
        // first.
        pgTicketClient.getSalesSummary(storeId, startDate, endDate)
    }

    suspend fun getPaymentsSummary(storeId: Int, startDate: Instant, endDate: Instant): PaymentsSummary {
        return withRepositoryContext {
            pgTicketClient.getPaymentsSummary(storeId, startDate, endDate)
        }
    }

    suspend fun getSalesDetails(
        storeId: Int,
        startDate: Instant,
        endDate: Instant,
        offset: Int,
        first: Int,
        onlyDiscounts: Boolean
    ): List<SalesDetail> {
        return withRepositoryContext {
            // onlyDiscounts is forwarded untouched as the last argument.
            pgTicketClient.getSalesDetails(
                storeId, startDate, endDate, offset, first, onlyDiscounts
            )
        }
    }

    suspend fun getTaxSummary(
        storeId: Int, startDate: Instant, endDate: Instant, offset: Int, first: Int
    ): List<TaxSummary> {
        return withRepositoryContext {
            pgTicketClient.getTaxSummary(storeId, startDate, endDate, offset, first)
        }
    }

    suspend fun getPaymentsDetail(
        storeId: Int, startDate: Instant, endDate: Instant, offset: Int, first: Int
    ): List<PaymentDetail> {
        return withRepositoryContext {
            pgTicketClient.getPaymentsDetail(storeId, startDate, endDate, offset, first)
        }
    }

    suspend fun getTicketByUuid(uuid: String): CheckInTicket {
        return  withRepositoryContext {
            pgTicketClient.getTicketByUuid(uuid)
        }
    }

    suspend fun updateCheckinTicket(checkInTicket: CheckInTicket): Int {
        return withRepositoryContext {
            pgTicketClient.updateCheckinTicket(checkInTicket)
        }
    }

    /**
     * The same client call is used by updateCheckinStatus to record status changes in the ticket's
     * feed.
     */
    suspend fun createTicketActivityFeed(feed: TicketActivityFeed): Int {
        return withRepositoryContext {
            pgTicketClient.createTicketActivityFeed(feed)
        }
    }

    suspend fun getTicket(id: Int): CheckInTicket {
        return withRepositoryContext {
            pgTicketClient.getTicket(
                id = id
            )
        }
    }

    /**
     * Overloads createCheckInTest(CreateDeviceTestRequest). This version goes through
     * pgTicketClient.createOrUpdateCheckInTest with the user, check-in and test model, and lets
     * client exceptions propagate instead of returning CheckInTestResult.Error.
     */
    suspend fun createCheckInTest(userId: String, checkIn: CheckIn, deviceTest: PgDeviceTest): CheckInCreation =
        withRepositoryContext {
            pgTicketClient.createOrUpdateCheckInTest(userId, checkIn, deviceTest)
        }

    // Returns false when any step fails; the failure is logged as a warning.
    suspend fun triggerCheckinNotifications(checkinId: Int, statusId: Int): Boolean = withRepositoryContext {
        try {
            // The steps run in order: store the notification date through pgTicketClient, ask the
            // device service for an immediate notification, then fetch the status's notifications.
            // An exception at any step stops the rest, so earlier steps stay applied while the
            // method returns false.
            pgTicketClient.createCheckinNotificationDate(checkinId)
            apiClient.device.immediateStatusNotification(checkinId)
            // updateCheckInNotificationDate runs once per notification returned for statusId, each
            // time with the same check-in id and useTodayDate = true. With no notifications for
            // that status, no date update is sent.
            apiClient.device.getCheckinStatusNotifications(statusId).notifications.forEach {
                apiClient.device.updateCheckInNotificationDate(
                    checkinId = checkinId,
                    useTodayDate = true
                )
            }
            true
        } catch (e: Exception) {
            logger.w(e, "Unexpected error message")
            false
        }
    }

    suspend fun findLastTestIdByCheckInId(checkInId: Int): Int? = withRepositoryContext {
        // Passes the Int check-in id to pgDeviceClient.getLastDeviceTestId and returns its
        // nullable id unchanged.
        pgDeviceClient.getLastDeviceTestId(checkInId)
    }

    suspend fun getTicketStatusUrl(ticketUuid: String): String = withRepositoryContext {
        apiClient.device.getTicketStatusUrl(ticketUuid)
    }

    suspend fun getCheckinRepairs(checkinId: Int, offset: Int, limit: Int): List<TicketInventoryItem> =
        withRepositoryContext {
            pgTicketClient.getCheckinRepairs(checkinId, offset, limit)
        }

    /**
     * Results are reordered by descending id; for example, ids 4, 9, 6 come back as 9, 6, 4.
     */
    suspend fun getCheckInsByTicketId(ticketId: Int): List<CheckIn> = withRepositoryContext {
        pgTicketClient
            .getCheckInsByTicketId(ticketId)
            .sortedByDescending { it.id }
    }

    /**
     * Local deletion lives in deleteLocalTicketFiles. The withContext switch runs it on the IO
     * dispatcher rather than the caller's.
     */
    suspend fun removeLocalTicketFiles(resourcesPath: String) = withContext(Dispatchers.IO) {
        deleteLocalTicketFiles(resourcesPath)
    }

    /**
     * Creates or updates a ticket contact. If the contact already exists, it will be updated
     * @param contact The ticket contact to be created or updated
     * @return The created or updated ticket contact
     */
    suspend fun createOrUpdateContact(contact: TicketContact): TicketContact? = withRepositoryContext {
        pgTicketClient.createOrUpdateContact(contact)
    }

    /**
     * Removes a ticket contact
     *
     * @param id The unique identifier of the ticket contact to be removed
     */
    suspend fun removeTicketContact(id: Int) = withRepositoryContext {
        pgTicketClient.deleteCheckInTicketContact(id)
    }

    /**
     * Creates or updates a ticket inventory item. If the item already exists it will be updated
     * @param item The ticket inventory item to be created
     * @return The unique identifier of the created ticket inventory item
     */
    suspend fun createOrUpdateInventoryItem(item: TicketInventoryItem): Int? = withRepositoryContext {
        pgTicketClient.createOrUpdateTicketInventoryItem(item)
    }

    /**
     * Handles the stock of an inventory item by either reducing or restoring the stock
     * @param inventoryItemId The unique identifier of the inventory item
     * @param reduceStock A boolean indicating whether to reduce the stock or restore it
     */
    suspend fun handleInventoryItemStock(inventoryItemId: Int, reduceStock: Boolean): Unit =
        withRepositoryContext {
            pgInventoryClient.handleInventoryItemStock(inventoryItemId, reduceStock)
        }

    /**
     * Removes a ticket inventory item
     * @param ticketInventoryItemId The unique identifier of the ticket inventory item
     * @param quantity The quantity of the item to remove
     */
    suspend fun removeInventoryItem(
        ticketInventoryItemId: Int,
        quantity: Int
    ): Unit = withRepositoryContext {
        // Takes the ticket inventory item id and a quantity. This method makes no stock call of
        // its own; handleInventoryItemStock above is a separate call.
        pgTicketClient.removeTicketInventoryItem(ticketInventoryItemId, quantity)
    }

    /**
     * Updates the discount of a given ticket. The discount can be applied as either a flat amount or a percentage
     * @param id The unique identifier of the ticket
     * @param discountType The type of discount to be applied (Amount or Percentage)
     * @param discount The discount value to be applied
     */
    suspend fun updateCheckinTicketDiscount(
        id: Int,
        discountType: CheckinDiscountTypes,
        discount: Double?
    ): CheckInTicket? = withRepositoryContext {
        // discount may be null and is forwarded as is, together with the type. The client's
        // updated ticket, or null, is returned.
        pgTicketClient.updateCheckinTicketDiscount(
            id,
            discountType,
            discount
        )
    }

    /**
     * Searches for inventoryItems in a store based on a search term
     * @param query The search term to be used for the search
     * @param limit The maximum number of results
     * @param offset The offset of the result
     * @return A list of the matching inventory items in the store
     */
    suspend fun searchAllInventoryItemsForStore(
        query: String,
        storeId: Int,
        limit: Int,
        offset: Int
    ): List<InventoryItem> = withRepositoryContext {
        // The client receives offset before limit, the reverse of this method's limit-then-offset
        // parameters.
        pgInventoryClient.getInventoryItemsByStore(query, storeId, offset, limit)

    }

    /**
     * Get all inventory items of a ticket
     */
    suspend fun getInventoryItemsByTicket(
        ticketId: Int,
        offset: Int,
        limit: Int
    ): List<TicketInventoryItem> = withRepositoryContext {
        pgTicketClient.getInventoryItemsByTicket(ticketId, offset, limit)
    }

    /**
     * Get a list of all transaction items for a ticket
     * @param ticketId The unique identifier of the ticket
     * @param offset The offset of the result
     * @param limit The maximum number of results
     * @return A list of transaction items for the ticket
     */
    suspend fun getTransactionItemsByTicket(
        ticketId: Int,
        offset: Int,
        limit: Int
    ): List<TicketTransactionItem> = withRepositoryContext {
        // Arguments are passed in the method's own ticket, offset, limit order, as in
        // getInventoryItemsByTicket above.
        pgTicketClient.getTransactionItemsByTicket(ticketId, offset, limit)
    }

    suspend fun updateCheckInLocation(userId: String, checkInId: Int, location: String): CheckInForm? =
        withRepositoryContext {
            // Forwards userId, the check-in id and the new location. The client's CheckInForm, or
            // null, is returned unchanged.
            pgTicketClient.updateCheckinLocation(
                userId,
                checkInId,
                location
            )
        }

    /**
     * Unlike its neighbours, this call isn't wrapped in withRepositoryContext, so it runs in
     * whatever context the caller uses. The Int result comes straight from
     * pgTicketClient.updateCheckinTag.
     */
    suspend fun updateCheckinTag(
        userId: String,
        storeId: Int,
        checkIn: CheckIn,
        oldTag: String,
        newTag: String
    ): Int =
        pgTicketClient.updateCheckinTag(
            userId,
            storeId,
            checkIn,
            oldTag,
            newTag
        )

    suspend fun updateCheckinStatus(userId: String, storeId: Int, checkin: CheckIn, statusId: Int): Boolean =
        withRepositoryContext {
            // Updates the status, records it in the activity feed and notifies the device service.
            try {
                // The store's full status list is fetched first, so the old and new statuses can
                // be resolved to names and colors for the activity feed.
                val storeStatuses = apiClient.device.findCheckInStatusesForStore(storeId)

                // indexOfFirst gives -1 when an id is missing, and getOrNull(-1) below turns that
                // into null. For example, store statuses with ids 3, 7, 9, with checkin.status 7
                // and statusId 9, give indices 1 and 2. The feed then records status 7's name and
                // color as old and status 9's as new.
                val oldStatusIndex = storeStatuses.indexOfFirst { it.id == checkin.status }
                val newStatusIndex = storeStatuses.indexOfFirst { it.id == statusId }

                // The status is written before any feed entry or notification. If a later step
                // throws, the new status stays saved while the method returns false.
                pgTicketClient.updateCheckinStatus(checkin.id, statusId)

                val oldStatus = storeStatuses.getOrNull(oldStatusIndex)
                val newStatus = storeStatuses.getOrNull(newStatusIndex)

                // If either status is missing from the store list, for example statusId 5 when the
                // ids are 3, 7, 9, the update still happens but no activity feed entry is written.
                if (oldStatus != null
                    && newStatus != null
                ) {
                    // Built from 0 and null in the fixed positions shown, the check-in's store and
                    // ticket ids, the current time from Clock.System and the acting userId. These
                    // are followed by the old color and name, the new color and name, and the
                    // check-in itself.
                    val checkinStatusFeed = TicketActivityFeed.Status(
                        0,
                        checkin.storeId,
                        checkin.ticketId,
                        Clock.System.now(),
                        userId,
                        null,
                        oldStatus.color,
                        oldStatus.name,
                        newStatus.color,
                        newStatus.name,
                        checkin
                    )

                    pgTicketClient.createTicketActivityFeed(checkinStatusFeed)
                }

                // Notification comes after the update and the feed entry: first an immediate
                // status notification, then a notification date update with true as the second
                // argument, matching useTodayDate in triggerCheckinNotifications.
                apiClient.device.immediateStatusNotification(checkin.id)
                apiClient.device.updateCheckInNotificationDate(checkin.id, true)

                // generateCheckinReviewRequests runs in a child coroutine started from the block's
                // scope. An exception thrown inside it isn't caught by the catch below, and true
                // is returned without checking its outcome.
                launch {
                    generateCheckinReviewRequests(checkin)
                }
                true
            } catch (exception: Exception) {
                logger.w(exception) { "Unexpected error message" }
                false
            }
        }

    suspend fun convertTicketOrderToInvoice(storeId: Int, ticketId: Int): Boolean = withRepositoryContext {
        // Converting an order to an invoice needs the store id, while the reverse conversion and
        // cancelTicketInvoice take only the ticket id. Each returns the client's Boolean, with no
        // catch.
        pgTicketClient.convertTicketOrderToInvoice(
            storeId,
            ticketId
        )
    }

    suspend fun convertTicketInvoiceToOrder(ticketId: Int): Boolean = withRepositoryContext {
        pgTicketClient.convertTicketInvoiceToOrder(
            ticketId
        )
    }

    suspend fun cancelTicketInvoice(ticketId: Int): Boolean = withRepositoryContext {
        pgTicketClient.cancelTicketInvoice(
            ticketId
        )
    }

    suspend fun updateCheckinTicketPaymentStatus(id: Int, status: CheckinPaymentStatus) = withRepositoryContext {
        pgTicketClient.updateCheckinTicketPaymentStatus(id, status)
    }

    suspend fun searchAllCheckinsByTicket(
        query: String,
        ticketId: Int,
        storeId: Int,
        limit: Int,
        offset: Int
    ): List<CheckIn> = withRepositoryContext {
        pgTicketClient.searchAllCheckinsByTicket(
            query, ticketId, storeId, limit, offset
        )
    }

    suspend fun getTicketActivityFeed(query:String, storeId: Int, ticketId: Int, offset: Int, limit: Int) = withRepositoryContext {
        // Only AdCentralClientException and NullPointerException are caught, each giving an empty
        // list. Any other exception reaches the caller.
        try {
            pgTicketClient.getTicketActivityFeeds(query, storeId, ticketId, offset, limit)
        }catch (e:AdCentralClientException){
            logger.w(e) { "Unexpected error message" }
            listOf()
        }catch (e:NullPointerException){
            logger.w(e) { "Unexpected error message" }
            listOf()
        }
    }

    suspend fun getTicketFile(resourcesPath: String, filePath: String): String = withRepositoryContext {
        try {
            // A null body from getTicketFile becomes an IllegalStateException, which the catch at
            // the end turns into an empty-string result like every other failure here.
            val fileContent = apiClient.ticketsService.getTicketFile(filePath) ?: throw IllegalStateException("Couldn\u00b4t download ticket file")
            val path: String = resourcesPath.trim()
            // Caminho do novo arquivo com o nome especificado
            val baseDir = File(path + "/assets/checkin-files").canonicalFile
            val fileToSve= File(path+"/assets/checkin-files/"+filePath)
            val targetFile = fileToSve.canonicalFile
            // Path.startsWith compares whole name elements, so a sibling folder such as
            // checkin-files2 doesn't count as inside checkin-files. A target equal to the folder
            // itself is also refused.
            if (targetFile == baseDir || !targetFile.toPath().startsWith(baseDir.toPath())) {
                throw IllegalArgumentException("Invalid ticket file path")
            }

            // Verificar se a pasta do arquivo já existe, e se não existir, criá-la
            if (!fileToSve.parentFile.exists()) {
                fileToSve.parentFile.mkdirs()
            }

            // Writes through fileToSve, the non-canonical path, after the check on its canonical
            // form. writeBytes overwrites any existing file at that path.
            fileToSve.writeBytes(fileContent)


            // On success the absolute path is returned. Any Exception, including a failed path
            // check, returns an empty string after logging.
            fileToSve.absolutePath
        }catch (e: Exception){
            logger.w(e) { "Couldn't download ticket file" }
            ""
        }
    }

    suspend fun updateTicketActivityFeed(activityFeed: TicketActivityFeed) = withRepositoryContext {
        pgTicketClient.updateTicketActivityFeed(activityFeed)
    }

    suspend fun getTicketBalanceDue(ticketId: Int): Double? =
        withRepositoryContext {
            try {
                // Only ServiceException is caught. After logging, control falls through to the
                // trailing null, which is returned in that case.
                return@withRepositoryContext apiClient.payments.getTicketBalanceDue(ticketId)
            } catch (ex: ServiceException) {
                logger.w(ex, "getTicketBalanceDue error")
            }

            null
        }

    suspend fun convertHeicFile(fileContent: String): String? =
        withRepositoryContext {
            try {
                // Same fall-through to null as getTicketBalanceDue: a caught ServiceException is
                // logged, and null is returned instead of the converted content.
                return@withRepositoryContext apiClient.buyback.convertHeicFile(fileContent)
            } catch (ex: ServiceException) {
                logger.w(ex, "Unexpected error message")
            }
            null
        }

    suspend fun getCheckinById(id: Int): CheckIn? = withRepositoryContext {
        return@withRepositoryContext pgTicketClient.getCheckIn(id)
    }

    suspend fun saveLocalFile(
        resourcesPath: String,
        fileName: String,
        content: ByteArray,
    ): String = withRepositoryContext {
        // Delegates to saveLocalFileWork with the resources path, file name and raw bytes. The
        // returned String comes from that helper.
        return@withRepositoryContext saveLocalFileWork(resourcesPath, fileName, content)
    }

    suspend fun updateActivityFeedFile(checkinFileId: Int, activityFeedId: Int): CheckInFile? =
        withRepositoryContext {
            return@withRepositoryContext pgTicketClient.updateActivityFeedFile(checkinFileId, activityFeedId)
        }

    suspend fun uploadTicketPhoto(
        storeId: Int,
        fileName: String,
        fileBytesBase64: String,
        extension: String,
        activityFeedId: Int? = null
    ): CheckInFile? {
        // Not wrapped in withRepositoryContext. Any Exception from createTicketInFile is logged
        // and becomes null. activityFeedId is passed positionally as the fifth argument of
        // CreateFileRequest and stays null unless given.
        return try {
            apiClient.device.createTicketInFile(
                CreateFileRequest(
                    storeId = storeId,
                    fileName = fileName,
                    fileBytesBase64 = fileBytesBase64,
                    extension = extension,
                    activityFeedId
                )
            )
        } catch (ex: Exception) {
            logger.w(ex, "Unexpected error message")
            null
        }
    }

    suspend fun deleteTicketPhotoFile(fileId: Int): Unit =
        withRepositoryContext {
            pgTicketClient.deleteTicketPhotoFile(fileId)
        }

    // Ticket detail data
    suspend fun getTicketRepairs(ticketId: Int, offset: Int, limit: Int): List<TicketInventoryItem> =
        withRepositoryContext { pgTicketClient.getTicketRepairs(ticketId, offset, limit) }

    suspend fun getTicketCheckins(ticketId: Int, offset: Int, limit: Int): List<CheckIn> =
        withRepositoryContext { pgTicketClient.getTicketCheckins(ticketId, offset, limit) }

    suspend fun getTicketHashtags(ticketId: Int, offset: Int, limit: Int): List<CheckInTicketHashtag> =
        withRepositoryContext { pgTicketClient.getTicketHashtags(ticketId, offset, limit) }

    /**
     * Returns a single total, unlike getTicketHashtags, which pages hashtags with offset and
     * limit.
     */
    suspend fun getTotalHashtags(ticketId: Int): Int =
        withRepositoryContext { pgTicketClient.getTotalHashtags(ticketId) }

    suspend fun downloadTicketPhoto(url: String, resourcesPath: String, fileName: String): String =
        withRepositoryContext {
            // The file sits directly under resourcesPath with the given name, so fileName alone
            // decides reuse. Any existing file with that name is returned without checking that it
            // came from url.
            val file = File(resourcesPath, fileName)
            // Reuse a photo that was already downloaded
            if (file.exists()) {
                return@withRepositoryContext file.absolutePath
            }
            // Uses the class's own HttpClient rather than the service clients, so no
            // ServiceException mapping applies to this request.
            val response = httpClient.get(url)
            if (response.status.isSuccess()) {
                // Streams the response body into the file's write channel; copyAndClose closes the
                // channel when done.
                response.bodyAsChannel().copyAndClose(file.writeChannel())
                return@withRepositoryContext file.absolutePath
            } else {
                // A non-success status throws a plain Exception with the status in its message.
                // There is no catch here, so the caller must handle it, and writeChannel is never
                // called for that response.
                throw Exception("Failed to download image: ${response.status}")
            }
        }

    suspend fun createPayment(
        storeId: Int, organizationId: Int, ticketId: Int, cashDrawerId: Int,
        amount: Double, type: PaymentTypes, note: String?,
    ): Boolean = withRepositoryContext {
        // Payment, refund and checkout-session calls forward every argument to apiClient.payments
        // with no catch, so service errors reach the caller.
        apiClient.payments.createPayment(storeId, organizationId, ticketId, cashDrawerId, amount, type, note)
    }

    suspend fun createRefund(
        storeId: Int, organizationId: Int, ticketId: Int, cashDrawerId: Int,
        amount: Double, type: PaymentTypes, note: String?, paymentId: Int?,
    ): Boolean = withRepositoryContext {
        // paymentId is nullable and passed last, after the note.
        apiClient.payments.createRefund(storeId, organizationId, ticketId, cashDrawerId, amount, type, note, paymentId)
    }

    suspend fun createPaymentCheckoutSession(
        storeId: Int, organizationId: Int, ticketId: Int, amount: Double, ticketUuid: String,
    ): String? = withRepositoryContext {
        // Returns the client's nullable String unchanged.
        apiClient.payments.createPaymentCheckoutSession(storeId, organizationId, ticketId, amount, ticketUuid)
    }

    // Payments Start

    suspend fun sendDigitalTicket(
        storeId: Int,
        email: String,
        phoneCode: String,
        phoneNumber: String,
        paymentType: PaymentTypes,
        isSharingDigitalTicket: Boolean,
        isCheckoutSession: Boolean,
        ticketUuid: String,
        url: String
    ) {
        withRepositoryContext {
            // Passes all nine arguments in declared order. The client result is dropped, and
            // exceptions propagate to the caller.
            apiClient.payments.sendDigitalTicket(
                storeId,
                email,
                phoneCode,
                phoneNumber,
                paymentType,
                isSharingDigitalTicket,
                isCheckoutSession,
                ticketUuid,
                url
            )
        }
    }

    // Payments End

    // Tickets Start

    // A failed notification is only logged, never rethrown.
    suspend fun ticketNotify(
        storeId: Int,
        ticketId: Int,
        price: String
    ) {
        withRepositoryContext {
            try {
                apiClient.ticketsService.ticketNotify(storeId, ticketId, price)
            } catch (ex: ServiceException) {
                logger.w(ex) { "Unexpected error message" }
            }
        }
    }

    suspend fun getDeviceReadingAdsFile(id: Int, type: DeviceReviewAdvertisingFileTypes): ByteArray = withRepositoryContext {
        val adsService = apiClient.adsService
        // Returns the raw bytes from adsService for the id and file type; nothing is cached here.
        adsService.getImage(id, type)
    }

    /**
     * Returns the full last test model, while findLastTestIdByCheckInId returns only its id. The
     * id parameter is passed unchanged to the client.
     */
    suspend fun getLastDeviceTest(id: Int): PgDeviceTest = withRepositoryContext {
        pgDeviceClient.getLastDeviceTest(id)
    }

    suspend fun getBrandsByDeviceType(deviceType: PgDeviceTypes): List<DeviceBrand> = withRepositoryContext {
        // Takes the PgDeviceTypes alias and goes through pgTicketClient, separate from
        // findDeviceBrands, which takes the service's DeviceTypes.
        pgTicketClient.getBrandsByDeviceType(deviceType)
    }

    suspend fun getDeviceModelByName(name: String): DeviceModel = withRepositoryContext {
        pgDeviceClient.getDeviceModelByName(name)
    }

    suspend fun getDeviceModelColorsByModel(modelId: Int): List<DeviceModelColor> = withRepositoryContext {
        pgDeviceClient.getDeviceModelColorsByModel(modelId)
    }

    // Tickets End

    suspend fun createOrUpdateDeviceTestRating(
        testId: Int,
        storeId: Int,
        isGood: Boolean,
        comments: String
    ): Unit = withRepositoryContext {
        // Maps testId to deviceTestId and comments to comment by name, so a reordering of the
        // client's parameters won't change this call.
        pgTicketClient.createOrUpdateDeviceTestRating(
            deviceTestId = testId,
            storeId = storeId,
            isGood = isGood,
            comment = comments
        )
    }

    suspend fun getDeviceModelByModelNumber(modelNumber: String) = withRepositoryContext {
        // The return type is inferred from pgDeviceClient.getDeviceModelByModelNumber.
        pgDeviceClient.getDeviceModelByModelNumber(modelNumber)
    }

    suspend fun getDeviceModelsByBrandAndType(brandId: Int, type: PgDeviceTypes): List<DeviceModel> =
        withRepositoryContext {
            pgDeviceClient.getDeviceModelsByBrandAndType(brandId, type)
        }

    /**
     * Get the CheckInStatuses of a store
     *
     * @param storeId the store ID
     * @param filterArchived whether archived statuses are filtered out
     */
    suspend fun getCheckInStatuses(
        storeId: Int,
        filterArchived: Boolean = true
    ): CheckInStatusesResult = withRepositoryContext {
        // filterArchived defaults to true and is passed with the store id to
        // getCheckInStatusesBlock, which does the work.
        getCheckInStatusesBlock(storeId, filterArchived)
    }

    suspend fun createTicket(storeId: Int, taxes: Double?) = withRepositoryContext {
        // taxes may be null and is forwarded unchanged. The return type is inferred from
        // pgTicketClient.createTicket.
        pgTicketClient.createTicket(storeId, taxes)
    }

    suspend fun findTableFilterByFeature(
        storeId: Int,
        feature: CheckinFeatureTypes,
        archived: Boolean = false
    ): List<TableFilter> = withRepositoryContext {
        // archived defaults to false and is passed through with the store id and feature.
        pgFilterClient.getCheckinTableFiltersByFeature(storeId, feature, archived)
    }

    @Suppress("LongMethod")
    suspend fun getTicketsDashboard(
        storeId: Int,
        search: String,
        statuses: List<CheckInStatus>,
        paymentStatuses: List<CheckinPaymentStatus>,
        since: Instant,
        until: Instant,
        first: Int,
        offset: Int,
    ): QueryResponse<CheckInTicket> = withRepositoryContext {
        try {
            // Named arguments map statuses to their ids and payment statuses to their name values
            // before the call; for example, two statuses with ids 3 and 7 are sent as 3 and 7. An
            // AdCentralClientException yields a QueryResponse of an empty list and 0.
            pgTicketClient.getTicketsDashboard(
                storeId = storeId,
                searchQuery = search,
                statuses = statuses.map { it.id },
                paymentStatuses = paymentStatuses.map { it.name },
                first = first,
                offset = offset,
                since = since,
                until = until
            )
        } catch (e: AdCentralClientException) {
            logger.w(e) { "Unexpected error message" }
            QueryResponse(emptyList(), 0)
        }
    }

    suspend fun createTableFilter(
        storeId: Int, type: CheckinTableFilterTypes, feature: CheckinFeatureTypes,
        data: TableFilterItem, archived: Boolean = false
    ): TableFilter = withRepositoryContext {
        // The TableFilter is built with 0 in its first position plus the given store, type,
        // feature, archived flag and data. The filter the client returns is what the caller gets.
        val filter = TableFilter(0, storeId, type, feature, archived, data)
        pgFilterClient.createTableFilter(filter)
    }

    suspend fun updateTicketsStatus(ids: List<Int>, status: CheckinTicketStatus) {
        withRepositoryContext {
            // Applies one status to every id in the list in a single client call. The client
            // result is discarded.
            pgTicketClient.updateTicketsStatus(ids, status)
        }
    }

    suspend fun getTicketsAnalytics(storeId: Int, since: Instant, until: Instant): TicketsAnalytics = withRepositoryContext {
        pgTicketClient.getTicketsAnalytics(storeId, since, until)
    }

    suspend fun updateCheckInStatus(status: CheckInStatus): CheckInStatusResponse? = withRepositoryContext {
        try {
            // Returns the whole response, or null after a logged ServiceException.
            // updateCheckInStatusSettings above wraps the same service call into a result type
            // instead.
            return@withRepositoryContext apiClient.device.updateCheckInStatus(status)
        } catch (e: ServiceException) {
            logger.w(e, "Unexpected error message")
            return@withRepositoryContext null
        }
    }

    suspend fun getTicketsArchived(
        storeId: Int, search: String, statuses: List<CheckInStatus>,
        since: Instant, until: Instant, first: Int, offset: Int
    ): QueryResponse<CheckInTicket> = withRepositoryContext {
        // Works like getTicketsDashboard but without payment statuses and without a catch.
        // Statuses are reduced to ids, and the remaining arguments pass positionally.
        pgTicketClient.getTicketsArchived(storeId, search, statuses.map { it.id }, since, until, first, offset)
    }
}
