package com.ralrovio.checkin.repository.tradeins

import com.adcentral.apiclient.tradeins.TradeInClient
import com.adcentral.client.model.core.OrganizationTypes
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.client.model.tradein.TradeinSignatureTypes
import com.adcentral.client.model.tradeins.TradeInContractCheck
import com.adcentral.client.model.tradeins.TradeInSettings
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.logger.Logger

/**
 * Trade-in repository: fetches trade-in templates, contract checks,
 * pricing device model ids and settings from the back-end clients.
 */
class TradeInsRepository(
    private val apiClient: CheckInServiceClient,
    private val pgTradeInClient: TradeInClient,
) : BaseRepository() {

  companion object {
    private val logger: Logger by wacLogger()
  }

  suspend fun getTradeInTest(storeId: Int, testId: Int, tradeinId: Int): DeviceTest? = withRepositoryContext {
    pgTradeInClient.getTradeInTest(storeId, testId, tradeinId)
  }

  /**
   * Returns null when the organization is unknown or no template applies.
   */
  suspend fun getSignatureTemplate(organizationId: Int, countryCode: String, type: TradeinSignatureTypes): String? = withRepositoryContext {
    val organization = apiClient.getOrganization().getOrganization(organizationId)
    if (organization == null) {
      logger.w { "Doesn't exists an organization $organizationId" }
      return@withRepositoryContext null
    }

    // Standard organizations use the templates of the AdCentral organization
    val isStandard = organization.type == OrganizationTypes.STANDARD
    // Fetched for every organization, not only standard ones; the !! throws if no AdCentral id is
    // available.
    val mainstreamId = apiClient.getOrganization().getAdCentralOrganizationId()!!
    val partnerId = if (isStandard) mainstreamId else organizationId
    val settings = apiClient.getBuyback().getTradeinContractTemplate(partnerId, countryCode)
    val fileName = when (type) {
      TradeinSignatureTypes.CONTRACT -> settings?.contractTemplate
      TradeinSignatureTypes.TERMS -> settings?.termsTemplate
    }
    // A null settings object or blank file name falls back to the built-in template only when the
    // matching show flag is true; otherwise no template is returned.
    if (fileName.isNullOrBlank()) {
      logger.w { "Doesn't exists template for $partnerId and type:$type using default template" }
      return@withRepositoryContext when (type) {
        TradeinSignatureTypes.CONTRACT -> if (settings?.showContractSignature == true) defaultContractSignatureTemplate() else null
        TradeinSignatureTypes.TERMS -> if (settings?.showTermsSignature == true) defaultContractTermsTemplate() else null
      }
    }
    // The download is keyed by the uuid of the organization that owns the templates, so standard
    // organizations use the AdCentral organization's uuid, matching partnerId above.
    val uuid = if (!isStandard) organization.uuid else apiClient.getOrganization().getOrganization(mainstreamId)!!.uuid
    apiClient.getBuyback().downloadTradeinContractTemplate(uuid, countryCode, fileName, type)
  }

  suspend fun getContractChecks(buybackId: Int): List<TradeInContractCheck>? = withRepositoryContext {
    apiClient.getBuyback().getTradeinContractChecks(buybackId)
  }

  suspend fun getTradeinPricingDeviceModelIds(organizationId: Int, countryCode: String) = withRepositoryContext {
    apiClient.getBuyback().getTradeinPricingDeviceModelIds(organizationId, countryCode)
  }

  /**
   * Same call as the template lookup in getSignatureTemplate, without the standard-organization
   * redirect.
   */
  suspend fun getTradeInSettings(organizationId: Int, countryCode: String): TradeInSettings? = withRepositoryContext {
    apiClient.getBuyback().getTradeinContractTemplate(organizationId, countryCode)
  }

}
