/*
 * Turns the check-in service's vendor calls (create, update, search, fetch) into result objects
 * instead of exceptions. Each method runs its call inside withRepositoryContext and wraps the
 * returned value in the matching Success type. On a ServiceException it logs a warning and returns
 * an Error holding the exception's status code and a localized generic message. Other exception
 * types are not caught by these try blocks.
 */
package com.ralrovio.checkin.repository.diagnostic

import com.adcentral.localization.MR
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.checkin.server.model.utils.ResponseErrorData
import com.ralrovio.checkin.server.model.vendor.Vendor
import com.ralrovio.checkin.server.model.vendor.VendorCreateRequest
import com.ralrovio.checkin.server.model.vendor.VendorResult
import com.ralrovio.checkin.server.model.vendor.VendorsResult
import com.ralrovio.logger.Logger

class VendorRepository(
    private val apiClient: CheckInServiceClient
) : BaseRepository() {
    /**
     * The service's own error text never reaches the result; only the status code survives, paired
     * with one fixed localized message.
     */
    suspend fun create(vendor: VendorCreateRequest): VendorResult =
        withRepositoryContext {
            try {
                VendorResult.Success(apiClient.vendor.create(vendor))
            } catch (e: ServiceException) {
                // The exception goes to the warning log, so details dropped from the result can
                // still be found there.
                logger.w(e, "Unexpected error message")
                VendorResult.Error(
                    data = ResponseErrorData(
                        code = e.exceptionStatusCode(),
                        message = MR.strings.notifications_unexpected_error_occurred.localized()
                    )
                )
            }
        }

    /**
     * Success wraps the vendor the service returns, not the argument passed in.
     */
    suspend fun update(vendor: Vendor): VendorResult =
        withRepositoryContext {
            try {
                VendorResult.Success(apiClient.vendor.update(vendor))
            } catch (e: ServiceException) {
                logger.w(e, "Unexpected error message")
                VendorResult.Error(
                    data = ResponseErrorData(
                        code = e.exceptionStatusCode(),
                        message = MR.strings.notifications_unexpected_error_occurred.localized()
                    )
                )
            }
        }

    /**
     * offset is forwarded unchanged for paging, with no bounds check here, so negative or
     * out-of-range values are left to the service.
     */
    suspend fun search(
        storeId: Int,
        query: String,
        offset: Int,
    ): VendorsResult = withRepositoryContext {
        try {
            VendorsResult.Success(
                apiClient.vendor.search(
                    storeId = storeId,
                    query = query,
                    offset = offset
                )
            )
        } catch (e: ServiceException) {
            logger.w(e, "Unexpected error message")
            VendorsResult.Error(
                data = ResponseErrorData(
                    code = e.exceptionStatusCode(),
                    message = MR.strings.notifications_unexpected_error_occurred.localized()
                )
            )
        }
    }

    /**
     * Every ServiceException, whatever its status, becomes the same Error shape, so callers must
     * read data.code to tell failures apart.
     */
    suspend fun get(vendorId: Int): VendorResult = withRepositoryContext {
        try {
            VendorResult.Success(
                vendor = apiClient.vendor.getVendor(vendorId = vendorId)
            )
        } catch (e: ServiceException) {
            logger.w(e, "Unexpected error message")
            VendorResult.Error(
                data = ResponseErrorData(
                    code = e.exceptionStatusCode(),
                    message = MR.strings.notifications_unexpected_error_occurred.localized()
                )
            )
        }
    }

    /**
     * One logger is shared by every instance of this repository.
     */
    companion object {
        // Tagged with the base repository's class name
        private val logger = Logger<BaseRepository>()
    }
}
