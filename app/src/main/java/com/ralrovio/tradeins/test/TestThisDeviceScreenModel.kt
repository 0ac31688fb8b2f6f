/*
 * Tests the traded-in phone and records the result on the trade-in. For IOS or ANDROID, it waits
 * for a phone to appear in that tester's list of connected devices, has the matching repository
 * run the test, and turns the diagnostics and account locks into findings. MANUAL keeps a
 * checklist in state instead. onSave builds the matching DeviceTest, creates it, links it to the
 * trade-in and marks it checked. It then records the phone's details and copies the brand, model,
 * IMEI, issues and carrier into the shared draft for the offer step. The testing and saving flags
 * decide whether the screen's Continue button is enabled.
 */
package com.ralrovio.tradeins.test

import com.adcentral.client.model.core.Store
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.client.model.device.DeviceTestTypes
import com.adcentral.client.model.device.DeviceTypes
import com.ralrovio.androiddevicetester.AndroidDeviceTester
import com.ralrovio.checkin.repository.android.AndroidDataRepository
import com.ralrovio.checkin.repository.device.DeviceDataRepository
import com.ralrovio.checkin.repository.tradeins.TradeInsRepository
import com.ralrovio.iosdevicetester.DeviceAccountLocksInfo
import com.ralrovio.iosdevicetester.DeviceBasicInfo
import com.ralrovio.iosdevicetester.DeviceInternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.IosDeviceTester
import com.ralrovio.tradeins.TradeInDraft
import com.ralrovio.tradeins.TradeInScreenModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.datetime.Clock

/**
 * Tests the traded-in phone: a connected iPhone or Android phone is read by its tester, a MANUAL
 * test is a checklist. The result is stored as the trade-in's device test and its findings
 * suggest the grade on the offer.
 */
class TestThisDeviceScreenModel(
    private val type: DeviceTestTypes,
    private val deviceType: DeviceTypes,
    private val buybackUuid: String,
    private val store: Store,
    private val draft: MutableStateFlow<TradeInDraft>,
    private val repository: TradeInsRepository,
    private val iosRepository: DeviceDataRepository,
    private val androidRepository: AndroidDataRepository,
) : TradeInScreenModel<TestThisDeviceScreenModel.State>(State()) {

    /**
     * Progress flags, the phone details and findings from the last successful test, and the manual
     * checklist.
     */
    data class State(
        val testing: Boolean = false,
        val basicInfo: DeviceBasicInfo? = null,
        val issues: List<String> = emptyList(),
        /** MANUAL test: the checks and whether each passed. */
        val checks: Map<String, Boolean> = MANUAL_CHECKS.associateWith { true },
        val saving: Boolean = false,
    )

    /**
     * A connected-phone test starts as soon as the model is built.
     */
    init {
        if (type != DeviceTestTypes.MANUAL) runTest()
    }

    /**
     * Any type other than IOS goes through the Android tester. Details and findings are replaced
     * only when the test succeeds.
     */
    fun runTest() {
        update { it.copy(testing = true) }
        launch {
            runCatching {
                if (type == DeviceTestTypes.IOS) {
                    // Uses the UDID of the first connected iPhone, waiting for one if needed.
                    val udid = connected(IosDeviceTester.connectedDevices.map { list -> list.map { it.udid } })
                    val test = iosRepository.runTest(udid)
                    // Pairs the phone's details with the findings drawn from its diagnostics and
                    // locks.
                    test.basicInfo to findings(test.internalDiagnosticTestsInfo, test.accountLocksInfo)
                } else {
                    val udid = connected(AndroidDeviceTester.connectedDevices.map { list -> list.map { it.udid } })
                    val test = androidRepository.runTest(udid)
                    test.basicInfo to findings(test.internalDiagnosticTestsInfo, test.accountLocksInfo)
                }
            }.onSuccess { (info, issues) ->
                update { it.copy(testing = false, basicInfo = info, issues = issues) }
            }.onFailure {
                // On failure, including a timeout while waiting for a phone, the details and
                // findings of an earlier successful test stay.
                update { it.copy(testing = false) }
                notify("The phone could not be tested: ${it.message.orEmpty()}")
            }
        }
    }

    /** The first phone plugged in; waits up to 30 s for one. */
    private suspend fun connected(udids: Flow<List<String>>): String =
        withTimeoutOrNull(30_000) { udids.first { it.isNotEmpty() }.first() } ?: error("no phone is connected")

    /**
     * Failed internal tests are the total minus those that succeeded. A missing success count
     * means all passed. For example, 40 tests with 37 succeeded give "3 internal tests failed",
     * and a missing total gives no line. Each lock adds a line only when its flag is exactly true.
     */
    private fun findings(internal: DeviceInternalDiagnosticsInfo, locks: DeviceAccountLocksInfo): List<String> = listOfNotNull(
        internal.totalTest?.let { total -> (total - (internal.totalSucceededTests ?: total)).takeIf { it > 0 }?.let { "$it internal tests failed" } },
        "MDM profile".takeIf { locks.MDM == true },
        "Passcode set".takeIf { locks.passcode == true },
        "Profile installed".takeIf { locks.profileInstalled == true },
    )

    /**
     * Replaces one check's value and keeps the other checks and their order.
     */
    fun onCheck(name: String, passed: Boolean) = update { it.copy(checks = it.checks + (name to passed)) }

    /** Stores the test on the trade-in; true when saved. */
    suspend fun onSave(): Boolean {
        // The state and the draft are read once, at the start; a change made during the save is
        // not picked up.
        val s = state.value
        val current = draft.value
        // Uses the draft's trade-in, or reads it from the repository when the draft has none. If
        // neither gives one, the save stops with a message.
        val buyBack = current.buyBack ?: repository.getBuyBack(buybackUuid) ?: return false.also { notify("The trade-in could not be read.") }
        // For MANUAL, the issues are the unchecked names; for example, unchecking Battery gives
        // ["Battery"]. Other types use the findings from the last test.
        val issues = if (type == DeviceTestTypes.MANUAL) s.checks.filterValues { !it }.keys.toList() else s.issues
        val info = s.basicInfo
        // The phone's brand is preferred; without phone details, the trade-in's manufacturer is
        // kept.
        val brand = info?.brand() ?: buyBack.deviceManufacturer
        // An empty model name from the phone counts as missing, so the trade-in's model is kept.
        val modelName = info?.modelName?.ifEmpty { null } ?: buyBack.deviceModel
        // Issues are joined with ", ". With none, the test is stored with no issues text.
        val text = issues.joinToString(", ").ifEmpty { null }
        // The test's kind follows the test type. The Manual kind carries no device id.
        val test = when (type) {
            DeviceTestTypes.IOS -> DeviceTest.IOS(storeId = store.id, deviceType = deviceType, deviceId = info?.udid, deviceBrand = brand, deviceModel = modelName, deviceIssues = text)
            DeviceTestTypes.ANDROID -> DeviceTest.Android(storeId = store.id, deviceType = deviceType, deviceId = info?.udid, deviceBrand = brand, deviceModel = modelName, deviceIssues = text)
            DeviceTestTypes.MANUAL -> DeviceTest.Manual(storeId = store.id, deviceType = deviceType, deviceBrand = brand, deviceModel = modelName, deviceIssues = text)
        }
        // The saving flag is set only once the test is built.
        update { it.copy(saving = true) }
        // Each step runs only if the one before it succeeded. A failed creation gives a null id,
        // and a null reply from the linking call means the checked stamp is never sent. Both
        // stamps use the current instant.
        val testId = runCatching { repository.createTradeInTest(store.id, buyBack.id, test) }.getOrNull()
        val saved = testId != null && repository.updateBuyBackTest(buybackUuid, testId, Clock.System.now()) != null &&
            repository.updateBuyBackTestChecked(buybackUuid, Clock.System.now()) != null
        // Device details are recorded only after a successful save and only when a phone was read.
        // This call's result does not affect the outcome.
        if (saved && info != null) {
            repository.updateBuyBackTestMade(
                buybackUuid, info.udid.orEmpty(), brand.orEmpty(), modelName.orEmpty(), deviceType.rawValue,
                info.imei ?: buyBack.imei.orEmpty(), ""
            )
        }
        // Cleared on both outcomes, so the Continue button is enabled again after a failure.
        update { it.copy(saving = false) }
        if (!saved) {
            notify("The test could not be saved.")
            return false
        }
        // Only a phone reported as locked changes the carrier. Unlocked or unknown keeps the
        // draft's carrier.
        val locked = info?.carrierLockStatus
        // The draft's trade-in takes the brand, model and IMEI used for the save, along with the
        // issues, for the offer step to read.
        draft.value = current.copy(
            buyBack = buyBack.copy(deviceManufacturer = brand, deviceModel = modelName, imei = info?.imei ?: buyBack.imei),
            issues = issues,
            carrier = if (locked == true) com.adcentral.client.model.device.DeviceCarrierModes.LOCKED else current.carrier,
        )
        return true
    }

    /**
     * An iPhone with no reported brand counts as Apple; an Android phone's brand may stay null.
     */
    private fun DeviceBasicInfo.brand(): String? = when (this) {
        is DeviceBasicInfo.IOS -> brand ?: "Apple"
        is DeviceBasicInfo.Android -> brand
    }

    /**
     * The manual checklist, in the order its rows are shown; every check starts as passed.
     */
    companion object {
        val MANUAL_CHECKS = listOf("Screen", "Touch", "Buttons", "Cameras", "Speakers and microphone", "Battery", "Charging port", "Body and back glass", "Accounts removed")
    }
}
