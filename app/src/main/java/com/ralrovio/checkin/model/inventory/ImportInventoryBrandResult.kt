/*
 * Carries an inventory brand import's outcome: invalid brand names together with the resulting
 * device brands.
 */
package com.ralrovio.checkin.model.inventory

import com.adcentral.client.model.device.DeviceBrand

data class ImportInventoryBrandResult(
    val invalidBrandNames: List<String>,
    val deviceBrands: List<DeviceBrand>
)
