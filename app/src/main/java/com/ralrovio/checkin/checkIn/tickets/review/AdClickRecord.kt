/*
 * Counts a click on the ad held in the screen state, saves the new totals with the store, ad and
 * current views through the model's device repository, copies them back into state, then opens the
 * url in the desktop browser.
 */
package com.ralrovio.checkin.checkIn.tickets.review

import com.adcentral.client.model.device.DeviceReviewAdvertisingInsight
import java.awt.Desktop
import java.net.URI
import kotlinx.coroutines.flow.update

internal class AdClickRecord(
  private val model: TicketsDeviceReviewScreenModel,
  private val url: String,
){

  suspend operator fun invoke() {
    if (model.state.value.ad != null) {
      // For example, insights with 4 clicks give 5, and that value is both saved and written to
      // state.
      val clicks = model.state.value.insights.clicks.inc()
      model.deviceRepository.createOrUpdateDeviceReviewAdvertisingInsight(
        DeviceReviewAdvertisingInsight(
          0,
          model.state.value.store.id,
          model.state.value.ad!!.id,
          model.state.value.insights.views,
          clicks,
        ),
      )
      model.mutableState.update { it.copy(insights = model.state.value.insights.copy(clicks = clicks)) }
    }
    if (url.isNotEmpty()) Desktop.getDesktop().browse(URI(url))
  }

}
