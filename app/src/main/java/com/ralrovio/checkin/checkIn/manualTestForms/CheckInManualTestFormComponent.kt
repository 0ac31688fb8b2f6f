/*
 * Declares the contract for a manual device-test form in the check-in flow, with no logic of its
 * own. The UI reads a Decompose Value of State and calls the Events handlers through Model. An
 * implementation gets its repositories and an output callback from Dependencies. It reports
 * navigation, errors, testing activity and a hand-off to automatic testing back to its owner as
 * Output messages. State is an immutable snapshot, so an implementation publishes each change as a
 * new copy through the Value.
 */
package com.ralrovio.checkin.checkIn.manualTestForms

import com.adcentral.client.model.checkin.Lead
import com.adcentral.localization.MR
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.checkin.model.checkIn.CheckInTest
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.customer.CustomerRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.util.UtilRepository
import com.ralrovio.checkin.server.model.device.CheckInInitialForm
import com.ralrovio.checkin.server.model.device.CheckInStatus
import com.ralrovio.checkin.server.model.device.DeviceBrand
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import com.ralrovio.checkin.server.model.device.DeviceModel
import com.ralrovio.checkin.server.model.device.DeviceTypes
import com.ralrovio.gsm.client.ImeiHistory

interface CheckInManualTestFormComponent {

    val model: Model

    /**
     * Model extends Events, so one object gives the UI both the observable state and every
     * handler.
     */
    interface Model : Events {
        /**
         * Value is Decompose's observable holder, so screens subscribe to it rather than polling
         * for the current State.
         */
        val state: Value<State>
    }

    interface Events {
        fun onBack()
        fun onTestChange(test: CheckInTest.CheckInManualTest)
        fun onSaveManualTest()
        fun onOptionChange(value: String, isComment: Boolean, options: List<String>)
        fun setBrand(brand: DeviceBrand)
        /**
         * modelName defaults to null, so callers may pass only the brand.
         */
        fun setDeviceModels(brand: DeviceBrand, modelName: String? = null)
        fun setDeviceColors(colors: List<StringItem>)
        fun onBrandFilter(value: String)
        fun onModelFilter(value: String)
        fun onClearFilter()
        fun onClearModels()
        fun onRunImei(imei: String)
    }


    /**
     * Dependencies is the only route by which an implementation receives data sources and the
     * means to notify its parent.
     */
    interface Dependencies {
        val checkInRepository: CheckInRepository
        val utilRepository: UtilRepository
        val organizationRepository: OrganizationRepository
        val customerRepository: CustomerRepository

        /**
         * An implementation sends every Output through this function, and the function's owner
         * decides what each message does.
         */
        val output: (Output) -> Unit
    }

    /**
     * Kotlin evaluates default arguments on each construction that omits them, so each default
     * colour list calls localized() when its State is built. Each item keeps a fixed English id
     * and title-cases only the first character of the localized text, for example "black" becomes
     * "Black". The Android list has three colours and the other list has five. canDeviceTurnedOn
     * is declared var, so unlike the other fields it can be reassigned on an existing instance.
     */
    data class State(
        val deviceBanner: String = "",
        val deviceManualTestDetail: CheckInTest.CheckInManualTest = CheckInTest.CheckInManualTest(),
        val allowSaveTest: Boolean = false,
        val statuses: List<CheckInStatus> = listOf(),
        val loading: Boolean = false,
        val accessoriesList: List<String> = emptyList(),
        val checkIn: DeviceCheckIn = DeviceCheckIn(),
        val device: DeviceTypes = DeviceTypes.IPHONE,
        val deviceModelOptions: List<String> = emptyList(),
        val deviceBrandOptions: List<String> = emptyList(),

        val deviceBrands: List<DeviceBrand> = emptyList(),
        val deviceModels: List<DeviceModel> = emptyList(),
        val selectedBrand: DeviceBrand = DeviceBrand(0, "", true),

        val deviceColors: List<StringItem> = listOf(
            StringItem(
                id = "Black",
                text = MR.strings.checkins_device_manual_color_black.localized().replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
            ),
            StringItem(
                id = "White",
                text = MR.strings.checkins_device_manual_color_white.localized().replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
            ),
            StringItem(
                id = "Blue",
                text = MR.strings.checkins_device_manual_color_blue.localized().replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
            ),
            StringItem(
                id = "Silver",
                text = MR.strings.checkins_device_manual_color_silver.localized().replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
            ),
            StringItem(
                id = "Gold",
                text = MR.strings.checkins_device_manual_color_gold.localized().replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
            )
        ),

        val deviceColorsAndroid: List<StringItem> = listOf(
            StringItem(
                id = "Black",
                text = MR.strings.checkins_device_manual_color_black.localized().replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
            ),
            StringItem(
                id = "White",
                text = MR.strings.checkins_device_manual_color_white.localized().replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
            ),
            StringItem(
                id = "Silver",
                text = MR.strings.checkins_device_manual_color_silver.localized().replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
            )
        ),


        val deviceFilterBrands: List<DeviceBrand> = emptyList(),
        val deviceFilterModels: List<DeviceModel> = emptyList(),

        var canDeviceTurnedOn: String = "",

        val imeiVerified: Boolean = false,
        val imeiStatus: String = "",
        val imeiHistory: List<ImeiHistory> = emptyList(),

        val gsmBrand: String = "",
        val gsmModel: String = "",
        val gsmMpn: String = "",

        val lead: Lead? = null
    )

    /**
     * Output is sealed, so a when over it must cover all four cases: Back, Error, IsTesting and
     * AutomaticTest.
     */
    sealed class Output {

        // Back carries no data, so a data object is enough and it has one shared instance.
        data object Back : Output()

        // Error carries a title and a message as plain strings.
        class Error(
            val title: String,
            val message: String,
        ) : Output()

        // The active flag carries whether testing is on or off, and it is sent as one message type
        // either way.
        class IsTesting(
            val active: Boolean,
        ) : Output()

        // AutomaticTest passes the initial form, the device type and the colour string together
        // for the next step to use.
        class AutomaticTest(val initialForm: CheckInInitialForm, val device: DeviceTypes, val deviceColor: String) : Output()
    }
}
