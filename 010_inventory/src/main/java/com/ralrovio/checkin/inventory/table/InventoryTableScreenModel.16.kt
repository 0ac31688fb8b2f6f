package com.ralrovio.checkin.inventory.table

import cafe.adriel.voyager.core.model.StateScreenModel
import com.adcentral.client.model.checkin.CheckinInventoryCategories
import com.adcentral.client.model.checkin.DeviceBrandConfiguration
import com.adcentral.client.model.device.DeviceModel
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.client.model.device.toDeviceTypes
import kotlinx.coroutines.flow.update

class InventoryTableScreenModel :
    StateScreenModel<InventoryTableScreenModel.State>(State()) {

    private fun getBrands(type: List<String>?) {
        val types = type?.map {
            // Type labels are normalised before lookup, e.g. "Smart Watch" becomes "SMART_WATCH".
            it.uppercase().replace(" ", "_").toDeviceTypes()
        }
        val brands = arrayListOf<String>()
        // A null type list means no type filter, so every loaded brand is offered.
        if (types != null){
            val values = state.value.brandConfigurations.filter {
                types.contains(it.type)
            }
            if (values.isNotEmpty()){
                values.forEach { config ->
                    val data = state.value.allBrands.firstOrNull {
                        it.id == config.brandId
                    }
                    // One brand can have a configuration for several types, so names are
                    // deduplicated here.
                    if (data != null && !brands.contains(data.name)) brands.add(data.name)
                }
            }
        }else{
            state.value.allBrands.forEach {
                brands.add(it.name)
            }
        }

        val selected = arrayListOf<String>()
        state.value.selectedBrands?.forEach {
            // Previously selected brands that are no longer offered are dropped from the
            // selection.
            if (it in brands) selected.add(it)
        }
        mutableState.update { it.copy(brands = brands, selectedBrands = selected) }
        // With no surviving selection, models are drawn from every offered brand.
        getModels(selected.ifEmpty { brands })
    }

    private fun getModels(brands: List<String>) {
        val models = arrayListOf<String>()
        val values = arrayListOf<DeviceModel>()
        // Types use the same label normalisation as getBrands so both filters match.
        val types = state.value.selectedDeviceType?.map {
            it.uppercase().replace(" ", "_").toDeviceTypes()
        } ?: emptyList()
        when {
            state.value.selectedDeviceType != null -> {
                val data = state.value.allModels.filter { it.type in types }
                data.forEach {
                    if (!values.contains(it)) values.add(it)
                }
            }
            else -> values.addAll(state.value.allModels)
        }
        if (brands.isNotEmpty()){
            brands.forEach { name ->
                val item = state.value.allBrands.firstOrNull { it.name == name }
                if (item != null){
                    val data = values.filter { it.brandId == item.id }
                    data.forEach { model ->
                        if (!models.contains(model.name)) models.add(model.name)
                    }
                }
            }
        }else{
            state.value.allModels.forEach {
                models.add(it.name)
            }
        }
        val selected = arrayListOf<String>()
        state.value.selectedModels?.forEach {
            if (models.contains(it)) selected.add(it)
        }
        mutableState.update { it.copy(models = models, selectedModels = selected) }
    }

    fun onSearchModels(query: String) {
        searchModels(query)
    }

    private fun searchModels(query: String) {
        // Reset the loaded models and paging before fetching results for the new query
        mutableState.update {
            it.copy(
                searchQuery = query,
                modelsPage = 0,
                isSearching = true,
                allModels = arrayListOf(),
                models = arrayListOf(),
                totalModelsCount = 0
            )
        }
        fetchDeviceModelsData()
    }

    private fun setDisabledDeviceTypes() {
        val configurations = arrayListOf<DeviceBrandConfiguration>()
        // A null or empty brand selection clears all disabled types.
        if (state.value.selectedBrands != null && state.value.selectedBrands!!.isNotEmpty()){
            state.value.selectedBrands!!.forEach { brand ->
                val item = state.value.allBrands.firstOrNull { it.name == brand }
                if (item != null) state.value.brandConfigurations.forEach { config ->
                    if (config.brandId == item.id && !configurations.contains(config)) configurations.add(config)
                }
            }
            val values = arrayListOf<DeviceTypes>()
            // A type is disabled only when no configuration of the selected brands covers it. If
            // those brands have no configurations at all, nothing is disabled.
            if (configurations.isNotEmpty()){
                DeviceTypes.entries.forEach { type ->
                    val item = configurations.firstOrNull { it.type == type }
                    if (item == null) values.add(type)
                }
            }
            mutableState.update { it.copy(disabledDeviceTypes = values) }
        }else{
            mutableState.update { it.copy(disabledDeviceTypes = emptyList()) }
        }
    }

    private fun setAllowSaveUpdateItem(){
        val allowItem = state.value.updateInventoryItem?.let {
            // Saving needs a non-blank name and no SKU or item error. Parts and accessories also
            // need at least one SKU.
            it.name.isNotBlank() && !state.value.hasSkuError && !state.value.hasItemError && when(state.value.selectedCategory){
                CheckinInventoryCategories.PARTS, CheckinInventoryCategories.ACCESSORIES -> it.skus.isNotEmpty()
                else -> true
            }
        } ?: false
        mutableState.update { it.copy(saveNewItem = allowItem) }
    }
}
