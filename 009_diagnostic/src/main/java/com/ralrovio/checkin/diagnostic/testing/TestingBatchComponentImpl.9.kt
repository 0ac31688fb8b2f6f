package com.ralrovio.checkin.diagnostic.testing

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.router.stack.StackNavigation
import com.arkivanov.decompose.router.stack.navigate
import com.arkivanov.decompose.router.stack.push
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.model.PrinterPaperSize
import com.ralrovio.checkin.model.PrinterType
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository
import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.checkin.presentation.device.DiagnosticLabelPresentation
import com.ralrovio.checkin.presentation.device.ManualDiagnosticLabelPresentation
import com.ralrovio.iosdevicetester.TestResponse
import com.ralrovio.pdf.Pdf

internal class TestingBatchComponentImpl(
    componentContext: ComponentContext
) : TestingBatchComponent, ComponentContext by componentContext, TestingBatchComponent.Dependencies {

    private val navigation: StackNavigation<TestingBatchComponent.Screen> = StackNavigation()

    /**
     * The IMEI check is decided by diagnosticRepository.deviceDuplicated for the current batchId,
     * not by the local list built below.
     */
    private fun checkImeiDuplicated(
        imei: String,
        isSkeleton: Boolean,
        testData: DeviceTestDataRepository
    ) {
        val serialNumbersInBatch = mutableListOf("")

        data.deviceBatchTests.forEach {
            val test = it.results
            if (test is TestResponse.RunTestResponse) {
                test.basicInfo.serialNumber?.let { it1 -> serialNumbersInBatch.add(it1) }
            }
        }

        this.resumePauseLaunch {
            val result = diagnosticRepository.deviceDuplicated(data.batchId, imei)
            // On a duplicate, isSkeleton is left as it was; it is stored only when the device goes
            // on to testing.
            if (result) {
                data = data.copy(
                    isImeiRejected = true,
                )
                output(TestingBatchComponent.Output.IsTesting(false))
                // Replacing the whole stack with a single ConnectDevice screen leaves no screen to
                // go back to. The success branch pushes instead, so the connect screen stays
                // beneath the test screen.
                navigation.navigate {
                    listOf(
                        TestingBatchComponent.Screen.ConnectDevice(
                            testData.uuid
                        )
                    )
                }
            } else {
                data = data.copy(
                    isSkeleton = isSkeleton
                )
                navigation.push(
                    TestingBatchComponent.Screen.TestDevice(
                        repoTestData = testData,
                        isSkeleton = isSkeleton
                    )
                )
            }

        }


    }

    private fun checkSerialNumberDuplicated(
        serialNumber: String,
        isSkeleton: Boolean,
        testData: DeviceTestDataRepository
    ) {
        val serialNumbersInBatch = mutableListOf("")

        data.deviceBatchTests.forEach {
            val test = it.results
            if (test is TestResponse.RunTestResponse) {
                test.basicInfo.serialNumber?.let { it1 -> serialNumbersInBatch.add(it1) }
            }
        }
        // The duplicate check is computed from the batch as it stands at call time, before the
        // launch, so results added later are not seen by this check.
        val isSerialNumberDuplicated = serialNumbersInBatch.contains(serialNumber)
        this.resumePauseLaunch {
            if (isSerialNumberDuplicated) {
                // Rejection clears error, rejectedByMdm and rejectedByOwner so that only the
                // serial-number rejection is shown.
                data = data.copy(
                    isSerialNumberRejected = true,
                    error = null,
                    rejectedByMdm = false,
                    rejectedByOwner = false,
                )
                output(TestingBatchComponent.Output.IsTesting(false))
                navigation.navigate {
                    listOf(
                        TestingBatchComponent.Screen.ConnectDevice(
                            testData.uuid,
                            false
                        )
                    )
                }
            } else {
                // On success every rejection flag is reset, so a rejection from an earlier device
                // does not carry over to this one.
                data = data.copy(
                    isSerialNumberRejected = false,
                    rejectedByMdm = false,
                    rejectedByOwner = false,
                    error = null
                )
                navigation.push(
                    TestingBatchComponent.Screen.TestDevice(
                        repoTestData = testData,
                        isSkeleton = isSkeleton
                    )
                )
            }
        }
    }

    /**
     * This works like checkImeiDuplicated but targets the Android screens.
     */
    private fun checkImeiDuplicatedAndroid(
        imei: String,
        isSkeleton: Boolean,
        testData: AndroidDeviceTestDataRepository
    ) {
        val serialNumbersInBatch = mutableListOf("")

        data.deviceBatchTests.forEach {
            val test = it.results
            if (test is TestResponse.RunTestResponse) {
                test.basicInfo.serialNumber?.let { it1 -> serialNumbersInBatch.add(it1) }
            }
        }

        this.resumePauseLaunch {
            val result = diagnosticRepository.deviceDuplicated(data.batchId, imei)
            if (result) {
                data = data.copy(
                    isImeiRejected = true,
                )
                output(TestingBatchComponent.Output.IsTesting(false))

                navigation.navigate {
                    listOf(
                        TestingBatchComponent.Screen.ConnectAndroidDevice(
                            testData.uuid
                        )
                    )
                }
            } else {
                data = data.copy(
                    isSkeleton = isSkeleton
                )

                navigation.push(
                    TestingBatchComponent.Screen.TestAndroidDevice(
                        repoTestData = testData,
                        isSkeleton = isSkeleton
                    )
                )
            }

        }


    }

    /**
     * This works like checkSerialNumberDuplicated but targets the Android screens.
     */
    private fun checkSerialNumberDuplicatedAndroid(
        serialNumber: String,
        isSkeleton: Boolean,
        testData: AndroidDeviceTestDataRepository
    ) {
        val serialNumbersInBatch = mutableListOf("")

        data.deviceBatchTests.forEach { testCompleted ->
            val test = testCompleted.results
            if (test is TestResponse.RunTestResponse) {
                test.basicInfo.serialNumber?.let {
                    serialNumbersInBatch.add(
                        it
                    )
                }
            }
        }
        val isSerialNumberDuplicated = serialNumbersInBatch.contains(serialNumber)
        this.resumePauseLaunch {
            if (isSerialNumberDuplicated) {
                data = data.copy(
                    isSerialNumberRejected = true,
                    error = null,
                    rejectedByMdm = false,
                    rejectedByOwner = false,
                )
                output(TestingBatchComponent.Output.IsTesting(false))

                navigation.navigate {
                    listOf(
                        TestingBatchComponent.Screen.ConnectAndroidDevice(
                            testData.uuid,
                            false
                        )
                    )
                }
            } else {
                data = data.copy(
                    isSerialNumberRejected = false,
                    rejectedByMdm = false,
                    rejectedByOwner = false,
                    error = null
                )

                navigation.push(
                    TestingBatchComponent.Screen.TestAndroidDevice(
                        repoTestData = testData,
                        isSkeleton = isSkeleton
                    )
                )
            }
        }
    }

    /**
     * This returns true only when testing is already active. In that case it also marks the run
     * finished and leaves isTesting set to true.
     */
    private fun isTestingActive(): Boolean {
        if (data.isTesting) {
            data = data.copy(isFinish = true)
            data = data.copy(isTesting = true)
            return true
        }
        return false
    }

    private fun createAutomaticLabel(labelInfo: DiagnosticLabelPresentation) {
        // The file name comes from the test id. For example, testId 42 gives temp +
        // "/Diagnostic-Label-42.pdf". Manual labels use the same pattern with their id, so the two
        // share a path when the ids match.
        val pdfPath = Resources.temp + "/Diagnostic-Label-" + labelInfo.testId + ".pdf"
        // Only a printer of type LABEL that is marked default is used. If there is none, no PDF is
        // created.
        val printer = utilRepository.printerSettings.firstOrNull {
            it.type == PrinterType.LABEL && it.default
        }
        printer?.let {
            when (it.paperSize) {
                PrinterPaperSize.LABEL_59MM -> {
                    Pdf.createDiagnosticLabelPDF59mm(
                        Resources.path,
                        pdfPath,
                        labelInfo
                    )
                }

                PrinterPaperSize.LABEL_29MM -> {
                    Pdf.createDiagnosticLabelPDF29mm(
                        Resources.path,
                        pdfPath,
                        labelInfo
                    )
                }

                PrinterPaperSize.LABEL_19MM -> {
                    Pdf.createDiagnosticLabelPDF19mm(
                        Resources.path,
                        pdfPath,
                        labelInfo
                    )
                }

                else -> {}
            }
        }
    }

    /**
     * Unlike automatic labels, this does not depend on printer settings, so the PDF is always
     * created.
     */
    private fun createManualLabel(labelInfo: ManualDiagnosticLabelPresentation) {
        val pdfPath = Resources.temp + "/Diagnostic-Label-" + labelInfo.id + ".pdf"
        Pdf.createManualDiagnosticLabelPDF(
            Resources.path,
            pdfPath,
            labelInfo
        )
    }
}
