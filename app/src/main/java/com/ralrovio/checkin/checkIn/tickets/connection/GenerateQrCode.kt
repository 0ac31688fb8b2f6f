/*
 * Builds a QR code from the uuid of the trade-in or the ticket, depending on the params variant,
 * and stores it in the model's screen state.
 */
package com.ralrovio.checkin.checkIn.tickets.connection

import androidx.compose.ui.graphics.ImageBitmap
import com.adcentral.client.model.checkin.DeviceConnectionParams
import com.ralrovio.checkin.base.uiControls.generateQRCode
import kotlinx.coroutines.flow.update

internal class GenerateQrCode(
    private val params: DeviceConnectionParams,
    private val model: TicketsDeviceConnectionScreenModel
) {
    suspend operator fun invoke() {
        val qrCode: ImageBitmap? = when (params) {
            is DeviceConnectionParams.TradeInsDeviceConnectionParams -> generateQRCode(params.tradeIn.uuid)
            is DeviceConnectionParams.TicketsDeviceConnectionParams -> generateQRCode(params.ticket.uuid)
        }
        // If generateQRCode returns null, the state is not updated and any earlier qrCode stays.
        qrCode?.let {
            model.mutableState.update { data ->
                data.copy(qrCode = it)
            }
        }
    }
}
