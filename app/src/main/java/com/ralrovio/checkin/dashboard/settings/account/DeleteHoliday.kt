/*
 * Deletes one store holiday, then refetches all holidays and stores that list in the component's
 * data.
 */
package com.ralrovio.checkin.dashboard.settings.account

suspend fun AccountInfoSettingsComponentImpl.deleteHoliday(holidayId: Int) {
    organizationRepository.deleteStoreHoliday(holidayId)
    val holidays = organizationRepository.getStoreHolidays()
    data = data.copy(storeHolidays = holidays)
}
