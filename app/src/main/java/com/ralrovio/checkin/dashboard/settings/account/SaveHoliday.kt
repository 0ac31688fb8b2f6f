/*
 * Creates or updates a store holiday tagged with the current store's id, then refetches all
 * holidays into the component's data.
 */
package com.ralrovio.checkin.dashboard.settings.account

import com.adcentral.client.model.core.StoreHolidayHour

suspend fun AccountInfoSettingsComponentImpl.saveHoliday(holiday: StoreHolidayHour) {
    // An id of 0 marks a holiday not yet saved, so it is created.
    if (holiday.id == 0) {
        organizationRepository.createStoreHoliday(holiday.copy(storeId = data.store.id))
    } else {
        organizationRepository.updateStoreHoliday(holiday.copy(storeId = data.store.id))
    }
    val holidays = organizationRepository.getStoreHolidays()
    data = data.copy(storeHolidays = holidays)
}
