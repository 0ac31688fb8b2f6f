package com.ralrovio.checkin.repository.tradeins

import com.adcentral.apiclient.device.DeviceClient
import com.adcentral.apiclient.tradeins.TradeInClient
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.client.model.tradeins.TradeInSettings
import com.adcentral.localization.MR
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.repository.BaseRepository

class TradeInsRepository : BaseRepository() {
  private lateinit var apiClient: CheckInServiceClient
  private lateinit var pgDeviceClient: DeviceClient
  private lateinit var pgTradeInClient: TradeInClient

  suspend fun updateDeviceTest(tradeinId: Int, deviceTest: DeviceTest) =
    withRepositoryContext {
      val testResult = pgDeviceClient
        .createOrUpdateDeviceTest(deviceTest)
      // The tradein-test link is created only when the device test save returns a result; the
      // result is returned whether or not it is null.
      if (testResult != null)
        pgTradeInClient.createOrUpdateTradeinTestRelationship(deviceTest.storeId, tradeinId, deviceTest.id)
      testResult
    }

  suspend fun getTradeinSignature(resourcesPath: String, buybackUuid: String): String =
    withRepositoryContext {
      pgTradeInClient.getTradeinSignature(resourcesPath, buybackUuid)
    }

  suspend fun getTradeinTermsSignature(resourcesPath: String, buybackUuid: String): String =
    withRepositoryContext {
      pgTradeInClient.getTradeinTermsSignature(resourcesPath, buybackUuid)
    }

  /**
   * Each price getter makes its own pricing call and returns null when no pricing exists for the
   * model and storage.
   */
  suspend fun getWorkingMovilBakPrice(deviceModel: String, storage: String) =
    withRepositoryContext {
      apiClient.buyback.getMovilBakPricing(deviceModel, storage)?.workingPrice
    }

  suspend fun getNotWorkingMovilBakPrice(deviceModel: String, storage: String) =
    withRepositoryContext {
      apiClient.buyback.getMovilBakPricing(deviceModel, storage)?.notWorkingPrice
    }

  suspend fun getCrackedMovilBakPrice(deviceModel: String, storage: String) =
    withRepositoryContext {
      apiClient.buyback.getMovilBakPricing(deviceModel, storage)?.crackedPrice
    }

  suspend fun getContractText(organizationId: Int, countryCode: String, isMainstream: Boolean): String {
    return withRepositoryContext {
      // This lookup runs even when isMainstream is false, and a null id throws only on the
      // mainstream path.
      val mainstreamId = apiClient.organization.getAdCentralOrganizationId()
      // Mainstream contracts are looked up under the AdCentral organization instead of the given one
      val partnerId = if (isMainstream) mainstreamId!! else organizationId
      val contractTemplate: TradeInSettings? = apiClient.buyback.getTradeinContractTemplate(partnerId, countryCode)
      val defaultContractText =
        ("${MR.strings.i_the_undersigned.localized()} ${MR.strings.buyback_pdf_seller.localized()}, ${MR.strings.buyback_pdf_seller_text.localized()}" +
                "\n\n ${MR.strings.buyback_pdf_buyer.localized()}, ${MR.strings.buyback_pdf_buyer_text.localized()}")
      // A stored template wins; otherwise the localized seller and buyer paragraphs, separated by
      // a blank line, are used.
      if (contractTemplate?.contractTemplate != null) contractTemplate.contractTemplate!! else defaultContractText
    }
  }
}
