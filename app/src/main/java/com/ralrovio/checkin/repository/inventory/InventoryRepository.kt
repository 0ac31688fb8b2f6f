/*
 * Wraps the device and inventory API clients for check-in inventory work, passing search filters,
 * paging values and item changes to the clients, mostly inside BaseRepository's
 * withRepositoryContext. It also keeps a selected file path in two state flows. setFilePath only
 * stores a path while no file is marked in use, and removeFilePath clears both flows, so a new
 * path can replace an old one only after removeFilePath. A few methods add logic of their own:
 * they encode SKUs as JSON, filter similar items when checking for duplicates, move items one call
 * at a time, and toggle the taxable flag by reading, copying and writing an item.
 */
package com.ralrovio.checkin.repository.inventory

import com.adcentral.apiclient.checkin.InventoryClient
import com.adcentral.apiclient.device.DeviceClient
import com.adcentral.client.model.checkin.BulkInventoryItem
import com.adcentral.client.model.checkin.CheckinInventoryCategories
import com.adcentral.client.model.checkin.CountInventoryItems
import com.adcentral.client.model.checkin.DeviceBrandConfiguration
import com.adcentral.client.model.checkin.InventoryItem
import com.adcentral.client.model.checkin.InventoryItemDeviceModel
import com.adcentral.client.model.checkin.InventoryItemOtherDevice
import com.adcentral.client.model.checkin.InventoryItemOtherPart
import com.adcentral.client.model.checkin.InventoryItemSku
import com.adcentral.client.model.checkin.MoveInventoryItem
import com.adcentral.client.model.checkin.toDisplayName
import com.adcentral.client.model.device.DeviceBrand
import com.adcentral.client.model.device.DeviceModel
import com.adcentral.client.model.device.DeviceModelsCount
import com.adcentral.client.model.device.DeviceTypes
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.logger.Logger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Both clients come in through the constructor. pgInventoryClient is internal rather than private,
 * so other code in the same module can call it directly.
 */
class InventoryRepository(
    private val pgDeviceClient: DeviceClient,
    internal val pgInventoryClient: InventoryClient,
) : BaseRepository() {
    /**
     * The path starts empty and changes only together with _usingFileFlow, through setFilePath or
     * removeFilePath.
     */
    private val _filePathFlow by lazy { MutableStateFlow("") }
    /**
     * Set to true once setFilePath stores a path and set back to false by removeFilePath. While it
     * is true, setFilePath ignores new values.
     */
    private val _usingFileFlow by lazy { MutableStateFlow(false) }

    /**
     * Read-only view for collectors. Writes go only through setFilePath and removeFilePath.
     */
    val filePathFlow: StateFlow<String>
        get() = _filePathFlow

    private val usingFileFlow: StateFlow<Boolean>
        get() = _usingFileFlow

    suspend fun findDeviceBrands(): List<DeviceBrand> =
        withRepositoryContext { pgDeviceClient.getAllDeviceBrands() }

    suspend fun findDeviceBrandsConfiguration(): List<DeviceBrandConfiguration> =
        withRepositoryContext { pgInventoryClient.getDeviceBrandsConfigurations() }

    /**
     * Paging is by limit and offset. The returned DeviceModelsCount comes straight from
     * searchDeviceModels, and the arguments are passed through unchanged.
     */
    suspend fun getDeviceModels(
        storeId: Int,
        query: String,
        deviceTypes: List<DeviceTypes>,
        brandNames: List<String>,
        limit: Int,
        offset: Int,
    ): DeviceModelsCount =
        withRepositoryContext {
            pgDeviceClient.searchDeviceModels(
                brandNames = brandNames,
                deviceTypes = deviceTypes,
                storeId = storeId,
                limit = limit,
                offset = offset,
                query = query,
            )
        }

    /**
     * The first path wins. For example, setFilePath("a") followed by setFilePath("b") leaves "a"
     * stored. Calling removeFilePath and then setFilePath("b") stores "b".
     */
    suspend fun setFilePath(value: String) =
        withRepositoryContext {
            if (!usingFileFlow.value) {
                _filePathFlow.value = value
                _usingFileFlow.value = true
            }
        }

    /**
     * Restores both flows to their initial values, an empty path and false, so the next
     * setFilePath call is accepted.
     */
    suspend fun removeFilePath() =
        withRepositoryContext {
            _filePathFlow.value = ""
            _usingFileFlow.value = false
        }

    suspend fun findDeviceBrandsByName(brandsName: List<String>): List<DeviceBrand> =
        withRepositoryContext { pgDeviceClient.getDeviceBrandsByName(brandsName) }

    suspend fun findDeviceModelsByName(modelsName: List<String>): List<DeviceModel> =
        withRepositoryContext { pgDeviceClient.getDeviceModelsByName(modelsName) }

    /**
     * Goes to createOrUpdateInventoryItem with the item alone. The overload below instead sends
     * the related device types, SKUs, brands and models along with the item.
     */
    suspend fun createInventoryItem(item: InventoryItem) =
        withRepositoryContext {
            pgInventoryClient.createOrUpdateInventoryItem(item)
        }

    suspend fun updateInventoryItem(item: InventoryItem) =
        withRepositoryContext {
            pgInventoryClient.updateInventoryItem(item)
        }

    /**
     * Pairs each SKU string with item.id. For example, id 7 with skus ["A","B"] becomes two
     * InventoryItemSku entries that both carry id 7. The list is sent as one JSON string, so an
     * item with no SKUs sends an encoded empty list.
     */
    suspend fun updateInventorySkus(item: InventoryItem) =
        withRepositoryContext {
            val skus = item.skus.map { InventoryItemSku(item.id, it) }
            pgInventoryClient.updateInventorySkus(item.id, Json.encodeToString(skus))
        }

    suspend fun createInventoryItem(
        item: InventoryItem,
        deviceTypes: List<DeviceTypes>,
        skus: List<String>,
        brandNames: List<String>,
        modelNames: List<String>,
    ) = withRepositoryContext {
        pgInventoryClient.createInventoryItem(
            item = item,
            deviceTypes = deviceTypes,
            skus = skus,
            brandNames = brandNames,
            modelNames = modelNames
        )
    }

    suspend fun deleteInventoryItem(id: Int) =
        withRepositoryContext {
            pgInventoryClient.deleteInventoryItem(id)
        }

    suspend fun findDeviceModels(): List<DeviceModel> =
        withRepositoryContext { pgDeviceClient.getAllDeviceModels() }

    suspend fun getInventoryOtherPartsByStore(
        category: CheckinInventoryCategories,
        storeId: Int,
    ): List<InventoryItemOtherPart> =
        withRepositoryContext {
            pgInventoryClient.findInventoryOtherPartsByStore(
                category = category,
                storeId = storeId
            )
        }

    suspend fun bulkCreateInventoryItems(inventoryItems: List<BulkInventoryItem>) =
        withRepositoryContext { pgInventoryClient.bulkInsertInventoryItems(inventoryItems) }

    /**
     * The text query is forwarded under the client's search parameter, along with the category,
     * part type, device, brand and model filters and the paging values.
     */
    suspend fun findInventoryItemsByStore(
        query: String,
        storeId: Int,
        category: CheckinInventoryCategories,
        partTypes: List<String>,
        deviceTypes: List<DeviceTypes>,
        brandNames: List<String>,
        modelNames: List<String>,
        offset: Int,
        limit: Int,
    ): CountInventoryItems = withRepositoryContext {
        pgInventoryClient.searchAllInventoryItemsByStore(
            search = query,
            deviceTypes = deviceTypes,
            brandNames = brandNames,
            modelNames = modelNames,
            partTypes = partTypes,
            offset = offset,
            limit = limit,
            storeId = storeId,
            category = category
        )
    }

    /**
     * Returns true when the client returns at least one SKU entry for this store and SKU string,
     * and false when it returns none.
     */
    suspend fun verifySkuDuplicatedForStore(storeId: Int, sku: String): Boolean =
        withRepositoryContext {
            pgInventoryClient.getSkus(storeId, sku).isNotEmpty()
        }

    /**
     * The client supplies the similar items by id, store and name. Only those with a matching part
     * type and category count. If partType is "Screen", an item counts when its partType display
     * name or its otherPartType equals "Screen". With the default null, an item counts when either
     * of those is null.
     */
    suspend fun verifyItemDuplicatedForStore(
        id: Int,
        storeId: Int,
        name: String,
        category: CheckinInventoryCategories,
        partType: String? = null,
    ): Boolean =
        withRepositoryContext {
            val similarItems =
                pgInventoryClient.getSimilarInventoryItemByStore(
                    id = id,
                    storeId = storeId,
                    name = name
                )
            // A duplicate has the same part type (standard or custom) and the same category
            val destination =
                similarItems.filter {
                    (it.partType?.toDisplayName() == partType ||
                            it.otherPartType == partType) &&
                            it.category == category
                }
            return@withRepositoryContext destination.isNotEmpty()
        }

    /**
     * Sends one moveInventoryItem call per item, in list order, and returns nothing. An empty list
     * makes no calls. If a call throws, the items before it have already been sent and the items
     * after it are not.
     */
    suspend fun moveInventoryItems(items: List<MoveInventoryItem>) {
        items.forEach {
            pgInventoryClient.moveInventoryItem(
                item = it
            )
        }
    }

    suspend fun createOrUpdateOtherDeviceTpe(item: InventoryItemOtherDevice) =
        withRepositoryContext { pgInventoryClient.createInventoryItemOtherDevice(item) }

    suspend fun findOtherDeviceType(storeId: Int) =
        withRepositoryContext { pgInventoryClient.getOtherItemsByStore(storeId = storeId) }

    suspend fun getCheckedModels(
        query: String,
        deviceTypes: List<DeviceTypes>,
        brandNames: List<String>,
    ): List<DeviceModel> =
        withRepositoryContext { pgDeviceClient.getCheckedModels(query, deviceTypes, brandNames) }

    /**
     * Keeps only the sku string from each entry the client returns, in the client's order.
     */
    suspend fun findSkusByStore(storeId: Int): List<String> =
        pgInventoryClient.getSkusByStore(storeId = storeId).map { it.sku }

    suspend fun findDeviceBrandsConfigurationByIds(brandIds: List<Int>): List<DeviceBrandConfiguration> =
        withRepositoryContext { pgInventoryClient.getDeviceBrandConfigurationsByIds(brandIds = brandIds) }

    suspend fun findInventoryItemById(id: Int) =
        withRepositoryContext { pgInventoryClient.getInventoryItemById(id = id) }

    suspend fun findInventoryModelsByItemId(itemId: Int): List<InventoryItemDeviceModel> =
        withRepositoryContext { pgInventoryClient.getInventoryModelsByItemId(itemId = itemId) }

    /**
     * Returns null without any update when findInventoryItemById finds nothing. Otherwise it
     * copies the item with only taxable changed and sends that copy through updateInventoryItem
     * before returning it.
     */
    suspend fun updateTaxableInventoryItem(id: Int, taxable: Boolean): InventoryItem? {
        val item = findInventoryItemById(id)?.copy(taxable = taxable) ?: return null
        updateInventoryItem(item)
        // This is the item as stored by the update, so the table shows the new value.
        return item
    }

    companion object {
        private val logger = Logger(BaseRepository::class.simpleName!!)
    }
}
