/*
 * Relays events from a manual device check-in form into a shared component and builds the data
 * that is sent to the server or printed from that component's state. Each edit reads `impl.data`,
 * copies it with changed fields and assigns it back, so later reads see the change. Form edits go
 * through `onTestChange`, which stores the edited test and revalidates. Saving either emits an
 * `AutomaticTest` output or launches a save coroutine through `resumePauseLaunch`. The request and
 * print builders read the same `impl.data`, so they reflect every edit made before them.
 */
package com.ralrovio.checkin.checkIn.manualTestForms

import com.adcentral.client.model.core.Store
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.diagnostic.verifiedId
import com.ralrovio.checkin.model.DeviceIdentifierModel
import com.ralrovio.checkin.model.PrintInfoModel
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.checkin.model.checkIn.CheckInTest
import com.ralrovio.checkin.server.model.device.CheckInInitialForm
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInV2Request
import com.ralrovio.checkin.server.model.device.DeviceBrand
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import com.ralrovio.checkin.server.model.device.DeviceTypes
import com.ralrovio.iosdevicetester.TestResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/**
 * `store`, `deviceCheckIn` and `device` are fixed when the model is built, while form values are
 * always read fresh from `impl.data`.
 */
internal class CheckInManualTestFormComponentImplModel(

    private val impl: CheckInManualTestFormComponentImpl,
    private val store: Store,
    private val deviceCheckIn: DeviceCheckIn,
    private val device: DeviceTypes,

    ) : CheckInManualTestFormComponent.Model {

    /**
     * This exposes the component's own `Value`, so observers of the model see the component's
     * state directly.
     */
    override val state: Value<CheckInManualTestFormComponent.State> = impl.state

    /**
     * `IsTesting(false)` is emitted before `Back`, so a listener clears the testing flag before it
     * handles navigation.
     */
    override fun onBack() {
        impl.output(CheckInManualTestFormComponent.Output.IsTesting(false))
        impl.output(CheckInManualTestFormComponent.Output.Back)
    }

    fun getCreateDeviceCheckInRequest(): CreateDeviceCheckInV2Request {
        // The IMEI is preferred and `deviceId` is the fallback: an IMEI of "" with a `deviceId` of
        // "A1" sends "A1". The nested `testResults` still carry the raw `deviceId` and IMEI
        // separately.
        val deviceId: String =
            impl.data.deviceManualTestDetail.deviceImei.ifBlank { impl.data.deviceManualTestDetail.deviceId }

        // A `customerId` of 0 on the passed `deviceCheckIn` is treated as unset, and the
        // check-in's `customerId` is used instead. A null `canDeviceTurnedOn` is sent as an empty
        // string.
        return CreateDeviceCheckInV2Request(
            storeId = store.id,
            verifiedId = store.verifiedId(),
            customerId = deviceCheckIn.customerId.takeIf { it != 0 } ?: impl.data.checkIn.customerId,
            deviceId = deviceId,
            deviceType = DeviceTypes.getValue(impl.data.deviceManualTestDetail.type),
            deviceManufacturer = impl.data.deviceManualTestDetail.deviceManufacturer,
            deviceModel = impl.data.deviceManualTestDetail.deviceModel,
            statusId = impl.getCheckedInStatusOrDefault(),
            location = impl.data.deviceManualTestDetail.location,
            testVersion = "2",
            testResults = TestResponse.ManualTestResponse(
                deviceManufacturer = impl.data.deviceManualTestDetail.deviceManufacturer,
                deviceModel = impl.data.deviceManualTestDetail.deviceModel,
                deviceId = impl.data.deviceManualTestDetail.deviceId,
                deviceColor = impl.data.deviceManualTestDetail.deviceColor,
                devicePassword = impl.data.deviceManualTestDetail.devicePassword,
                devicePhoneCarrier = impl.data.deviceManualTestDetail.devicePhoneCarrier,
                deviceMainProblem = impl.data.deviceManualTestDetail.deviceMainProblem,
                deviceIssues = impl.data.deviceManualTestDetail.deviceIssues,
                canDeviceTurnedOn = impl.data.deviceManualTestDetail.canDeviceTurnedOn ?: "",
                wasDevicePreviouslyRepaired = impl.data.deviceManualTestDetail.wasDevicePreviouslyRepaired,
                wasDeviceInContactWithLiquids = impl.data.deviceManualTestDetail.wasDeviceInContactWithLiquids,
                areThereAccessoriesLeft = impl.data.deviceManualTestDetail.areThereAccessoriesLeft,
                deviceBatteryRange = impl.data.deviceManualTestDetail.deviceBatteryRange,
                canWeResetDevice = impl.data.deviceManualTestDetail.canWeResetDevice,
                comments = impl.data.deviceManualTestDetail.comments,
                deviceImeiOrSerialNumber = impl.data.deviceManualTestDetail.deviceImei,
                additionalAccessories = impl.data.deviceManualTestDetail.additionalAccessories,
                backGlassCracked = impl.data.deviceManualTestDetail.backGlassCracked,
                moreDetailsIssue = impl.data.deviceManualTestDetail.moreDetailsIssue,
            ),
            customerContactId = impl.data.checkIn.customerContactId,
            otherDeviceType = impl.data.deviceManualTestDetail.otherDeviceType,
            leadId = impl.data.lead?.id,
        )
    }

    /**
     * `coroutineScope` suspends until the block finishes, and any exception it throws reaches the
     * caller.
     */
    suspend fun getPrintData(deviceCheckIn: DeviceCheckIn): PrintInfoModel {
        return coroutineScope { printDataBlock(deviceCheckIn, impl, store) }
    }

    suspend fun getDeviceIdentifierData(deviceCheckIn: DeviceCheckIn): DeviceIdentifierModel {
        return coroutineScope { deviceIdentifierDataBlock(deviceCheckIn, impl) }
    }


    /**
     * The whole manual test detail is replaced, not merged, so callers must pass a full copy with
     * only the edited fields changed.
     */
    override fun onTestChange(test: CheckInTest.CheckInManualTest) {
        impl.data = impl.data.copy(
            deviceManualTestDetail = test
        )
        impl.validateManualTest()
    }

    override fun onSaveManualTest() {
        // Both sides of the comparisons below go through `DeviceTypes.getValue`, so
        // `impl.data.device` is matched in its converted form, not against the raw constants.
        val type = DeviceTypes.getValue(impl.data.device)

        // The check is exact and case-sensitive: only "Yes" on an iPhone or Android device takes
        // the automatic-test path, and anything else, including null, is saved directly.
        if ((type == DeviceTypes.getValue(DeviceTypes.IPHONE) || type == DeviceTypes.getValue(DeviceTypes.ANDROID))
            && impl.data.deviceManualTestDetail.canDeviceTurnedOn == "Yes"
        ) {
            // The manual answers are passed on as a prefilled initial form, with
            // `areThereAccessoriesLeft` mapped to `deviceAccessories`.
            impl.output(
                CheckInManualTestFormComponent.Output.AutomaticTest(
                    CheckInInitialForm.FormData(
                        doesDevicePowerOn = "Yes",
                        devicePassword = impl.data.deviceManualTestDetail.devicePassword,
                        devicePasswordType = impl.data.deviceManualTestDetail.devicePasswordType,
                        deviceColor = impl.data.deviceManualTestDetail.deviceColor,
                        location = impl.data.deviceManualTestDetail.location,
                        deviceMainProblem = impl.data.deviceManualTestDetail.deviceMainProblem,
                        wasDeviceInContactWithLiquids = impl.data.deviceManualTestDetail.wasDeviceInContactWithLiquids,
                        wasDevicePreviouslyRepaired = impl.data.deviceManualTestDetail.wasDevicePreviouslyRepaired,
                        backGlassCracked = impl.data.deviceManualTestDetail.backGlassCracked,
                        deviceAccessories = impl.data.deviceManualTestDetail.areThereAccessoriesLeft,
                        additionalAccessories = impl.data.deviceManualTestDetail.additionalAccessories
                    ),
                    device = impl.data.device,
                    deviceColor = impl.data.deviceManualTestDetail.deviceColor
                )
            )
        } else {
            impl.resumePauseLaunch(block = onSaveManualTestAction())
        }
    }

    /**
     * In comment mode the list becomes just the typed value. Otherwise entries missing from
     * `options` are dropped and `value` is toggled. For example, [A, X] with options [A, B] and
     * value B becomes [A] and then [A, B].
     */
    override fun onOptionChange(
        value: String,
        isComment: Boolean,
        options: List<String>
    ) {
        if (isComment) {
            impl.data = impl.data.copy(
                accessoriesList = listOf(value)
            )
        } else {
            // `forEach` walks the list read when the loop started, so reassigning `impl.data`
            // inside it does not disturb the iteration.
            impl.data.accessoriesList.forEach { accessory ->
                if (!options.contains(accessory)) {
                    impl.data = impl.data.copy(
                        accessoriesList = impl.data.accessoriesList.filterNot { it == accessory }
                    )
                }
            }
            // `filterNot` removes every copy of `value`, so a duplicated entry is removed entirely
            // in one toggle.
            impl.data = if (impl.data.accessoriesList.contains(value)) impl.data.copy(
                accessoriesList = impl.data.accessoriesList.filterNot { it == value }
            ) else impl.data.copy(
                accessoriesList = impl.data.accessoriesList.toMutableList().apply {
                    this.add(value)
                }.toList()
            )
        }

        // Each entry is followed by "|", so [A, B] gives "A|B|" and an empty list gives "".
        var accessoriesString = ""
        impl.data.accessoriesList.forEach { accessory ->
            accessoriesString += accessory
            accessoriesString += "|"
        }

        // This goes through `onTestChange` rather than assigning directly, so validation reruns
        // after each accessory change.
        onTestChange(
            impl.data.deviceManualTestDetail.copy(
                additionalAccessories = accessoriesString
            )
        )
    }

    /**
     * This only records the brand; models are loaded separately through `setDeviceModels`.
     */
    override fun setBrand(brand: DeviceBrand) {
        impl.data = impl.data.copy(
            selectedBrand = brand
        )
    }

    override fun setDeviceModels(brand: DeviceBrand, modelName: String?) {
        // This uses the `device` passed to the constructor, not `impl.data.device`.
        impl.resumePauseLaunch(block = setDeviceModelsAction(device, brand, modelName))
    }

    override fun setDeviceColors(colors: List<StringItem>) {
        impl.data = impl.data.copy(
            deviceColors = colors
        )
    }

    /**
     * The filter always starts from the full `deviceFilterBrands` list, so narrowing and widening
     * both work. Matching is a case-insensitive substring test, so "app" keeps "Apple", and an
     * empty string keeps everything.
     */
    override fun onBrandFilter(value: String) {
        impl.data = impl.data.copy(
            deviceBrands = impl.data.deviceFilterBrands.filter { x ->
                x.name.lowercase().contains(value.lowercase())
            }
        )
    }

    /**
     * Works like the brand filter, but against `deviceFilterModels`.
     */
    override fun onModelFilter(value: String) {
        impl.data = impl.data.copy(
            deviceModels = impl.data.deviceFilterModels.filter { x ->
                x.name.lowercase().contains(value.lowercase())
            }
        )
    }

    /**
     * The full lists stay untouched by filtering, so copying them back restores everything that
     * was shown.
     */
    override fun onClearFilter() {
        impl.data = impl.data.copy(
            deviceBrands = impl.data.deviceFilterBrands,
            deviceModels = impl.data.deviceFilterModels,
        )
    }

    /**
     * Only the displayed models are emptied; `deviceFilterModels` is kept for later filtering.
     */
    override fun onClearModels() {
        impl.data = impl.data.copy(
            deviceModels = emptyList()
        )
    }

    /**
     * The IMEI text is passed to the launched action unchanged.
     */
    override fun onRunImei(imei: String) {
        impl.resumePauseLaunch(block = onRunImeiAction(imei))
    }

    // The coroutine blocks the handlers above launch; the steps live in the files beside this one.
    private fun onSaveManualTestAction(): suspend CoroutineScope.() -> Unit =
        { onSaveManualTest(impl, deviceCheckIn, this@CheckInManualTestFormComponentImplModel) }

    /**
     * Each builder captures its arguments now and passes this model to the step, so the step can
     * call back into the handlers above.
     */
    private fun setDeviceModelsAction(device: DeviceTypes, brand: DeviceBrand, modelName: String?): suspend CoroutineScope.() -> Unit =
        { setDeviceModels(device, impl, brand, modelName, this@CheckInManualTestFormComponentImplModel) }

    private fun onRunImeiAction(imei: String): suspend CoroutineScope.() -> Unit =
        { onRunImei(impl, imei, this@CheckInManualTestFormComponentImplModel) }

    /**
     * `store` and `impl` arrive as parameters, though the callers always pass this model's own
     * fields.
     */
    private suspend fun printDataBlock(deviceCheckIn: DeviceCheckIn, impl: CheckInManualTestFormComponentImpl, store: Store) =
        buildPrintInfo(deviceCheckIn, impl, store)

    /**
     * This delegates to the component, with this model adding only the coroutine scope wrapper in
     * `getDeviceIdentifierData`.
     */
    private suspend fun deviceIdentifierDataBlock(deviceCheckIn: DeviceCheckIn, impl: CheckInManualTestFormComponentImpl) =
        impl.getDeviceIdentifierData(deviceCheckIn)

}
