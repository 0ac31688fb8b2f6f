/*
 * Builds a QR code from the uuid of the ticket or trade-in carried by the connection params and
 * places it into the screen model's state.
 */
package com.ralrovio.checkin.checkIn.tickets.review

import com.adcentral.client.model.checkin.DeviceConnectionParams
import com.ralrovio.checkin.base.uiControls.generateQRCode
import kotlinx.coroutines.flow.update

internal class QrCodeUpdate(
  private val params: DeviceConnectionParams,
  private val model: TicketsDeviceReviewScreenModel,
) {

  suspend operator fun invoke() {
    val qrCode = when (params) {
      is DeviceConnectionParams.TicketsDeviceConnectionParams -> generateQRCode(params.ticket.uuid)
      is DeviceConnectionParams.TradeInsDeviceConnectionParams -> generateQRCode(params.tradeIn.uuid)
    }
    // A null result from generateQRCode leaves the earlier qrCode in state unchanged.
    qrCode?.let { qr ->
      model.mutableState.update { it.copy(qrCode = qr) }
    }
  }

}
