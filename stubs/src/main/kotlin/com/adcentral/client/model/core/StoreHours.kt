// Stand-in for the outside library com.adcentral.client.model.core (store hours, holidays and till counts).
package com.adcentral.client.model.core

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
enum class HourMeridianTypes { AM, PM }

@Serializable
enum class StoreHourTypes { REGULAR, EXCEPTION, HOLIDAY }

/** Opening hours of one day of the week (dayOfWeek/day: 1 = Sunday .. 7 = Saturday). */
@Serializable
data class StoreHour(
    val id: Int = 0,
    val storeId: Int = 0,
    val dayOfWeek: Int = 1,
    val day: Int = 1,
    val type: StoreHourTypes = StoreHourTypes.REGULAR,
    val isOpen: Boolean = true,
    val opensAtHour: Int? = null,
    val opensAtMinutes: Int? = null,
    val opensAtMeridian: HourMeridianTypes? = null,
    val closesAtHour: Int? = null,
    val closesAtMinutes: Int? = null,
    val closesAtMeridian: HourMeridianTypes? = null,
    val openRegularHour: Int? = null,
    val openRegularMinutes: Int? = null,
    val openRegularMeridian: HourMeridianTypes? = null,
)

@Serializable
enum class StoreHolidayTypes { FIXED, DYNAMIC }

@Serializable
enum class StoreHolidayHoursTypes { USUAL, SPECIAL, CLOSED }

/** A holiday: FIXED on month/day, or DYNAMIC on the week-th weekDay of month; hours per hoursType. */
@Serializable
data class StoreHolidayHour(
    val id: Int = 0,
    val storeId: Int = 0,
    val hoursType: StoreHolidayHoursTypes = StoreHolidayHoursTypes.USUAL,
    val opensAtHour: Int? = null,
    val opensAtMinutes: Int? = null,
    val opensAtMeridian: HourMeridianTypes = HourMeridianTypes.AM,
    val closesAtHour: Int? = null,
    val closesAtMinutes: Int? = null,
    val closesAtMeridian: HourMeridianTypes = HourMeridianTypes.PM,
    val type: StoreHolidayTypes = StoreHolidayTypes.FIXED,
    val name: String = "",
    val month: Int = 0,
    val day: Int? = null,
    val week: Int? = null,
    val weekDay: Int? = null,
)

@Serializable
enum class StoreExpensesTypes { MONEY_IN, MONEY_OUT, TILL_COUNT }

/** One cash drawer entry: a till count or money put in or taken out. */
@Serializable
data class StoreTillCount(
    val id: Int = 0,
    val storeId: Int = 0,
    val cashDrawerId: Int = 0,
    val expensesTypes: StoreExpensesTypes = StoreExpensesTypes.TILL_COUNT,
    val expectedInTill: Double? = null,
    val countedInTill: Double = 0.0,
    val discrepancy: Double? = null,
    val deposited: Double? = null,
    val remainingInTill: Double? = null,
    val moneyInOut: Double? = null,
    val notes: String? = null,
    val userId: String? = null,
    val userName: String? = null,
    val created: Instant? = null,
) {
    val createDate: Instant? get() = created
}
