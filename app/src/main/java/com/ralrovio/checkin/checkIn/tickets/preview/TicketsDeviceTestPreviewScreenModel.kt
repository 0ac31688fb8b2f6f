/*
 * Backs a preview screen for one check-in ticket, holding its store, check-in, QR image, chosen
 * device test, rating, brands and colors in a single immutable State. Creation starts two
 * coroutines: one shows or hides the check-in form and builds the QR code, the other picks a
 * starting test, loads it through onSelectTest and fetches brands. User actions then update State
 * or emit one-off Events on a shared flow for the screen to act on. A rating is edited in State
 * through onChangeRating and written to the repository only by onSaveRating.
 */
package com.ralrovio.checkin.checkIn.tickets.preview

import androidx.compose.ui.graphics.ImageBitmap
import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.device.DeviceBrand
import com.adcentral.client.model.device.DeviceModelColor
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.client.model.device.DeviceTestRating
import com.adcentral.client.model.device.DeviceTestTypes
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.generateQRCode
import com.ralrovio.checkin.device.test.toIOSDataRepository
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.device.DeviceDataRepository
import com.ralrovio.checkin.repository.device.DeviceRepository
import com.ralrovio.coroutines.launchDefault
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.update

class TicketsDeviceTestPreviewScreenModel(
    store: Store,
    ticket: CheckInTicket,
    checkIn: CheckIn,
    private val checkinsRepository: CheckInRepository,
    private val deviceRepository: DeviceRepository,
    private val deviceDataRepository: DeviceDataRepository,
    initialTest: DeviceTest? = null,
    initialCheckinForm: Boolean,
) : StateScreenModel<TicketsDeviceTestPreviewScreenModel.State>(
    State(
        store = store,
        ticket = ticket,
        checkIn = checkIn,
    )
) {
    /**
     * Has no replay, so an event emitted while nothing collects is dropped rather than kept for a
     * later collector.
     */
    private val eventsMutableFlow = MutableSharedFlow<Events>()
    val eventsFlow = eventsMutableFlow.asSharedFlow()

    init {
        screenModelScope.launchDefault {
            mutableState.update {
                it.copy(showCheckinForm = initialCheckinForm)
            }
            generateQRCode(ticket.uuid)?.let { qr ->
                mutableState.update { it.copy(qrCode = qr) }
            }
        }
        screenModelScope.launchDefault {
            // With no initial test, it looks up the check-in's last test id (0 when the check-in
            // has none), then fetches again by the id that lookup returns.
            val deviceTest = if (initialTest != null) {
                deviceRepository.getDeviceTest(testId = initialTest.id)
            } else {
                deviceRepository.getDeviceTest(checkIn.tests.lastOrNull()?.id ?: 0)
                    ?.let { lastTest ->
                        deviceRepository.getDeviceTest(lastTest.id)
                    }
            }
            deviceTest?.let {
                // onSelectTest starts its own coroutine and waits 500 ms, so the rate set just
                // below shows first and is replaced when that load finishes.
                onSelectTest(deviceTest)
                mutableState.update {
                    // Only Android and iOS tests carry a rate; any other test type leaves rate
                    // null here.
                    it.copy(rate = ((deviceTest as? DeviceTest.Android)?.rate ?: (deviceTest as? DeviceTest.IOS)?.rate)?.copy(isGood = true))
                }
            }
            checkinsRepository.getBrandsByDeviceType(checkIn.deviceType).let { brands ->
                mutableState.update {
                    it.copy(brands = brands)
                }
            }
        }
    }

    sealed class Events {
        data class OnBack(val ticket: CheckInTicket) : Events()
        data class Notification(
            val title: String,
            val message: String,
            val type: NotificationType = NotificationType.SUCCESS,
        ) : Events()

        data class OnDeviceConnection(
            val ticket: CheckInTicket,
            val checkIn: CheckIn,
            val testType: DeviceTestTypes,
            val deviceType: DeviceTypes,
        ) : Events()
    }

    /**
     * loading starts true and turns false only after onSelectTest finds a test, so it stays true
     * when no test is found.
     */
    data class State(
        val store: Store,
        val ticket: CheckInTicket,
        val checkIn: CheckIn,
        val qrCode: ImageBitmap? = null,
        val selectedTest: DeviceTest? = null,
        val brands: List<DeviceBrand> = emptyList(),
        val colors: List<DeviceModelColor> = emptyList(),
        val loading: Boolean = true,
        val showCheckinForm: Boolean = false,
        val rate: DeviceTestRating? = null,
        val partsVerificationAvailableKeys: Int = 0,
    )

    fun onCopyId() {
        screenModelScope.launchDefault {
            eventsMutableFlow.emit(
                Events.Notification(
                    title = MR.strings.copy_successful.localized(),
                    message = MR.strings.id_copied.localized(),
                    type = NotificationType.SUCCESS,
                )
            )
        }
    }

    fun onSelectTest(test: DeviceTest) {
        screenModelScope.launchDefault {
            mutableState.update { it.copy(loading = true) }
            // The spinner stays visible for at least this half second before the repository is
            // read again.
            delay(500)
            val localDeviceTest = deviceRepository.getDeviceTest(test.id)
            when (localDeviceTest) {
                is DeviceTest.Android -> {
                    mutableState.update {
                        it.copy(
                            selectedTest = localDeviceTest,
                            loading = false,
                            rate = localDeviceTest.rate?.copy(isGood = true),
                        )
                    }
                }

                is DeviceTest.IOS -> {
                    // Converts the test's parts verification and capabilities data, then stores
                    // the count that comes back with the selected test in one update.
                    deviceDataRepository.partsVerificationAvailableKeys(
                        devicePartsVerificationInfo = localDeviceTest.devicePartsVerificationInfo.toIOSDataRepository(),
                        capabilitiesInfo = localDeviceTest.deviceCapabilitiesInfo.toIOSDataRepository(),
                    ).let { availableKeys ->
                        mutableState.update {
                            it.copy(
                                selectedTest = localDeviceTest,
                                loading = false,
                                rate = localDeviceTest.rate?.copy(isGood = true),
                                partsVerificationAvailableKeys = availableKeys,
                            )
                        }
                    }
                }

                is DeviceTest.Manual -> {
                    (checkinsRepository.getDeviceModelByName(localDeviceTest.deviceModel ?: ""))?.let { model ->
                        checkinsRepository.getDeviceModelColorsByModel(model.id).let { colors ->
                            mutableState.update { it.copy(colors = colors) }
                        }
                    }
                    // Manual tests do not change rate, so the last test's rating stays in State.
                    mutableState.update { it.copy(selectedTest = localDeviceTest, loading = false) }
                }

                // An unknown test id ends the load without clearing loading.
                null -> return@launchDefault
            }
        }
    }

    /**
     * Asks the screen to connect a device for a new test, using a test type taken from the
     * check-in's most recent test.
     */
    fun onAddNewTest() {
        screenModelScope.launchDefault {
            val state = state.value
            // With no tests yet, the check-in keeps its own test type.
            eventsMutableFlow.emit(
                Events.OnDeviceConnection(
                    ticket = state.ticket,
                    checkIn = state.checkIn.copy(
                        testType = when (val test = state.checkIn.tests.lastOrNull()) {
                            is DeviceTest.Android -> test.testType
                            is DeviceTest.IOS -> test.testType
                            is DeviceTest.Manual -> if (test.deviceBrand?.lowercase() == "apple") {
                                DeviceTestTypes.IOS
                            } else {
                                DeviceTestTypes.ANDROID
                            }
                            null -> state.checkIn.testType
                        }
                    ),
                    testType = when (val test = state.checkIn.tests.lastOrNull()) {
                        is DeviceTest.Android -> test.testType
                        is DeviceTest.IOS -> test.testType
                        is DeviceTest.Manual -> if (test.deviceBrand?.lowercase() == "apple") {
                            DeviceTestTypes.IOS
                        } else {
                            DeviceTestTypes.ANDROID
                        }
                        null -> state.checkIn.testType
                    },
                    deviceType = state.checkIn.deviceType,
                )
            )
        }
    }

    /**
     * Returning to the tabs hides the check-in form that may have been shown at creation.
     */
    fun handleTab() {
        mutableState.update { it.copy(showCheckinForm = false) }
    }

    /**
     * Changes only the State. Nothing is stored until onSaveRating runs.
     */
    fun onChangeRating(rate: DeviceTestRating) {
        mutableState.update { it.copy(rate = rate) }
    }

    fun onSaveRating() {
        // The snapshot is taken before the coroutine starts, so the values saved are the ones
        // present at the call.
        val state = state.value
        screenModelScope.launchDefault {
            if (state.selectedTest == null || state.rate == null) {
                return@launchDefault
            }
            // A null isGood is sent as true and null comments as an empty string. For example,
            // rate(isGood=null, comments=null) is saved as good with empty comments.
            checkinsRepository.createOrUpdateDeviceTestRating(
                testId = state.selectedTest.id,
                storeId = state.selectedTest.storeId,
                isGood = state.rate.isGood ?: true,
                comments = state.rate.comments ?: "",
            )
            // Puts back the snapshot rating with isGood set to true, which replaces any rating
            // change made while the save was running.
            mutableState.update { it.copy(rate = state.rate.copy(isGood = true)) }
        }
    }
}
