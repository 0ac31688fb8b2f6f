/*
 * Refetches the store holidays on every call and puts either the full list or a subset filtered by
 * name into the component data.
 */
package com.ralrovio.checkin.dashboard.settings.account

internal suspend fun AccountInfoSettingsComponentImpl.searchHoliday(value: String) {
    if (value.isBlank()) {
        val holidays =
            organizationRepository.getStoreHolidays()
        data = data.copy(storeHolidays = holidays)
    } else {
        val holidays =
            organizationRepository.getStoreHolidays().filter {
                it.name
                    .lowercase()
                    .contains(value.lowercase())
            }
        data =
            data.copy(
                storeHolidays = holidays,
            )
    }
}
