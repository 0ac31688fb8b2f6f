/*
 * Holds a batch manual device-test form in an observable state and reports each edit to its parent
 * through output events. Creating the component signals that testing has started. Cancelling
 * signals that testing has ended, then sends the cancel event. Chosen accessories are kept as a
 * list and also written into the test as one pipe-joined string. An IMEI lookup fills in
 * manufacturer and model, marks the IMEI as verified and passes the lookup's list statuses and
 * history on.
 */
package com.ralrovio.checkin.diagnostic.manualTestForms

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.arkivanov.decompose.value.getValue
import com.arkivanov.decompose.value.setValue
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.presentation.device.DeviceTest
import com.ralrovio.gsm.client.GsmV2ContentResponse

internal class BatchManualTestFormComponentImpl(
    context: ComponentContext,
    dependencies: BatchManualTestFormComponent.Dependencies
) : BatchManualTestFormComponent,
    ComponentContext by context,
    BatchManualTestFormComponent.Dependencies by dependencies {
    private val state = MutableValue(BatchManualTestFormComponent.State())
    /**
     * Delegates to state, so each assignment to data replaces the value that is exposed through
     * model.state.
     */
    private var data by state

    init {
        // Paired with the IsTesting(false) that onCancel sends.
        output(BatchManualTestFormComponent.Output.IsTesting(true))
    }

    override val model = object : BatchManualTestFormComponent.Model {
        override val state: Value<BatchManualTestFormComponent.State> = this@BatchManualTestFormComponentImpl.state

        // Stores the test locally, then forwards it to the parent so that both stay in step.
        override fun onTestChange(test: DeviceTest.DeviceManualTest) {
            data = data.copy(deviceManualTestDetail = test)
            updateTestData(test)
        }

        // A comment replaces the whole list with its text. Otherwise, choices missing from options
        // are dropped and value is toggled in or out of the list.
        override fun onOptionChange(value: String, isComment: Boolean, options: List<String>) {
            if (isComment) {
                data = data.copy(accessoriesList = listOf(value))
            } else {
                // Loops over the list as it was read before the loop, while each removal builds a
                // new state.
                data.accessoriesList.forEach {
                    if (!options.contains(it)) {
                        data =
                            data.copy(accessoriesList = data.accessoriesList.filter { element -> element != it })
                    }
                }

                data = if (data.accessoriesList.contains(value))
                    data.copy(accessoriesList = data.accessoriesList.filter { it != value })
                else
                    data.copy(accessoriesList = data.accessoriesList.toMutableList().apply {
                        add(
                            value
                        )
                    }.toList())

            }

            // Each entry is followed by a separator, so ["A", "B"] becomes "A|B|".
            var result = ""
            data.accessoriesList.forEach { result += "${it}|" }
            onTestChange(data.deviceManualTestDetail.copy(areThereAccessoriesLeft = result))
        }

        override fun updateTestData(test: DeviceTest.DeviceManualTest) {
            output(BatchManualTestFormComponent.Output.UpdateTestData(test))
        }

        override fun onCancel() {
            output(BatchManualTestFormComponent.Output.IsTesting(false))
            output(BatchManualTestFormComponent.Output.Cancel)
        }

        override fun onRunImei(imei: String) {
            resumePauseLaunch {
                // The test is read after the lookup returns, so the copy keeps any edits made
                // while the lookup ran.
                val response: GsmV2ContentResponse = diagnosticRepository.findDeviceGsmData(imei)
                val test = data.deviceManualTestDetail
                with(test) {
                    val modelName = processModelName(response.marketingName)
                    val newTest = copy(
                        deviceManufacturer = response.brandName,
                        deviceModel = modelName
                    )
                    onTestChange(newTest)
                    updateTestData(newTest)
                    data = data.copy(
                        imeiVerified = true
                    )
                    output(
                        BatchManualTestFormComponent.Output.OnRunImei(
                            response.blacklistStatus,
                            response.greylistStatus,
                            response.imeiHistory
                        )
                    )
                }

            }
        }

        // Drops the last parenthesised part and the "Apple" brand from the marketing name.
        private fun processModelName(modelName: String): String {
            val l = modelName.lastIndexOf('(')
            val r = modelName.lastIndexOf(')')
            // Only the last bracket pair is removed, and only if '(' comes before ')'. For
            // example, "Apple iPhone 12 (A2172)" becomes "iPhone 12".
            return if (l != -1 && r != -1 && l < r)
                modelName.removeRange(l, r + 1).replace("Apple", "").trim()
            else modelName.replace("Apple", "").trim()
        }
    }
}
