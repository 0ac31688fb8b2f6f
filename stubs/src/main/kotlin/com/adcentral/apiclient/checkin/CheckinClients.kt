// Stand-in for the outside library's API client (com.adcentral.apiclient.checkin: table filters, inventory, leads).
package com.adcentral.apiclient.checkin

import com.adcentral.apiclient.base.GraphileApiClient
import com.adcentral.apiclient.base.GraphileClient
import com.adcentral.client.model.checkin.BulkInventoryItem
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.checkin.CheckinInventoryCategories
import com.adcentral.client.model.checkin.CountInventoryItems
import com.adcentral.client.model.checkin.DeviceBrandConfiguration
import com.adcentral.client.model.checkin.InventoryItem
import com.adcentral.client.model.checkin.InventoryItemDeviceModel
import com.adcentral.client.model.checkin.InventoryItemOtherDevice
import com.adcentral.client.model.checkin.InventoryItemOtherPart
import com.adcentral.client.model.checkin.InventoryItemSku
import com.adcentral.client.model.checkin.MoveInventoryItem
import com.adcentral.client.model.checkin.TableFilter
import com.adcentral.client.model.device.DeviceTypes

class FilterClient(graphileApiClient: GraphileApiClient) : GraphileClient(graphileApiClient) {
    suspend fun createTableFilter(filter: TableFilter): TableFilter = call("createTableFilter") { "filter"(filter) }
    suspend fun getCheckinTableFiltersByFeature(storeId: Int, feature: CheckinFeatureTypes, archived: Boolean = false): List<TableFilter> =
        call("getCheckinTableFiltersByFeature") { "storeId"(storeId); "feature"(feature); "archived"(archived) }
}

/** Handed to the leads screens; they make no call of their own through it. */
class LeadsClient(graphileApiClient: GraphileApiClient) : GraphileClient(graphileApiClient)

class InventoryClient(graphileApiClient: GraphileApiClient) : GraphileClient(graphileApiClient) {
    suspend fun getInventoryItemById(id: Int): InventoryItem = call("getInventoryItemById") { "id"(id) }
    suspend fun getInventoryItemsByStore(query: String, storeId: Int, offset: Int, limit: Int): List<InventoryItem> =
        call("getInventoryItemsByStore") { "query"(query); "storeId"(storeId); "offset"(offset); "limit"(limit) }
    suspend fun searchAllInventoryItemsByStore(
        search: String, deviceTypes: List<DeviceTypes>, brandNames: List<String>, modelNames: List<String>,
        partTypes: List<String>, offset: Int, limit: Int, storeId: Int, category: CheckinInventoryCategories,
    ): CountInventoryItems = call("searchAllInventoryItemsByStore") {
        "search"(search); "deviceTypes"(deviceTypes); "brandNames"(brandNames); "modelNames"(modelNames)
        "partTypes"(partTypes); "offset"(offset); "limit"(limit); "storeId"(storeId); "category"(category)
    }
    suspend fun getSimilarInventoryItemByStore(id: Int, storeId: Int, name: String): List<InventoryItem> =
        call("getSimilarInventoryItemByStore") { "id"(id); "storeId"(storeId); "name"(name) }
    suspend fun createOrUpdateInventoryItem(item: InventoryItem): Unit = call("createOrUpdateInventoryItem") { "item"(item) }
    suspend fun createInventoryItem(
        item: InventoryItem, deviceTypes: List<DeviceTypes>, skus: List<String>, brandNames: List<String>, modelNames: List<String>,
    ): Unit = call("createInventoryItem") {
        "item"(item); "deviceTypes"(deviceTypes); "skus"(skus); "brandNames"(brandNames); "modelNames"(modelNames)
    }
    suspend fun updateInventoryItem(item: InventoryItem): Unit = call("updateInventoryItem") { "item"(item) }
    suspend fun deleteInventoryItem(id: Int): Unit = call("deleteInventoryItem") { "id"(id) }
    suspend fun bulkInsertInventoryItems(inventoryItems: List<BulkInventoryItem>): Unit =
        call("bulkInsertInventoryItems") { "inventoryItems"(inventoryItems) }
    suspend fun moveInventoryItem(item: MoveInventoryItem): Unit = call("moveInventoryItem") { "item"(item) }
    suspend fun handleInventoryItemStock(inventoryItemId: Int, reduceStock: Boolean): Unit =
        call("handleInventoryItemStock") { "inventoryItemId"(inventoryItemId); "reduceStock"(reduceStock) }
    /** [skusJson] is a JSON array of [InventoryItemSku], already encoded by the caller. */
    suspend fun updateInventorySkus(itemId: Int, skusJson: String): Unit =
        call("updateInventorySkus") { "itemId"(itemId); "skusJson"(skusJson) }
    suspend fun getSkus(storeId: Int, sku: String): List<InventoryItemSku> = call("getSkus") { "storeId"(storeId); "sku"(sku) }
    suspend fun getSkusByStore(storeId: Int): List<InventoryItemSku> = call("getSkusByStore") { "storeId"(storeId) }
    suspend fun getInventoryModelsByItemId(itemId: Int): List<InventoryItemDeviceModel> =
        call("getInventoryModelsByItemId") { "itemId"(itemId) }
    suspend fun findInventoryOtherPartsByStore(category: CheckinInventoryCategories, storeId: Int): List<InventoryItemOtherPart> =
        call("findInventoryOtherPartsByStore") { "category"(category); "storeId"(storeId) }
    suspend fun getOtherItemsByStore(storeId: Int): List<InventoryItemOtherDevice> = call("getOtherItemsByStore") { "storeId"(storeId) }
    suspend fun createInventoryItemOtherDevice(item: InventoryItemOtherDevice): Unit =
        call("createInventoryItemOtherDevice") { "item"(item) }
    suspend fun getDeviceBrandsConfigurations(): List<DeviceBrandConfiguration> = call("getDeviceBrandsConfigurations")
    suspend fun getDeviceBrandConfigurationsByIds(brandIds: List<Int>): List<DeviceBrandConfiguration> =
        call("getDeviceBrandConfigurationsByIds") { "brandIds"(brandIds) }
}
