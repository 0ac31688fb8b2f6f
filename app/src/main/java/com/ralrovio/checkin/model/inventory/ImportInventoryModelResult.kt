/*
 * Carries an inventory model import's outcome: invalid model names together with the resulting
 * device models.
 */
package com.ralrovio.checkin.model.inventory

import com.adcentral.client.model.device.DeviceModel

data class ImportInventoryModelResult(
    val invalidModelNames: List<String>,
    val deviceModels: List<DeviceModel>
)
