package com.ralrovio.checkin.repository.checkIn

import com.adcentral.apiclient.checkin.TicketClient
import com.adcentral.apiclient.device.DeviceClient
import com.adcentral.client.model.device.DeviceBrand
import com.adcentral.client.model.device.DeviceModel
import com.adcentral.client.model.device.DeviceModelColor
import com.adcentral.client.model.device.DeviceReviewAdvertisingFileTypes
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.client.model.payment.PaymentTypes
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.repository.BaseRepository

class CheckInRepository(
    private val serviceContext: ServiceContext,
) : BaseRepository() {
    private val apiClient by rcGetInstance<CheckInServiceClient>()
    private val pgTicketClient by rcGetInstance<TicketClient>()
    private val pgDeviceClient by rcGetInstance<DeviceClient>()

    companion object {
        // Declared in the companion, so one logger is shared by every repository instance.
        private val logger by rcLog()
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
            // Arguments are positional, and several share a type (five Strings, two Booleans), so
            // a swapped order still compiles; keep the order matching the client's parameters.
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
            // Only ServiceException is caught; any other exception from the notify call still
            // propagates to the caller.
            try {
                apiClient.ticketsService.ticketNotify(storeId, ticketId, price)
            } catch (ex: ServiceException) {
                logger.w(ex) { "Unexpected error message" }
            }
        }
    }

    suspend fun getDeviceReadingAdsFile(id: Int, type: DeviceReviewAdvertisingFileTypes): ByteArray = withRepositoryContext {
        val adsService = apiClient.adsService
        adsService.getImage(id, type)
    }

    /**
     * Unlike ticketNotify, the lookup methods below neither catch nor log a failed call
     * themselves.
     */
    suspend fun getLastDeviceTest(id: Int): DeviceTest = withRepositoryContext {
        pgDeviceClient.getLastDeviceTest(id)
    }

    suspend fun getBrandsByDeviceType(deviceType: DeviceTypes): List<DeviceBrand> = withRepositoryContext {
        pgTicketClient.getBrandsByDeviceType(deviceType)
    }

    suspend fun getDeviceModelByName(name: String): DeviceModel = withRepositoryContext {
        pgDeviceClient.getDeviceModelByName(name)
    }

    suspend fun getDeviceModelColorsByModel(modelId: Int): List<DeviceModelColor> = withRepositoryContext {
        pgDeviceClient.getDeviceModelColorsByModel(modelId)
    }

    // Tickets End

}
