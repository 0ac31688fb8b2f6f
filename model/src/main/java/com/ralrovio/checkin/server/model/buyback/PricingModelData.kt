/*
 * Groups a brand name, a device model and a list of other model names, with no @Serializable
 * annotation.
 */
package com.ralrovio.checkin.server.model.buyback

data class PricingModelData(
    val brandName: String,
    val deviceModel: String,
    val miscModels: List<String>,
)
