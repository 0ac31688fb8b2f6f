/*
 * Serializable search time filters, each with a display label, resolvable from either that label
 * or the constant name.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
enum class SearchFilters(
    val value: String,
) {
    ALL_TIME("Any time"),
    YESTERDAY("Yesterday"),
    TODAY("Today"),
    THIS_WEEK("This week"),
    THIS_MONTH("This month"),
    PREVIOUS_MONTH("Previous month"),
    THIS_YEAR("This year"),
    DATE_RANGE("Custom"),
    LAST_SEVEN_DAYS("Last 7 days"),
    LAST_THIRTY_DAYS("Last 30 days"),
    LAST_SIXTY_DAYS("Last 60 days"),
    LAST_FOURTEEN_DAYS("Last 14 days"),
    LAST_NINETY_DAYS("Last 90 days"),
    LAST_WEEK("Last week"),
    LAST_MONTH("Last month"),
    LAST_THREE_MONTHS("Last 3 months"),
    LAST_SIX_MONTHS("Last 6 months"),
    LAST_NINE_MONTHS("Last 9 months"),
    LAST_YEAR("Last year"),
    CURRENT_MONTH("Current month");

    companion object {
        /**
         * Exact, case-sensitive label match that returns null if none matches, e.g. get("Last 7
         * days") gives LAST_SEVEN_DAYS.
         */
        fun get(value: String) = entries.find { it.value == value }

        /**
         * Matches the constant name, so getByName("TODAY") works but getByName("Today") returns
         * null.
         */
        fun getByName(value: String) = entries.find { it.name == value }
    }
}
