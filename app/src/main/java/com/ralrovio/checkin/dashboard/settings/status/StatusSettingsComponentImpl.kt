/*
 * Backs a settings screen for a store's check-in statuses. It loads the store's statuses from
 * checkInRepository, keeps one of them selected, and loads that status's six notification
 * configurations into a single State held in a Decompose MutableValue. The UI reads that State
 * through model.state and calls the model's methods. Simple flag changes are copied into data at
 * once, while server-bound actions run inside resumePauseLaunch and hand off to member or action
 * functions. Navigation and errors leave the component through output as Output values. Every
 * change is an assignment to data, so each step publishes a whole new State, and store must be in
 * State before any call that reads data.store.
 */
package com.ralrovio.checkin.dashboard.settings.status

import com.ralrovio.checkin.dashboard.settings.status.StatusSettingsComponent.Output
import com.ralrovio.checkin.diagnostic.verifiedId
import androidx.compose.ui.graphics.Color
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.model.StatusColors
import com.ralrovio.checkin.server.model.device.CheckInStatus
import com.ralrovio.checkin.server.model.device.CheckInStatusNotification
import com.ralrovio.checkin.server.model.device.CheckInStatusNotificationsResult
import com.ralrovio.checkin.server.model.device.CheckInStatusResult
import com.ralrovio.checkin.server.model.device.CheckInStatusesResult
import com.ralrovio.checkin.server.model.device.DeviceStatusMode
import com.ralrovio.checkin.server.model.organization.StatusNotificationType
import kotlinx.coroutines.coroutineScope

/**
 * user, store and organization seed the State once in init. statusId picks the status that is
 * selected first, and checkInId is only carried back out in Output.Back. Dependencies and
 * ComponentContext are delegated, so their members can be called here without a receiver.
 */
internal class StatusSettingsComponentImpl(
    user: User,
    store: Store,
    organization: Organization,
    statusId: Int,
    checkInId: String? = null,
    context: ComponentContext,
    dependencies: StatusSettingsComponent.Dependencies,
) : StatusSettingsComponent, StatusSettingsComponent.Dependencies by dependencies, ComponentContext by context {

    /**
     * Holds the screen's whole State. The model exposes this same instance as a read-only Value,
     * so subscribers see each new State as it is assigned.
     */
    private val state = MutableValue(StatusSettingsComponent.State())
    /**
     * Reads and writes go straight to state.value. Callers update it as data = data.copy(...), so
     * each assignment replaces the whole State with one complete, immutable snapshot.
     */
    internal var data: StatusSettingsComponent.State
        get() = state.value
        set(value) {
            state.value = value
        }

    init {
        // This must run before getStatuses, because setSelectedStatus later reads data.store to
        // refetch the status list.
        data = data.copy(user = user, store = store, organization = organization)
        getStatuses(storeId = store.verifiedId(), statusId = statusId)
    }

    /**
     * Navigation callbacks build an Output from the current State. Callbacks that touch the server
     * are wrapped in resumePauseLaunch instead of running inline.
     */
    override val model = object : StatusSettingsComponent.Model {
        override val state: Value<StatusSettingsComponent.State> = this@StatusSettingsComponentImpl.state

        override fun onBack() {
            // checkInId is the constructor argument, which is null unless the caller passed one.
            output(Output.Back(checkInId = checkInId))
        }

        override fun onLogOut() {
            output(Output.LogOut)
        }

        override fun onChangeStore() {
            output(Output.ChangeStore)
        }

        override fun onAccountInfo() {
            // store and user come from State, which init filled from the constructor arguments.
            output(Output.AccountInfo(store = data.store, user = data.user))
        }

        override fun onStatusAutomation() {
            output(
                Output.StatusAutomation(
                    store = data.store,
                    user = data.user,
                    organization = data.organization
                )
            )
        }

        override fun onPrintingSettings() {
            output(
                Output.PrintingSettings(
                    store = data.store,
                    user = data.user,
                    organization = data.organization
                )
            )
        }

        override fun updateContentStatus(id: Int, item: CheckInStatus) {
            val statuses = data.statuses.map { status ->
                if (status.id == id)
                    // Only storeId, name and color are taken from the edited item; every other
                    // CheckInStatus field of the matching entry keeps its current value.
                    status.copy(storeId = item.storeId, name = item.name, color = item.color)
                else status
            }
            data = data.copy(statuses = statuses)
        }

        override fun onCreateStatus() {
            resumePauseLaunch { this@StatusSettingsComponentImpl.onCreateStatus() }
        }

        override fun onUpdateStatus(status: CheckInStatus) {
            resumePauseLaunch{ this@StatusSettingsComponentImpl.onUpdateStatusAction(status = status) }
        }

        override fun onDeleteStatus(id: Int) {
            resumePauseLaunch {
                this@StatusSettingsComponentImpl.onDeleteStatus(id = id)
            }
        }

        // An id missing from the list still becomes selectedStatusId, but a default
        // CheckInStatus() is loaded instead. Edit mode is cleared so that a notification editor
        // left open does not carry over to the newly selected status.
        override fun setStatus(id: Int) {
            val currentStatus = data.statuses.find { it.id == id }
            data = data.copy(selectedStatusId = id, isNotificationInEditMode = false)
            setSelectedStatus(status = currentStatus ?: CheckInStatus())
        }

        override fun setColorOptions(value: Boolean) {
            data = data.copy(showColorPalette = value)
        }

        // Named arguments keep the two ids matched, even though this callback and the member
        // function list them in opposite order.
        override fun onReplaceCheckInStatus(newStatusId: Int, oldStatusId: Int) {
            resumePauseLaunch {
                this@StatusSettingsComponentImpl.onReplaceCheckInStatus(oldStatusId = oldStatusId, newStatusId = newStatusId)
            }
        }

        // Suspends the caller until allowDeleteStatus returns. coroutineScope runs that call in a
        // child scope of the caller's coroutine.
        override suspend fun allowDelete(statusId: Int): Boolean {
            return coroutineScope {
                allowDeleteStatus(statusId = statusId)
            }
        }

        // The customer and operation tabs are mutually exclusive here. Only an ARCHIVE status in
        // setSelectedStatus turns both of them off.
        override fun setCustomerTab() {
            data = data.copy(isCustomerTabActive = true, isOperationTabActive = false )
        }

        override fun setOperationTab() {
            data = data.copy(isCustomerTabActive = false, isOperationTabActive = true )
        }

        // Each notification setter passes the edited notification to its matching action inside
        // resumePauseLaunch. The model only forwards the object and does not change State itself.
        override fun setSMSImmediateNotification(smsImmediateNotification: CheckInStatusNotification) {
            resumePauseLaunch{
                setSMSImmediateNotificationAction(smsImmediateNotification = smsImmediateNotification)
            }
        }

        override fun setEmailImmediateNotification(emailImmediateNotification: CheckInStatusNotification) {
            resumePauseLaunch {
                setEmailImmediateNotificationAction(emailImmediateNotification = emailImmediateNotification)
            }
        }

        override fun setEmailRecurrentNotification(emailRecurrentNotification: CheckInStatusNotification) {
            resumePauseLaunch {
                setEmailRecurrentNotificationAction(emailRecurrentNotification = emailRecurrentNotification)
            }
        }

        override fun setUpdateStatus(status: CheckInStatus) {
            resumePauseLaunch {
                setUpdateStatusAction(status = status)
            }
        }

        override fun setUserSmsImmediateNotification(userSmsImmediateNotification: CheckInStatusNotification) {
            resumePauseLaunch {
                this@StatusSettingsComponentImpl.setUserSmsImmediateNotification(userSmsImmediateNotification = userSmsImmediateNotification)
            }
        }

        override fun setUserEmailImmediateNotification(userEmailImmediateNotification: CheckInStatusNotification) {
            resumePauseLaunch {
                this@StatusSettingsComponentImpl.setUserEmailImmediateNotification(userEmailImmediateNotification = userEmailImmediateNotification)
            }
        }

        // editingBlock records which StatusNotificationType block is open for editing. Passing
        // false with null closes editing without naming a block.
        override fun setNotificationEditMode(
            value: Boolean,
            editingBlock: StatusNotificationType?
        ) {
            data = data.copy(isNotificationInEditMode = value, editingBlock = editingBlock)
        }

        override fun checkInStatusPreview() {
            resumePauseLaunch {
                this@StatusSettingsComponentImpl.checkInStatusPreview()
            }
        }

        override fun onGoToAccountDetails(selectAccountInfo: Boolean) {
            output(Output.GoToAccountDetails(selectAccountInfo = selectAccountInfo))
        }

        override fun onTerminalSettings() {
            output(
                Output.TerminalSettings(
                    store = data.store,
                    user = data.user,
                    organization = data.organization
                )
            )
        }

        override fun setSMSRecurrentNotification(smsRecurrentNotification: CheckInStatusNotification) {
            resumePauseLaunch {
                setSMSRecurrentNotificationAction(smsRecurrentNotification = smsRecurrentNotification)
            }

        }

    }

    /**
     * The fetched list replaces data.statuses even when it is empty. If the list has entries, a
     * positive statusId that matches one of them is selected; otherwise the first entry is. For
     * ids [3, 7]: statusId 7 selects 7, while statusId 9 or 0 selects 3. An empty list leaves the
     * selection unchanged. A failure emits Output.Error, with an empty message when the error
     * carries none.
     */
    internal fun getStatuses(storeId: Int, statusId: Int) {
        resumePauseLaunch {
            when (val statuses = checkInRepository.getCheckInStatuses(storeId = storeId)) {
                is CheckInStatusesResult.Success -> {
                    data = data.copy(statuses = statuses.checkInStatuses)
                    if (statuses.checkInStatuses.isNotEmpty()) {
                        if (statusId > 0) {
                            val status = statuses.checkInStatuses.firstOrNull { it.id == statusId }
                            data = data.copy(selectedStatusId = status?.id ?: statuses.checkInStatuses[0].id)
                            setSelectedStatus(status = status ?: statuses.checkInStatuses[0])
                        } else {
                            data = data.copy(selectedStatusId = statuses.checkInStatuses[0].id)
                            setSelectedStatus(status = statuses.checkInStatuses[0])
                        }
                    }
                }
                is CheckInStatusesResult.Error -> output(Output.Error(title = MR.strings.unexpected_error.localized(), message = statuses.data?.message ?: ""))
            }
        }
    }

    private fun processMessage(text: String, status: CheckInStatus): String {
        return text.replace("@status", status.name)
    }

    /**
     * Works in three stages. First it records the status and sets the tabs from its mode. Then it
     * loads the status's notifications and fills each of the six slots. Last, it refetches the
     * store's status list. If the notification fetch fails, Output.Error is emitted and the block
     * returns early. In that case selectedStatus and the tab flags are already updated, while the
     * notification slots and the list keep their previous values.
     */
    internal fun setSelectedStatus(status: CheckInStatus) {
        resumePauseLaunch {
            data = data.copy(selectedStatus = status)
            // ARCHIVE shows neither tab, DEFAULT shows the customer tab and MANAGER shows the
            // operation tab.
            when (status.mode) {
                DeviceStatusMode.ARCHIVE -> {
                    data = data.copy(isCustomerTabActive = false, isOperationTabActive = false )
                }
                DeviceStatusMode.DEFAULT -> {
                    data = data.copy(isCustomerTabActive = true, isOperationTabActive = false )
                }
                DeviceStatusMode.MANAGER -> {
                    data = data.copy(isCustomerTabActive = false, isOperationTabActive = true )
                }
            }

            val statusNotifications = when(val res = checkInRepository.findStatusNotifications(statusId = status.id)){
                is CheckInStatusNotificationsResult.Error -> {
                    output(Output.Error(title = MR.strings.unexpected_error.localized(), message = res.data?.message ?: ""))
                    return@resumePauseLaunch
                }
                is CheckInStatusNotificationsResult.Success -> {
                    res.notifications
                }
            }

            // Notifications missing on the server fall back to the initial templates for this status
            val smsImmediateNotification = statusNotifications.find {
                // Each slot takes the first server notification of its type. If there is none, the
                // fallback template is copied with this status's id and with @status replaced by
                // the status name.
                it.notificationType == StatusNotificationType.CUSTOMER_SMS_IMMEDIATE
            }
            if(smsImmediateNotification != null) {
                data = data.copy(
                    smsImmediateNotification = smsImmediateNotification
                )
            } else {
                data = data.copy(
                    smsImmediateNotification = initialSmsImmediateNotification
                        .copy(
                            statusId = status.id,
                            text = processMessage(initialSmsImmediateNotification.text, status)
                        )
                )
            }

            val smsRecurrentNotification = statusNotifications.find {
                it.notificationType == StatusNotificationType.CUSTOMER_SMS_RECURRENT
            }

            if(smsRecurrentNotification != null) {
                data = data.copy(
                    smsRecurrentNotification = smsRecurrentNotification
                )
            } else {
                data = data.copy(
                    smsRecurrentNotification = initialSmsRecurrentNotification
                        .copy(
                            statusId = status.id,
                            text = processMessage(initialSmsRecurrentNotification. text, status)
                        )
                )
            }

            val emailImmediateNotification = statusNotifications.find {
                it.notificationType == StatusNotificationType.CUSTOMER_EMAIL_IMMEDIATE
            }

            // The email fallbacks run subject, preview and text through processMessage, since any
            // of the three may contain the placeholder.
            if(emailImmediateNotification != null) {
                data = data.copy(
                    emailImmediateNotification = emailImmediateNotification
                )
            } else {
                data = data.copy(
                    emailImmediateNotification = initialEmailImmediateNotification
                        .copy(
                            statusId = status.id,
                            subject = processMessage(initialEmailImmediateNotification. subject, status),
                            preview = processMessage(initialEmailImmediateNotification. preview, status),
                            text = processMessage(initialEmailImmediateNotification. text, status)
                        )
                )
            }

            val emailRecurrentNotification = statusNotifications.find {
                it.notificationType == StatusNotificationType.CUSTOMER_EMAIL_RECURRENT
            }

            if(emailRecurrentNotification != null) {
                data = data.copy(
                    emailRecurrentNotification = emailRecurrentNotification
                )
            } else {
                data = data.copy(
                    emailRecurrentNotification = initialEmailRecurrentNotification
                        .copy(
                            statusId = status.id,
                            subject = processMessage(initialEmailRecurrentNotification. subject, status),
                            preview = processMessage(initialEmailRecurrentNotification. preview, status),
                            text = processMessage(initialEmailRecurrentNotification. text, status)
                        )
                )
            }

            // The manager slots use the MANAGER_ notification types. They are stored in State, but
            // checkStatus does not count them.
            val userSmsImmediateNotification = statusNotifications.find {
                it.notificationType == StatusNotificationType.MANAGER_SMS_IMMEDIATE
            }

            if(userSmsImmediateNotification != null) {
                data = data.copy(
                    userSmsImmediateNotification = userSmsImmediateNotification
                )
            } else {
                data = data.copy(
                    userSmsImmediateNotification = initialUserSmsImmediateNotification
                        .copy(
                            statusId = status.id,
                            text = processMessage(initialUserSmsImmediateNotification. text, status)
                        )
                )
            }

            val userEmailImmediateNotification = statusNotifications.find {
                it.notificationType == StatusNotificationType.MANAGER_EMAIL_IMMEDIATE
            }

            if(userEmailImmediateNotification != null) {
                data = data.copy(
                    userEmailImmediateNotification = userEmailImmediateNotification
                )
            } else {
                // Unlike the other five fallbacks, this template keeps its text unchanged; only
                // statusId is set.
                data = data.copy(
                    userEmailImmediateNotification = initialUserEmailImmediateNotification
                        .copy(statusId = status.id)
                )
            }

            // Reloads the list after the notifications, so it reflects the server's current data.
            // A failure here is silently ignored and the existing list stays in place.
            when (val statuses = checkInRepository.getCheckInStatuses(storeId = data.store.verifiedId())) {
                is CheckInStatusesResult.Success -> {
                    data = data.copy(statuses = statuses.checkInStatuses)
                }
                is CheckInStatusesResult.Error -> {}
            }
        }
    }

    // Picks a random color that no existing status uses yet
    internal fun chooseStatusColor(): Int {
        // Each StatusColors value is compared with every status color converted through
        // Color(Int). If every palette entry is already in use, the list stays empty and random()
        // throws NoSuchElementException.
        val availableColors = mutableListOf<Color>()
        StatusColors.entries.forEach { color ->
            if (data.statuses.firstOrNull { color.value == Color(it.color) } == null) {
                availableColors.add(color.value)
            }
        }
        // The result is the hashCode() of the chosen Color, not the Color itself.
        return availableColors.random().hashCode()
    }

    /**
     * Suspends until saveStatusNotificationBlock finishes and returns its result, which may be
     * null.
     */
    suspend fun saveStatusNotification(statusNotification: CheckInStatusNotification): CheckInStatusNotification? {
        return coroutineScope {
            saveStatusNotificationBlock(statusNotification = statusNotification)
        }
    }

    suspend fun updateStatus(status: CheckInStatus): CheckInStatus? {
        return coroutineScope {
            // On success, returns the server's copy of the status. On error, emits Output.Error
            // and yields null, so a null result has already been reported to the user.
            when (val res = checkInRepository.updateCheckInStatusSettings(status)) {
                is CheckInStatusResult.Success -> {
                    res.checkInStatus
                }
                is CheckInStatusResult.Error -> {
                    output(Output.Error(title = MR.strings.unexpected_error.localized(), message = res.data?.message ?: ""))
                    null
                }
            }
        }
    }

    /**
     * hasEnabledNotifications is recomputed from the four customer notification slots only. For
     * example, with just emailRecurrentNotification enabled, isActive is true; with only the
     * manager slots enabled, it is false.
     */
    fun checkStatus() {
        val isActive =
            data.smsImmediateNotification.enabled
            || data.smsRecurrentNotification.enabled
            || data.emailImmediateNotification.enabled
            || data.emailRecurrentNotification.enabled
        // The flag is written to selectedStatus first, so the list update below copies from the
        // status that already carries it.
        val status = data.selectedStatus.copy(hasEnabledNotifications = isActive)
        data = data.copy(
            selectedStatus = status
        )
        // For the entry whose id matches, the listed fields come from the list entry and
        // hasEnabledNotifications comes from isActive. Any other CheckInStatus field is taken from
        // selectedStatus. Entries that do not match are kept unchanged, and a selected id missing
        // from the list leaves the list as it was.
        val statuses = data.statuses.map {
            if(status.id == it.id) {
                status.copy(
                    id = it.id,
                    storeId = it.storeId,
                    name = it.name,
                    color = it.color,
                    enableChangeStatus = it.enableChangeStatus,
                    triggeredStatusId = it.triggeredStatusId,
                    scheduleType = it.scheduleType,
                    scheduleTime = it.scheduleTime,
                    hasEnabledNotifications = isActive
                )
            } else {
                it
            }
        }
        data = data.copy(statuses = statuses)
    }
}
