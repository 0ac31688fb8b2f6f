package com.ralrovio.checkin.repository.tradeins

import com.adcentral.apiclient.tradeins.TradeInClient
import com.adcentral.client.AdCentralClientException
import com.adcentral.client.model.tradeins.BuyBackActivityFeed
import com.adcentral.client.model.tradeins.BuyBackActivityFeedItem
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.checkin.server.model.buyback.BuybackFileCreateResponse
import com.ralrovio.checkin.server.model.diagnostic.DiagnosticRequestCreditsInfo
import com.ralrovio.checkin.server.model.utils.FileData
import com.ralrovio.gsm.client.DeviceGsmDataResponse
import com.ralrovio.logger.Logger

class TradeInsRepository : BaseRepository() {
	
	/**
	 * Both must be assigned before any call; reading an unset lateinit property throws
	 * UninitializedPropertyAccessException.
	 */
	private lateinit var apiClient: CheckInServiceClient
	private lateinit var pgTradeInClient: TradeInClient
	
	/**
	 * Produce contract file by uploading with client endpoint
	 * @param buybackUuid
	 * @param file
	 * @param storeId
	 * @param contractId
	 * @param activityFeed
	 * @return Response `String`
	 */
	suspend fun createContractFileUpload(buybackUuid: String, file: FileData, storeId: Int, contractId: String?, activityFeed: BuyBackActivityFeed): String? {
		// Returns the new fileId; ServiceException and AdCentralClientException become null, other
		// exceptions propagate.
		return try {
			val response: BuybackFileCreateResponse = apiClient.buyback.createContractFile(buybackUuid, file, storeId, contractId)
			
			// This runs only after the contract file exists; if it or the feed call below throws
			// AdCentralClientException, the method returns null even though the file was already
			// created.
			pgTradeInClient.updateUploadedContractFile(fileId = response.fileId, isUploaded = true)
			
			/**
			 * create activity feed
			 */
			val activityFeedItem: BuyBackActivityFeedItem = BuyBackActivityFeedItem.ContractFiles(
				contractId = storeId,
				imageList = listOf(response.fileId),
				removedImageList = emptyList(),
			)
			// Its result is ignored, but an AdCentralClientException thrown here still makes the
			// method return null.
			pgTradeInClient.createBuyBackActivityFeedItem(activityFeed, activityFeedItem) // we don't care about result of activity feed here
			
			response.fileId
		} catch (ex: ServiceException) {
			logger.w(ex) { "Unexpected error message" }
			null
		} catch (pgTradeInEx: AdCentralClientException) {
			logger.w(pgTradeInEx) { "Unexpected error message" }
			null
		}
	}
	
	/***
	 * Load contract image by fileId
	 */
	suspend fun getContractImage(imageFileId: String): ByteArray? {
		return try {
			apiClient.buyback.getContractImage(imageFileId)
		} catch (e: Exception) {
			logger.w(e) { "Unexpected error message" }
			null
		}
	}
	
	/**
	 * Request diagnostic credits for the given user info
	 * @param userInfo
	 * @return request result `Boolean`
	 */
	suspend fun requestAdCentralCredits(userInfo: DiagnosticRequestCreditsInfo): Boolean? {
		return withRepositoryContext {
			// Only ServiceException yields false; other exceptions propagate, so null never comes
			// from this block.
			try {
				apiClient.diagnostic.requestDiagnosticCredits(userInfo)
				true
			} catch (ex: ServiceException) {
				logger.w() { ex.message }
				false
			}
		}
	}
	
	/**
	 * Requesting device GSM data
	 * @param imei
	 * @param storeId
	 * @return Response `DeviceGsmDataResponse`
	 */
	suspend fun getDeviceGsmData(imei: String, storeId: Int): DeviceGsmDataResponse? {
		return withRepositoryContext {
			try {
				apiClient.buyback.getDeviceGsmData(imei, storeId)
			} catch (ex: ServiceException) {
				logger.w(ex) { "Unexpected error message" }
				null
			}
		}
	}
	companion object {
		private val logger = Logger(tag = TradeInsRepository::class.simpleName)
	}
}
