/*
 * Runs a settings screen for payment terminal readers. It keeps an observable State built from the
 * user, store and organization, exposes it through a Model, and turns navigation taps into Output
 * events. Each reader operation (load, save, rename or set default, delete) runs in
 * resumePauseLaunch, calls checkInRepository, and writes back copies of State with busy flags
 * around the call. The list is fetched when the component is built and again after a save, while
 * edits and deletions patch the in-memory list through updateTerminalReaders.
 */
package com.ralrovio.checkin.dashboard.settings.terminal

import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.adcentral.client.model.payment.PaymentTerminalReaderDB
import com.adcentral.localization.two.AR
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.repository.checkIn.CheckInRepository

/**
 * Through delegation, the body can call members of the component context and of Dependencies, such
 * as checkInRepository and output, without a qualifier.
 */
class TerminalSettingsComponentImpl(
    user: User,
    store: Store,
    organization: Organization,
    context: ComponentContext,
    dependencies: TerminalSettingsComponent.Dependencies
) : TerminalSettingsComponent, ComponentContext by context, TerminalSettingsComponent.Dependencies by dependencies {

    private val state = MutableValue(TerminalSettingsComponent.State(user, store, organization))
    /**
     * Each assignment replaces state.value with a whole new State, which notifies observers. Each
     * copy is taken from the value current at that moment, so a copy made after a suspending call
     * includes any changes other coroutines made in the meantime.
     */
    private var data: TerminalSettingsComponent.State
        get() = state.value
        set(value) {
            state.value = value
        }

    init {
        // With the default argument, the first reader of the sorted list becomes selected, which
        // is the default reader if there is one.
        getAllTerminalReaders()
    }

    override val model = object: TerminalSettingsComponent.Model {

        override val state: Value<TerminalSettingsComponent.State> = this@TerminalSettingsComponentImpl.state

        override fun onBack() {
            output(TerminalSettingsComponent.Output.Back)
        }

        override fun onLogOut() {
            output(TerminalSettingsComponent.Output.LogOut)
        }

        override fun onChangeStore() {
            output(TerminalSettingsComponent.Output.ChangeStore)
        }

        override fun onAccountInfo() {
            output(TerminalSettingsComponent.Output.AccountInfo(data.store, data.user))
        }

        override fun onStatusAutomation() {
            output(TerminalSettingsComponent.Output.StatusAutomation(data.store, data.user, data.organization))
        }

        override fun onPrintingSettings() {
            output(TerminalSettingsComponent.Output.PrintingSettings(data.store, data.user, data.organization))
        }

        override fun onSaveTerminal(name: String, pairingCode: String) {

            resumePauseLaunch {

                // Any earlier error is cleared before the request starts, so a retry starts
                // without the error showing.
                data = data.copy(savingTerminal = true, showTerminalError = false)

                val terminalResponse = checkInRepository.saveTerminalReader(
                    storeId = data.store.id,
                    organizationId = data.organization.id,
                    name = name,
                    pairingCode = pairingCode
                )

                // A null response is taken to mean the save failed. The popups stay as they are,
                // with showTerminalError set.
                if (terminalResponse == null) {
                    data = data.copy(savingTerminal = false, showTerminalError = true)
                } else {

                    // The new reader becomes the default when it is the first one or shares a known serial number
                    if (data.terminalReaders.isEmpty()) {
                        checkInRepository.updateDefaultTerminalReader(
                            readerId = terminalResponse.id,
                            isDefault = true,
                            organizationId = data.organization.id,
                            storeId = data.store.id
                        )
                    } else if (data.terminalReaders.any { it.stripeData?.serialNumber.let {
                            // A reader whose serial is null or blank never matches. So if both the
                            // existing and new readers have a blank serial, the new reader is not
                            // made the default.
                            if (it.isNullOrBlank()) {
                                false
                            } else {
                                terminalResponse.stripeData?.serialNumber == it
                            }
                        } }) {
                        checkInRepository.updateDefaultTerminalReader(
                            readerId = terminalResponse.id,
                            isDefault = true,
                            organizationId = data.organization.id,
                            storeId = data.store.id
                        )
                    }

                    // The selection is cleared, then the refetch selects the first reader of the
                    // refreshed list. getAllTerminalReaders launches its own coroutine, so
                    // resetPopups and the Success output run without waiting for the reload.
                    data = data.copy(terminalReaderSelected = null)
                    getAllTerminalReaders()
                    resetPopups()

                    output(TerminalSettingsComponent.Output.Success(
                        title = AR.strings.terminal_successfully_added.localized(),
                        message = AR.strings.start_making_payments.localized()
                    ))
                }
            }
        }

        // The reader list and terminalReaderSelected are left unchanged; only popup and busy flags
        // are reset.
        override fun resetPopups() {
            data = data.copy(
                terminalReaderToRemove = null,
                savingTerminal = false,
                showTerminalError = false,
                newTerminalPopup = false,
                deleteTerminalPopup = false,
                deleting = false,
                updating = false
            )
        }

        override fun handleNewTerminalPopup(value: Boolean) {
            data = data.copy(newTerminalPopup = value)
        }

        override fun handleDeleteTerminalPopup(value: Boolean) {
            data = data.copy(deleteTerminalPopup = value)
        }

        override fun deleteTerminal() {

            // Does nothing unless handleReaderToDelete has marked a reader first.
            if (data.terminalReaderToRemove != null) {

                resumePauseLaunch {

                    data = data.copy(deleting = true)

                    val response = checkInRepository.deleteTerminalReader(data.terminalReaderToRemove!!.id)

                    // If the response is false, the list stays unchanged, but resetPopups still
                    // closes the popup without showing an error.
                    data = data.copy(deleting = false)

                    if (response) {
                        // terminalReaderToRemove is read again after the suspending call; it is
                        // still set here because resetPopups clears it only afterwards.
                        updateTerminalReaders(data.terminalReaderToRemove!!, remove = true)
                    }

                    resetPopups()
                }
            }
        }

        override fun selectTeminalReader(reader: PaymentTerminalReaderDB?) {
            data = data.copy(terminalReaderSelected = reader)
        }

        // Marks the target and opens the confirmation popup in a single update, so deleteTerminal
        // has a reader to act on.
        override fun handleReaderToDelete(reader: PaymentTerminalReaderDB?) {
            data = data.copy(
                deleteTerminalPopup = true,
                terminalReaderToRemove = reader,
            )
        }

        override fun updateTerminal(name: String, isDefault: Boolean) {

            if (data.terminalReaderSelected != null) {

                resumePauseLaunch {

                    data = data.copy(updating = true)

                    val response = checkInRepository.updateTerminalReader(
                        readerId = data.terminalReaderSelected!!.id,
                        name = name
                    )

                    // The default flag is only sent when it changed. Its result is not checked:
                    // the local patch below depends only on the rename response.
                    if (data.terminalReaderSelected!!.defaultReader != isDefault) {
                        checkInRepository.updateDefaultTerminalReader(
                            readerId = data.terminalReaderSelected!!.id,
                            isDefault = isDefault,
                            organizationId = data.organization.id,
                            storeId = data.store.id
                        )
                    }

                    data = data.copy(updating = false)

                    if (response) {
                        // If isDefault is true, updateTerminalReaders also clears the default flag
                        // on every other reader in the list.
                        updateTerminalReaders(data.terminalReaderSelected!!.copy(name = name, defaultReader = isDefault), remove = false)
                    }
                }
            }
        }

        override fun onTerminalSettings() {
            output(TerminalSettingsComponent.Output.TerminalSettings(data.store, data.user, data.organization))
        }
    }

    /**
     * When updateTerminalSelected is false, the current selection is kept instead of moving to the
     * first reader.
     */
    private fun getAllTerminalReaders(updateTerminalSelected: Boolean = true) {

        resumePauseLaunch {

            data = data.copy(loadingTerminals = true)

            // Booleans compare false before true, so sorting descending puts default readers
            // first. The sort is stable, so the repository order is kept otherwise.
            val terminalReaders = checkInRepository.getTerminalReaders(data.store.id).sortedByDescending {
                it.defaultReader
            }

            data = data.copy(
                loadingTerminals = false,
                terminalReaders = terminalReaders,
                terminalReaderSelected = if (updateTerminalSelected) terminalReaders.firstOrNull() else data.terminalReaderSelected
            )
        }
    }

    fun updateTerminalReaders(reader: PaymentTerminalReaderDB, remove: Boolean) {

        // Example: list [A(default), B] and reader B with defaultReader true, remove false, gives
        // [A(default false), B]. With remove true, the matching id is dropped. If the removed
        // reader was the default, every remaining reader ends up non-default.
        val terminalReadersUpdated = data.terminalReaders.mapNotNull { item ->
            if (reader.id == item.id) {
                if (remove) {
                    null
                } else {
                    reader
                }
            } else {
                if (reader.defaultReader) {
                    item.copy(
                        defaultReader = false
                    )
                } else {
                    item
                }
            }
        }

        // After a removal, the selection falls to the first remaining reader, or null when the
        // list is empty. After an edit, the edited reader stays selected.
        data = data.copy(
            terminalReaders = terminalReadersUpdated,
            terminalReaderSelected = if (remove) terminalReadersUpdated.firstOrNull() else reader
        )
    }
}
