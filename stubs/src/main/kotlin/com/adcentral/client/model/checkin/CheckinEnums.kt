// Stand-in for the outside library package com.adcentral.client.model.checkin (enums, inventory lists and their helpers).
package com.adcentral.client.model.checkin

import kotlinx.serialization.Serializable

/** Program features a store can own; declaration order is the order the program lists them in. */
@Serializable
enum class CheckinFeatureTypes {
    DIAGNOSTICS, CHECK_INS, BUYBACK, BUYBACK_MANAGER, WEB_APP, INVENTORY, LEADS_BOOST_STORE, LEADS_REPAIR_STORE,
    LEADS_MANAGER, REVIEWS_MANAGER, REPLY_CENTRAL, REPORTS_MANAGER, REPORTS, CUSTOMERS, USERS, EXPENSES
}

@Serializable
enum class CheckinDiscountTypes { NONE, PERCENT, AMOUNT }

@Serializable
enum class CheckinPaymentStatus {
    ORDER, INVOICE, PARTIALLY_PAID, PAID, REFUNDED, CANCELED;

    companion object {
        /** The status named [value] (case and blanks ignored); throws for an unknown name. */
        fun toEnumType(value: String): CheckinPaymentStatus =
            valueOf(value.trim().uppercase().replace(" ", "_"))
    }
}

/** Badge colour of a payment status, as an ARGB int. */
fun CheckinPaymentStatus.intColor(): Int = when (this) {
    CheckinPaymentStatus.ORDER -> 0xFF5B7083
    CheckinPaymentStatus.INVOICE -> 0xFFF29D38
    CheckinPaymentStatus.PARTIALLY_PAID -> 0xFFE8C547
    CheckinPaymentStatus.PAID -> 0xFF3DAE6B
    CheckinPaymentStatus.REFUNDED -> 0xFF8E6BD8
    CheckinPaymentStatus.CANCELED -> 0xFFD9534F
}.toInt()

@Serializable
enum class CheckinTableFilterTypes { DATE, STATUS, PAYMENT_STATUS }

@Serializable
enum class CheckinTicketStatus { OPEN, ARCHIVED }

enum class DeviceRepairSteps { DEVICE_INFO, BATTERY_INFO, ACCOUNT_LOCK, INTERNAL_TEST }

enum class TicketsReports {
    FINANCES_SUMMARY, GROSS_SALES, DISCOUNTS, NET_SALES, TOTAL_SALES, TAXES, PAYMENTS, COST_GOOD_SOLD, GROSS_PROFIT
}

@Serializable
enum class CheckinInventoryCategories { PARTS, ACCESSORIES, SERVICES }

/** Kinds of inventory items; each belongs to one of [INVENTORY_PARTS], [INVENTORY_ACCESSORIES], [INVENTORY_SERVICES]. */
@Serializable
enum class CheckinInventoryPartTypes {
    SCREEN, BATTERY, CHARGING_PORT, BACK_GLASS, FRONT_CAMERA, REAR_CAMERA, SPEAKER, MICROPHONE, BUTTONS, HOUSING,
    LOGIC_BOARD, KEYBOARD, HARD_DRIVE,
    CASE, SCREEN_PROTECTOR, CHARGER, CABLE, HEADPHONES, ADAPTER, MEMORY_CARD,
    REPAIR, DIAGNOSTIC, DATA_RECOVERY, SOFTWARE, CLEANING, UNLOCK
}

val INVENTORY_PARTS: List<CheckinInventoryPartTypes> =
    CheckinInventoryPartTypes.entries.subList(0, CheckinInventoryPartTypes.CASE.ordinal)
val INVENTORY_ACCESSORIES: List<CheckinInventoryPartTypes> =
    CheckinInventoryPartTypes.entries.subList(CheckinInventoryPartTypes.CASE.ordinal, CheckinInventoryPartTypes.REPAIR.ordinal)
val INVENTORY_SERVICES: List<CheckinInventoryPartTypes> =
    CheckinInventoryPartTypes.entries.subList(CheckinInventoryPartTypes.REPAIR.ordinal, CheckinInventoryPartTypes.entries.size)

private fun displayName(name: String): String =
    name.lowercase().split('_').joinToString(" ") { it.replaceFirstChar(Char::uppercaseChar) }

private fun enumKey(text: String): String = text.trim().uppercase().replace(" ", "_")

/** "SCREEN_PROTECTOR" -> "Screen Protector". */
fun CheckinInventoryPartTypes.toDisplayName(): String = displayName(name)

fun CheckinInventoryCategories.toDisplayName(): String = displayName(name)

/** Reads a category from its name or display name ("Parts", "PARTS"); throws for an unknown one. */
fun String.toCheckinInventoryCategories(): CheckinInventoryCategories = CheckinInventoryCategories.valueOf(enumKey(this))

/** Reads a part type from its name or display name ("Screen Protector"); null for an unknown one. */
fun String.toCheckinInventoryPartTypes(): CheckinInventoryPartTypes? =
    CheckinInventoryPartTypes.entries.firstOrNull { it.name == enumKey(this) }

@JvmName("partTypeOf")
fun toCheckinInventoryPartTypes(value: String): CheckinInventoryPartTypes? = value.toCheckinInventoryPartTypes()
