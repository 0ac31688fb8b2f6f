/*
 * Holds a trade-in cycle request in which every field is a map from a string key to a string
 * value; six fields default to fixed single entries, and callers must supply the rest.
 */
package com.ralrovio.checkin.server.model.tradeins

import kotlinx.serialization.Serializable

/**
 * Each map property is serialized as a nested key-value object under its property name; for
 * example, the default quantity yields an object with key quantity and value "1".
 */
@Serializable
data class ManMadeCycleRequest(
    val workingCondition: Map<String, String>,
    val storage: Map<String, String>,
    val condition: Map<String, String>,
    val sellThisDevice: Map<String, String> = mapOf("sell_this_device" to "yes"),
    val quantity: Map<String, String> = mapOf("quantity" to "1"),
    val modelSeriesId: Map<String, String>,
    val reqModelId: Map<String, String>,
    val id: Map<String, String>,
    val isConditionAppear: Map<String, String> = mapOf("is_condition_appear" to "0"),
    val token: Map<String, String>,
    val paymentAmt: Map<String, String> = mapOf("payment_amt" to "0"),
    val editItem: Map<String, String> = mapOf("edit_item_id" to "0"),

)
