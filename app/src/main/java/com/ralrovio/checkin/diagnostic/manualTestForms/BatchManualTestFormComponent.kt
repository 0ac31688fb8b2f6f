/*
 * Declares the contract of a batch manual test form built on Decompose's Value type. The component
 * exposes a Model that joins an observable State with the Events handlers the UI calls. It reports
 * results to its parent only through the output callback given in Dependencies. UI events go in
 * through Events, screen data comes out through state, and effects meant for the parent leave as
 * Output values.
 */
package com.ralrovio.checkin.diagnostic.manualTestForms

import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.presentation.device.DeviceTest
import com.ralrovio.checkin.repository.diagnostic.DiagnosticRepository
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import com.ralrovio.checkin.server.model.diagnostic.BatchStatus
import com.ralrovio.gsm.client.ImeiHistory

interface BatchManualTestFormComponent {
    val model: Model

    /**
     * Dependencies of the BatchManualTestForm screen component.
     */
    interface Dependencies {
        /**
         * Diagnostic repository.
         */
        val diagnosticRepository: DiagnosticRepository

        /**
         * Method to handle Output from component.
         */
        val output: (Output) -> Unit
    }

    /**
     * Model for the BatchManualTestForm.
     */
    interface Model : Events {
        /**
         * Because state is a Value, the UI can observe each new State snapshot. A State built with
         * all defaults has saving disallowed, loading off and the IMEI unverified.
         */
        val state: Value<State>
    }

    /**
     * Output for the  BatchManualTestForm.
     */
    sealed class Output {
        /**
         * Cancel is a data object, so every cancel emission is the same instance.
         */
        data object Cancel : Output()
        class OnRunImei(
            val blacklistStatus: String,
            val greylistStatus: String,
            val imeiHistory: List<ImeiHistory>
        ) : Output()

        class IsTesting(
            val active: Boolean
        ) : Output()

        class UpdateTestData(
            val test: DeviceTest.DeviceManualTest
        ) : Output()
    }

    /**
     * Events from the  BatchManualTestForm.
     */
    interface Events {
        fun onCancel()
        fun onRunImei(imei: String)
        fun onTestChange(test: DeviceTest.DeviceManualTest)
        fun onOptionChange(
            value: String,
            isComment: Boolean,
            options: List<String>
        )

        fun updateTestData(test: DeviceTest.DeviceManualTest)
    }

    /**
     * State of the  BatchManualTestForm.
     */
    data class State(
        val deviceManualTestDetail: DeviceTest.DeviceManualTest = DeviceTest.DeviceManualTest(),
        val allowSaveTest: Boolean = false,
        val statuses: List<BatchStatus> = listOf(),
        val loading: Boolean = false,
        val accessoriesList: List<String> = listOf(),
        val checkIn: DeviceCheckIn = DeviceCheckIn(),
        val imeiVerified: Boolean = false
    )
}
