/*
 * Describes one trade-in campaign entry: it links a trade-in device's brand, model and capacity to
 * a campaign brand, model and capacity, and adds a superValue, organization, country, device type,
 * active flag and flags for collecting or validating IMEI, serial and EAN.
 */
package com.ralrovio.checkin.server.model.tradeins

import com.adcentral.client.model.device.DeviceTypes

data class TradeInCampaignData(
    val sku: String,
    val marketingName: String,
    val tradeInBrand: String,
    val tradeInModel: String,
    val tradeInCapacity: String,
    val campaignBrand: String,
    val campaignModel: String,
    val campaignCapacity: String,
    val superValue: Double,
    val imeiCollection: Boolean,
    val imeiValidation: Boolean,
    val active: Boolean,
    val organizationName: String,
    val country: String,
    val serialValidation: Boolean,
    val serialCollection: Boolean,
    val eanValidation: Boolean,
    val eanCollection: Boolean,
    val deviceType: DeviceTypes
)
