// Stand-in for the outside library package com.adcentral.client.model.tradeins (helpers on trade-in statuses).
package com.adcentral.client.model.tradeins

import com.adcentral.client.model.tradein.TradeinStatusModes

/** A trade-in still being worked on (not yet bought) has no status of its own. */
fun TradeinStatusModes.isStatusless(): Boolean =
    this == TradeinStatusModes.STARTED || this == TradeinStatusModes.APPROVED

/** Position in the lifecycle, starting at 1. */
fun TradeinStatusModes.getOrder(): Int = ordinal + 1

/** ARGB colour of the status. */
fun TradeinStatusModes.getColor(): Long = when (this) {
    TradeinStatusModes.STARTED, TradeinStatusModes.APPROVED -> 0xFF2196F3
    TradeinStatusModes.PURCHASED -> 0xFF4CAF50
    TradeinStatusModes.PROCESSING -> 0xFFFF9800
    TradeinStatusModes.LABEL_SENT -> 0xFF9C27B0
    TradeinStatusModes.SHIPPED -> 0xFF3F51B5
    TradeinStatusModes.SOLD_ELSEWHERE -> 0xFF795548
    TradeinStatusModes.COMPLETED -> 0xFF009688
    TradeinStatusModes.CANCELLED -> 0xFFF44336
}
