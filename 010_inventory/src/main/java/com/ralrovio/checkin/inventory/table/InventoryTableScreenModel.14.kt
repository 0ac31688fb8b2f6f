package com.ralrovio.checkin.inventory.table

import cafe.adriel.voyager.core.model.StateScreenModel
import com.adcentral.client.model.checkin.CheckinInventoryCategories
import com.adcentral.client.model.checkin.DeviceBrandConfiguration
import com.adcentral.client.model.device.DeviceBrand
import com.adcentral.client.model.device.DeviceModel
import com.adcentral.client.model.device.DeviceTypes
import com.ralrovio.checkin.model.inventory.ImportInventoryBrandResult
import com.ralrovio.checkin.model.inventory.ImportInventoryModelResult
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update

class InventoryTableScreenModel : StateScreenModel<InventoryTableScreenModel.State>(State()) {

    /**
     * The lookups run concurrently. Results keep input order, names with no result are dropped,
     * and any failure cancels the remaining lookups and is rethrown.
     */
    private suspend fun getBrandsByName(brandNames: List<String>): List<DeviceBrand> = coroutineScope {
        brandNames.map { brandName ->
            async { deviceRepository.getBrandByName(brandName) }
        }.awaitAll().filterNotNull()
    }

    private suspend fun getModelsByName(modelNames: List<String>): List<DeviceModel> = coroutineScope {
        modelNames.map { modelName ->
            async { deviceRepository.getModelByName(modelName) }
        }.awaitAll().filterNotNull()
    }

    // "all" expands to every device type, but only for the services category.
    private fun getCsvDeviceTypes(
        csvDeviceTypes: List<String>,
        categoryType: CheckinInventoryCategories,
    ): List<String> {
        val validAllCategory = CheckinInventoryCategories.SERVICES
        val deviceTypes = DeviceTypes.entries.map { it.toString() }
        val result = mutableListOf<String>()

        if (csvDeviceTypes.size == 1) {
            if (csvDeviceTypes[0].lowercase() == "all"
                && categoryType == validAllCategory
            ) {
                result.addAll(deviceTypes)
            } else {
                deviceTypes.firstOrNull {
                    it == csvDeviceTypes[0].uppercase().replace(" ", "_")
                }?.also { result.add(it) }
            }
        } else {
            // Only spaces become underscores and nothing is trimmed, so "smart phone" becomes
            // "SMART_PHONE" but "phone " becomes "PHONE_" and matches nothing.
            val normalizedDeviceTypes = csvDeviceTypes.map { it.uppercase().replace(" ", "_") }
            val anyMatch = deviceTypes.any { normalizedDeviceTypes.contains(it) }
            // With no match at all the result is empty. Otherwise entries that match no device
            // type are dropped silently, because this function keeps no invalid list.
            if (anyMatch) {
                csvDeviceTypes.forEach { deviceTypeSplit ->
                    deviceTypes.firstOrNull {
                        it == deviceTypeSplit.uppercase().replace(" ", "_")
                    }?.also { deviceType ->
                        result.add(deviceType)
                    }
                }
            }
        }
        return result.toList()
    }

    // Brand names are compared lowercased and without spaces; only brands configured
    // for one of the given device types are considered.
    private fun getCsvBrands(
        csvBrands: List<String>,
        brands: List<DeviceBrand>,
        deviceTypes: List<DeviceTypes>,
        categoryType: CheckinInventoryCategories,
        brandConfigurations: List<DeviceBrandConfiguration>,
    ): ImportInventoryBrandResult {
        val validAllCategory = listOf(
            CheckinInventoryCategories.ACCESSORIES,
            CheckinInventoryCategories.SERVICES,
        )
        // Brands are narrowed to those configured for the given types first, so a brand that
        // exists but lacks such a configuration is reported as invalid.
        val configurations = brandConfigurations.filter { deviceTypes.contains(it.type) }
        val configurationsBrandIds = configurations.map { it.brandId }
        val brandsFiltered = brands.filter { it.id in configurationsBrandIds }
        // For example, " Acme Corp " becomes "acmecorp". Invalid names are reported in this
        // normalized form, not as written in the CSV.
        val csvBrandsNormalizedNames = csvBrands.map {
            it.lowercase().trim().replace(" ", "")
        }
        val validBrands = mutableListOf<DeviceBrand>()
        val invalidBrands = mutableListOf<String>()

        if (csvBrands.size == 1) {
            if (csvBrands[0].lowercase()
                    .trim()
                    .replace(" ", "") == "all"
                && categoryType in validAllCategory
            ) {
                validBrands.addAll(brandsFiltered)
            } else {
                brandsFiltered.firstOrNull {
                    it.name.lowercase().trim().replace(" ", "") ==
                            csvBrandsNormalizedNames[0]
                }?.also {
                    validBrands.add(it)
                } ?: invalidBrands.add(csvBrandsNormalizedNames[0])
            }
        } else {
            // When no entry matches at all, both lists stay empty, so the caller gets neither
            // valid nor invalid brands. One match is enough for every other entry to be listed as
            // invalid.
            val anyMatch = brandsFiltered.any {
                csvBrandsNormalizedNames.contains(
                    it.name.lowercase().trim().replace(" ", "")
                )
            }
            if (anyMatch) {
                csvBrandsNormalizedNames.forEach { brandSplit ->
                    brandsFiltered.firstOrNull {
                        it.name.lowercase().trim().replace(" ", "") == brandSplit
                    }?.also { brand ->
                        validBrands.add(brand)
                    } ?: invalidBrands.add(brandSplit)
                }
            }
        }
        // Only the invalid names are deduplicated. A brand listed twice in the CSV appears twice
        // in the valid brands.
        return ImportInventoryBrandResult(
            invalidBrands = invalidBrands.distinct(),
            validBrands = validBrands,
        )
    }

    // Model names are compared lowercased and without spaces; only models of the given
    // device types and brands are considered.
    private fun getCsvDeviceModels(
        csvModels: List<String>,
        models: List<DeviceModel>,
        brandIds: List<Int>,
        categoryType: CheckinInventoryCategories,
        deviceTypes: List<DeviceTypes>,
    ): ImportInventoryModelResult {
        val csvModelsNormalizedNames = csvModels.map {
            it.lowercase().trim().replace(" ", "")
        }
        // "all" for models is also accepted for parts, unlike for brands.
        val validAllCategory = listOf(
            CheckinInventoryCategories.PARTS,
            CheckinInventoryCategories.ACCESSORIES,
            CheckinInventoryCategories.SERVICES,
        )
        val modelsFiltered = models.filter {
            // A model must match both a given device type and a given brand.
            it.type in deviceTypes && it.brandId in brandIds
        }
        val validModels = mutableListOf<DeviceModel>()
        val invalidModelNames = mutableListOf<String>()

        if (csvModels.size == 1) {
            if (csvModels[0].lowercase()
                    .trim()
                    .replace(" ", "") == "all"
                && categoryType in validAllCategory
            ) {
                validModels.addAll(modelsFiltered)
            } else {
                modelsFiltered.firstOrNull {
                    it.name.lowercase().trim().replace(" ", "") ==
                            csvModelsNormalizedNames[0]
                }?.also {
                    validModels.add(it)
                } ?: invalidModelNames.add(csvModelsNormalizedNames[0])
            }
        } else {
            // Same rule as for brands: without any match, both the valid and the invalid list stay
            // empty.
            val anyMatch = modelsFiltered.any {
                csvModelsNormalizedNames.contains(
                    it.name.lowercase().trim().replace(" ", "")
                )
            }
            if (anyMatch) {
                csvModelsNormalizedNames.forEach { modelSplit ->
                    modelsFiltered.firstOrNull {
                        it.name.lowercase().trim().replace(" ", "") ==
                                modelSplit
                    }?.also { model ->
                        validModels.add(model)
                    } ?: invalidModelNames.add(modelSplit)
                }
            }
        }
        return ImportInventoryModelResult(
            invalidModels = invalidModelNames.distinct(),
            validModels = validModels,
        )
    }

    private suspend fun getBrandsConfiguration(
        brandIds: List<Int>,
    ): List<DeviceBrandConfiguration> = coroutineScope {
        // Configurations of all the brands are concatenated into one list.
        brandIds.map { brandId ->
            async { deviceRepository.getBrandConfigurations(brandId) }
        }.awaitAll().flatten()
    }

    /**
     * This is true when no SKU already in state occurs in the given list, including when the list
     * is empty.
     */
    private fun areSkusDbNotDuplicated(skus: List<String>): Boolean {
        return !state.value.inventorySkus.any { it in skus }
    }

    /**
     * This resets all import state to its starting values, with a page size of 20 on page 0, and
     * then clears the CSV file.
     */
    internal fun onImportEnds() {
        mutableState.update {
            it.copy(
                importInventoryInkTonerParts = emptyList(),
                importInventoryPageSize = 20,
                importInventoryPageIndex = 0,
                importInventoryRows = emptyList(),
                importInventoryDialogError = false,
                importInventoryModelNotIncluded = null,
                importInventoryInProgress = false,
                importInventoryItemErrorType = "",
                importInventoryDismiss = false,
            )
        }
        clearCsvFile()
    }

}
