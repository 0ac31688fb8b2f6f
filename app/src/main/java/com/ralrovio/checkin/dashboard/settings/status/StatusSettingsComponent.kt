/*
 * Declares the contract for a settings screen that lists check-in statuses and edits their
 * notification settings. A host supplies Dependencies: an output callback that receives Output
 * values for navigation and results, plus a CheckInRepository for data access. The UI observes
 * Model.state, a Decompose Value of State, and reports user actions through the Events methods
 * that Model inherits. State is an immutable data class, so each change is expected to produce a
 * new copy.
 */
package com.ralrovio.checkin.dashboard.settings.status

import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.adcentral.localization.MR
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.server.model.device.CheckInStatus
import com.ralrovio.checkin.server.model.device.CheckInStatusNotification
import com.ralrovio.checkin.server.model.device.StatusFrequencyTime
import com.ralrovio.checkin.server.model.organization.StatusNotificationType
import java.util.Locale

interface StatusSettingsComponent {

    val model: Model

    interface Dependencies {
        /**
         * Every result and navigation request leaves the component through this single callback,
         * so the host decides what each Output subtype does.
         */
        val output: (Output) -> Unit
        val checkInRepository: CheckInRepository
    }

    sealed class Output {
        /**
         * Nullable, so Back can be emitted with or without a check-in id.
         */
        class Back(
            val checkInId: String?
        ) : Output()
        class Success(
            val title: String,
            val message: String
        ) : Output()
        class Error(
            val title: String,
            val message: String
        ) : Output()
        data object ChangeStore : Output()
        data object LogOut: Output()
        class GoToAccountDetails(
            val selectAccountInfo: Boolean
        ) : Output()

        /**
         * AccountInfo and the three settings outputs below carry the current store and user, and
         * all but AccountInfo also carry the organization, so the destination screen gets its
         * context without querying again.
         */
        class AccountInfo(
            val store: Store,
            val user: User
        ) : Output()

        class StatusAutomation(
            val store: Store,
            val user: User,
            val organization: Organization
        ) : Output()

        class PrintingSettings(
            val store: Store,
            val user: User,
            val organization: Organization
        ) : Output()

        class TerminalSettings(
            val store: Store,
            val user: User,
            val organization: Organization
        ) : Output()
    }

    /**
     * Because Model extends Events, one object gives the UI both the observable state and every
     * action handler.
     */
    interface Model : Events {
        val state: Value<State>
    }

    interface Events {
        fun onBack()
        fun onLogOut()
        fun onChangeStore()
        fun onAccountInfo()
        fun onStatusAutomation()
        fun onPrintingSettings()
        /**
         * The id and the CheckInStatus are passed separately, so a status can be addressed by id
         * while its new content is supplied alongside.
         */
        fun updateContentStatus(id: Int, item: CheckInStatus)
        fun onCreateStatus()
        fun onUpdateStatus(status: CheckInStatus)
        fun onDeleteStatus(id: Int)
        fun setStatus(id: Int)
        fun setColorOptions(value: Boolean)
        /**
         * The new status id comes first and the old one second; swapping the arguments would
         * reverse the replacement.
         */
        fun onReplaceCheckInStatus(newStatusId: Int, oldStatusId: Int)
        /**
         * This is a suspend function, so callers must invoke it from a coroutine and wait for the
         * Boolean answer before offering deletion.
         */
        suspend fun allowDelete(statusId: Int): Boolean
        /**
         * State starts with isCustomerTabActive true and isOperationTabActive false, and these two
         * setters switch between the flags.
         */
        fun setCustomerTab()
        fun setOperationTab()
        fun setSMSImmediateNotification(smsImmediateNotification: CheckInStatusNotification)
        fun setEmailImmediateNotification(emailImmediateNotification: CheckInStatusNotification)
        fun setEmailRecurrentNotification(emailRecurrentNotification: CheckInStatusNotification)
        fun setUpdateStatus(status: CheckInStatus)
        fun setUserSmsImmediateNotification(userSmsImmediateNotification: CheckInStatusNotification)
        fun setUserEmailImmediateNotification(userEmailImmediateNotification: CheckInStatusNotification)
        /**
         * editingBlock defaults to null, so a call such as leaving edit mode can omit it.
         */
        fun setNotificationEditMode(value: Boolean, editingBlock: StatusNotificationType? = null)
        fun checkInStatusPreview()
        fun onGoToAccountDetails(selectAccountInfo: Boolean)
        fun onTerminalSettings()
        fun setSMSRecurrentNotification(smsRecurrentNotification: CheckInStatusNotification)
    }


    /**
     * The frequency lists are built from ranges when a State is created without them: 24 hour
     * entries, 52 week entries, 12 month entries and 31 day entries. Each count is passed twice to
     * the plural resource, once to pick the plural form and once as the format argument, so entry
     * 3 of repeatHoursList becomes StatusFrequencyTime(3, the localized label for 3 hours). Labels
     * use Locale.getDefault() at construction time, and copy() keeps the existing lists.
     */
    data class State(
        val loading: Boolean = false,
        val user: User = User("", "", "", "", "", "", false, false),
        val store: Store = Store(0, 0, null, null, "", "", null, "", "", null, "", null, null, "", ""),
        val organization: Organization = Organization(0, "", "", null, null, false, true),
        val statuses: List<CheckInStatus> = emptyList(),
        val selectedStatusId: Int = 0,
        val selectedStatus: CheckInStatus = CheckInStatus(),
        val showColorPalette: Boolean = false,
        val isCustomerTabActive: Boolean = true,
        val isOperationTabActive: Boolean = false,
        val repeatHoursList: List<StatusFrequencyTime> = (1..24).map { StatusFrequencyTime(it, MR.plurals.status_frequency_time_hours.localized(Locale.getDefault(), it, it)) },
        val repeatWeekList: List<StatusFrequencyTime> = (1..52).map { StatusFrequencyTime(it, MR.plurals.status_frequency_time_weeks.localized(Locale.getDefault(), it, it)) },
        val repeatMonthList: List<StatusFrequencyTime> = (1..12).map { StatusFrequencyTime(it, MR.plurals.status_frequency_time_months.localized(Locale.getDefault(), it, it)) },
        val repeatDayList: List<StatusFrequencyTime> = (1..31).map { StatusFrequencyTime(it, MR.plurals.status_frequency_time_days.localized(Locale.getDefault(), it, it)) },
        val smsImmediateNotification: CheckInStatusNotification = initialSmsImmediateNotification,
        val smsRecurrentNotification: CheckInStatusNotification = initialSmsRecurrentNotification,
        val emailImmediateNotification: CheckInStatusNotification = initialEmailImmediateNotification,
        val emailRecurrentNotification: CheckInStatusNotification = initialEmailRecurrentNotification,
        val userSmsImmediateNotification: CheckInStatusNotification = initialUserSmsImmediateNotification,
        val userEmailImmediateNotification: CheckInStatusNotification = initialUserEmailImmediateNotification,
        val isNotificationInEditMode: Boolean = false,
        val editingBlock: StatusNotificationType? = null
    )

}
