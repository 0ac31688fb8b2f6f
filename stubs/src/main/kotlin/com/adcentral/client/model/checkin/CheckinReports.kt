// Stand-in for the outside library package com.adcentral.client.model.checkin (financial reports and saved table filters).
package com.adcentral.client.model.checkin

import com.adcentral.client.model.payment.PaymentTypes
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
data class SalesSummary(
    val grossSales: Double = 0.0,
    val discounts: Double = 0.0,
    val netSales: Double = 0.0,
    val taxes: Double = 0.0,
    val totalSales: Double = 0.0,
    val totalCosts: Double = 0.0,
    val profit: Double = 0.0,
)

/** One sale (a ticket's invoice) of a sales report. */
@Serializable
data class SalesDetail(
    val saleId: String = "",
    val uuid: String = "",
    val invoiceCreatedOn: Instant? = null,
    val description: String = "",
    val grossSale: Double = 0.0,
    val orderDiscount: Double = 0.0,
    val netSale: Double = 0.0,
    val tax: Double = 0.0,
    val totalSale: Double = 0.0,
    val cost: Double = 0.0,
)

@Serializable
data class PaymentsSummary(
    val totalCard: Double = 0.0,
    val totalCash: Double = 0.0,
    val totalOther: Double = 0.0,
    val total: Double = 0.0,
)

@Serializable
data class PaymentDetail(
    val transactionId: String = "",
    val uuid: String = "",
    val createTime: Instant? = null,
    val typePayment: PaymentTypes = PaymentTypes.CASH,
    val note: String = "",
    val amount: Double = 0.0,
)

/** Tax collected at one rate ([taxes], in percent). */
@Serializable
data class TaxSummary(val taxes: Double = 0.0, val totalTax: Double = 0.0)

/** A table filter a store saved for a feature's table. */
@Serializable
data class TableFilter(
    val id: Int = 0,
    val storeId: Int = 0,
    val type: CheckinTableFilterTypes = CheckinTableFilterTypes.DATE,
    val feature: CheckinFeatureTypes = CheckinFeatureTypes.CHECK_INS,
    val archived: Boolean = false,
    val data: TableFilterItem = TableFilterItem.Status(),
) {
    constructor(id: Int = 0, storeId: Int = 0, type: CheckinTableFilterTypes, feature: CheckinFeatureTypes, filters: TableFilterItem) :
        this(id, storeId, type, feature, false, filters)
}

@Serializable
sealed class TableFilterItem {
    abstract val storeId: Int

    /** A date filter: the name of the preset range and, for a custom range, its bounds. */
    @Serializable
    data class Date(
        override val storeId: Int = 0,
        val name: String = "",
        val startDate: Instant? = null,
        val endDate: Instant? = null,
    ) : TableFilterItem() {
        // The same filter under the other argument names callers use (orders differ only to keep JVM signatures apart).
        constructor(date: String, storeId: Int = 0, startDate: Instant? = null, endDate: Instant? = null) : this(storeId, date, startDate, endDate)
        constructor(startDate: Instant?, storeId: Int = 0, value: String, endDate: Instant? = null) : this(storeId, value, startDate, endDate)
        constructor(dateRangeStart: Instant?, dateRangeEnd: Instant?, store: Int, dateType: String) : this(store, dateType, dateRangeStart, dateRangeEnd)

        val type: String get() = name
    }

    /** The check-in status ids shown. */
    @Serializable
    data class Status(override val storeId: Int = 0, val status: List<String> = emptyList()) : TableFilterItem() {
        constructor(value: List<String>, storeId: Int = 0) : this(storeId, value)
        val statuses: List<String> get() = status
    }

    /** The payment status names shown. */
    @Serializable
    data class PaymentStatus(override val storeId: Int = 0, val status: List<String> = emptyList()) : TableFilterItem() {
        val statuses: List<String> get() = status
    }
}
