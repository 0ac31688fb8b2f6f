package com.ralrovio.checkin.repository.tradeins

import com.adcentral.apiclient.tradeins.TradeInClient
import com.adcentral.client.model.device.DeviceModelCapacity
import com.adcentral.client.model.tradein.TradeinTabletManualTestTypes
import com.adcentral.client.model.tradeins.TradeInContractCheck
import com.adcentral.client.model.tradeins.TradeinManagerReport
import com.adcentral.client.model.tradeins.TradeinTabletManualTest
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.logger.Logger
import kotlinx.datetime.Instant

/**
 * apiClient is used only for HEIC conversion; every other call goes through pgTradeInClient. Each
 * public method runs inside withRepositoryContext.
 */
class TradeInsRepository internal constructor(
    private val apiClient: CheckInServiceClient,
    private val pgTradeInClient: TradeInClient,
) : BaseRepository() {

    companion object {
        /**
         * Kept in the companion object, so all instances share one logger under the same tag.
         */
        private val logger = Logger("TradeInsRepository")
    }

    private fun defaultContractTermsTemplate() = """<div id="terms_s_t">
        <p style="margin-top: 0;">DEVICE BUYBACK SERVICE AGREEMENT</p>

        <p class="terms-subtitle">1. Agreement Acceptance</p>
        <p class="terms-paragraph">By participating in the Device Buyback Program, you ("Seller") acknowledge and
            accept the terms and conditions stated herein. It is essential that you thoroughly read and understand these
            terms, which outline your rights and obligations.</p>

        <p class="terms-subtitle">2. Device Return and Data Liability</p>
        <p class="terms-paragraph">The "Buyer" and its related parties, including suppliers and vendors, cannot
            return any device that you trade-in as part of the Buyback Program. You, the Seller, are solely responsible for
            the transfer of any data you wish to retain prior to selling the device. The Buyer is not liable for any loss of
            data from devices sold under this program, and any data on your device will be permanently deleted and cannot be
            retrieved.</p>

        <p class="terms-subtitle">3. Data Privacy</p>
        <p class="terms-paragraph">You agree that before selling your device, you have undertaken the following
            actions to protect your privacy:</p>

        <p><b>a)</b> Erased all personal, confidential, or sensitive data stored on your device,
            including but not limited to contacts, messages, call logs, photos, calendars, emails, videos, and browser
            history.</p>
        <p><b>b)</b> Removed any SIM and memory cards, where applicable.</p>
        <p><b>c)</b> Performed a factory reset on your device.</p>
        <p><b>d)</b> Deactivated all services connected to your device.</p>

        <p>The Buyer, including its suppliers and vendors, holds no responsibility for the
            deletion of any personal, confidential, or sensitive information from your device, and cannot guarantee the
            removal of any remaining data.</p>
        <p>If you do not erase all personal, confidential, and sensitive data from your
            device, the Buyer and its related parties are not liable for any damages you may suffer as a result of the data
            being accessed.</p>

        <p class="terms-subtitle">4. Charges Responsibility</p>
        <p class="terms-paragraph">The Buyer and its related parties bear no responsibility for any charges
            accrued at any time in relation to your device. Any such charges are your responsibility.</p>

        <p class="terms-subtitle">5. Ownership Affirmation</p>
        <p class="terms-paragraph">You affirm that you are the legal owner of the device being sold, and that the
            device is not lost, stolen, or subject to any third-party claims or liens.</p>

        <p class="terms-subtitle">6. Age Limitation</p>
        <p class="terms-paragraph">The Buyback Program is not available to minors. You must be at least 18 years
            of age to participate.</p>

        <p class="terms-subtitle">7. Quote Validity1</p>
        <p class="terms-paragraph">The quoted value for any device is valid for up to 48 hours from the quote
            date.</p>

        <p class="terms-subtitle">8. Liability Limitation</p>
        <p class="terms-paragraph">To the maximum extent permitted by applicable law, the Buyer, along with its
            suppliers and vendors, shall not be liable for more than the buyback value of the device. Under no circumstances
            shall the Buyer, its vendors, or suppliers be liable for any indirect, consequential, special, punitive,
            incidental, or exemplary damages, whether foreseeable or unforeseeable, even if advised of the possibility of
            such damages, arising out of any buyback of your device. of duty or the obligations of business it will
            frequently occur that pleasures have to be repudiated and annoyances accepted. The wise man therefore always
            holds in these matters to this principle of selection: he rejects pleasures to secure other greater pleasures,
            or else he endures pains to avoid worse pains.</p>
    </div>"""

    /**
     * Fetches a tradein report for a date range in a specific organization
     * @param since The start date of the range
     * @param until The end date of the range
     * @param organizationId The id of the organization
     * @return a list of [TradeinManagerReport] representing the tradein report
     */
    suspend fun getTradeinsReport(
        since: Instant,
        until: Instant,
        organizationId: Int
    ) = withRepositoryContext {
        // The range is forwarded as is; this method does not check that since comes before until.
        pgTradeInClient.getTradeinsReport(since, until, organizationId)
    }

    /**
     * Gets contract check configurations for an organization
     * @param organizationId The organizationId to get the configurations for
     * @return A list of [TradeInContractCheck] with the configuration results
     */
    suspend fun getContractChecksByOrganization(organizationId: Int) = withRepositoryContext {
        // Any exception from the client propagates, because this method catches none.
        pgTradeInClient.getContractChecksByOrganization(organizationId)
    }

    /**
     * Creates a tablet manual test for a tradein
     * @param storeId the ID of the store issuing the request
     * @param type A [TradeinTabletManualTestTypes] representing the type of test to perform
     * @param tradeinId The ID of the tradein to assign the test in
     * @param description A description of the test result
     * @param reduction The price reduction applied in case of a failed result
     * @return The created [TradeinTabletManualTest]
     */
    suspend fun createTradeinTabletManualTest(
        storeId: Int,
        type: TradeinTabletManualTestTypes,
        tradeinId: Int,
        description: String,
        reduction: Int
    ) = withRepositoryContext {
        // The reduction is forwarded unchanged; its sign and range are not validated here.
        pgTradeInClient.createTradeinTabletManualTest(storeId, type, tradeinId, description, reduction)
    }

    /**
     * Converts a HEIC file to use JPG format
     * @param fileContent Base 64 encoded file to convert
     * @return file content in base64 but converted to JPG format, or null if the service fails
     */
    suspend fun convertHeicFile(fileContent: String) = withRepositoryContext {
        // Only ServiceException is turned into null, so callers can tell a failed conversion from
        // a successful one; any other exception still propagates.
        try {
            apiClient.buyback.convertHeicFile(fileContent)
        } catch (e: ServiceException) {
            // The warning carries the exception, so the service failure stays traceable even
            // though the caller only sees null.
            logger.w(e, "Unexpected error message")
            // The try expression yields null here, which makes the function's result nullable;
            // callers must handle the null case.
            null
        }
    }

    /**
     * Saves the content of a file into the phone
     * @param resourcesPath The resources path to save the file. (This path is independent of the files directory)
     * @param fileName The name of the file
     *
     * @param content The content file to use for saving as byteArray
     *
     * @return The file name
     */
    suspend fun saveLocalFile(
        resourcesPath: String,
        fileName: String,
        content: ByteArray
    ): String = withRepositoryContext {
        // The generic catch exists only to log before rethrowing, so the lint suppression does not
        // hide any swallowed failure.
        @Suppress("TooGenericExceptionCaught") try {
            // Its value becomes the function's result, which the contract describes as the file
            // name.
            saveLocalFileContent(resourcesPath, fileName, content)
        } catch (e: Exception) {
            logger.e(e)
            // Rethrowing the same instance keeps the original type and stack trace for the caller.
            // Cancellation exceptions also pass through here, so they are logged but still
            // propagate.
            throw e
        }
    }

    /**
     * Gets the priced capacities for a device
     * @param modelId The ID of the device model to get the not-contract pricing prices
     * @param organizationId The ID of the organization to get specific not-contract pricing prices
     * @return A list of [DeviceModelCapacity] associated to the model with its pricing
     */
    suspend fun getDeviceModelCapacitiesWithPricing(
        modelId: Int,
        organizationId: Int
    ) = withRepositoryContext {
        // Like the other pass-through calls, this adds no error handling, unlike convertHeicFile.
        pgTradeInClient.getDeviceModelCapacitiesWithPricing(modelId, organizationId)
    }
}
