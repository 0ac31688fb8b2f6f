package com.ralrovio.checkin.inventory.table

import androidx.compose.runtime.internal.StabilityInferred
import cafe.adriel.voyager.core.model.StateScreenModel
import com.adcentral.client.model.checkin.CheckinInventoryCategories
import com.adcentral.client.model.checkin.toDisplayName
import kotlinx.coroutines.flow.update

@StabilityInferred(parameters = 0)
class InventoryTableScreenModel : StateScreenModel<InventoryTableScreenModel.State>(State()) {

    private fun getPartType(): List<String> {
        // Matching is case-insensitive, so any casing of "All Parts" lists the whole category plus
        // otherParts.
        return when (state.value.selectedCategoryItem?.lowercase()) {
            "all parts" -> state.value.partsList.map { it.toDisplayName() } + state.value.otherParts
            "all services" -> state.value.servicesList.map { it.toDisplayName() } + state.value.otherParts
            "all accessories" -> state.value.accessoriesList.map { it.toDisplayName() } + state.value.otherParts
            else -> {
                if (state.value.selectedCategoryItem != null) {
                    listOf(state.value.selectedCategoryItem ?: "")
                } else {
                    // With no category item selected, the category decides the list; a null
                    // category gives an empty list.
                    when (state.value.selectedCategory) {
                        CheckinInventoryCategories.PARTS -> state.value.partsList.map { it.toDisplayName() } + state.value.otherParts
                        CheckinInventoryCategories.ACCESSORIES -> state.value.accessoriesList.map { it.toDisplayName() } + state.value.otherParts
                        CheckinInventoryCategories.SERVICES -> state.value.servicesList.map { it.toDisplayName() } + state.value.otherParts
                        else -> emptyList()
                    }
                }
            }
        }
    }

    private fun setAllowSaveNewItem() {
        if (state.value.newInventoryItem != null &&
            state.value.newInventoryItem!!.name.isNotBlank() &&
            state.value.newInventoryItem?.partType.isNullOrBlank().not() &&
            state.value.selectedCategory?.toDisplayName().isNullOrBlank().not() &&
            state.value.selectedDeviceType != null &&
            state.value.hasSkuError.not() &&
            state.value.hasItemError.not() &&
            state.value.hasCategoryItemError.not()
        ) {
            // The SKU requirement applies only to a non-other device with at least one brand and
            // one model selected; otherwise the base checks alone allow saving.
            if (state.value.isOtherDevice.not() && state.value.selectedBrands.isNullOrEmpty().not() && state.value.selectedModels.isNullOrEmpty().not()) {
                when (state.value.selectedCategory) {
                    // Parts and accessories cannot be saved without at least one SKU; services and
                    // other categories need none.
                    CheckinInventoryCategories.PARTS, CheckinInventoryCategories.ACCESSORIES -> {
                        mutableState.update {
                            it.copy(
                                allowSaveNewItem = state.value.newInventoryItem!!.skus.isNotEmpty()
                            )
                        }
                    }

                    else -> {
                        mutableState.update {
                            it.copy(
                                allowSaveNewItem = true
                            )
                        }
                    }
                }
            } else {
                mutableState.update {
                    it.copy(
                        allowSaveNewItem = true
                    )
                }
            }
        } else {
            // Any failed base check, including a set SKU, item or category-item error, blocks
            // saving.
            mutableState.update { it.copy(allowSaveNewItem = false) }
        }
    }

}
