package com.ralrovio.checkin.diagnostic.testing

import androidx.compose.runtime.Composable
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.router.stack.StackNavigation
import com.arkivanov.decompose.router.stack.navigate
import com.arkivanov.decompose.router.stack.push
import com.arkivanov.decompose.value.MutableValue
import com.ralrovio.checkin.android.test.DeviceTestAndroidComponent
import com.ralrovio.checkin.android.test.DeviceTestAndroidContent
import com.ralrovio.checkin.base.asContent
import com.ralrovio.checkin.checkIn.connection.CheckInConnectAndroidDeviceComponent
import com.ralrovio.checkin.checkIn.connection.CheckInConnectAndroidDeviceContent
import com.ralrovio.checkin.checkIn.connection.CheckInConnectAndroidDeviceViewMode
import com.ralrovio.checkin.checkIn.connection.CheckInConnectIOSDeviceComponent
import com.ralrovio.checkin.checkIn.connection.CheckInConnectIOSDeviceContent
import com.ralrovio.checkin.checkIn.connection.CheckInConnectIOSDeviceViewMode
import com.ralrovio.checkin.checkIn.review.CheckInReviewAndroidComponent
import com.ralrovio.checkin.checkIn.review.CheckInReviewAndroidContent
import com.ralrovio.checkin.checkIn.review.CheckInReviewAndroidViewMode
import com.ralrovio.checkin.checkIn.review.CheckInReviewIOSComponent
import com.ralrovio.checkin.checkIn.review.CheckInReviewIOSContent
import com.ralrovio.checkin.checkIn.review.CheckInReviewIOSViewMode
import com.ralrovio.checkin.device.test.DeviceTestComponent
import com.ralrovio.checkin.device.test.DeviceTestContent
import com.ralrovio.checkin.diagnostic.manualTestForms.BatchManualTestFormComponent
import com.ralrovio.checkin.diagnostic.manualTestForms.BatchManualTestFormContent
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTest
import com.ralrovio.iosdevicetester.BasicInfoPresentation
import com.ralrovio.iosdevicetester.DeviceStatusInfoPresentation

/**
 * Runs one testing batch: device selection, iOS or Android connection, review, test and manual
 * entry. It reports results to the parent through output.
 */
internal class TestingBatchComponentImpl(
    componentContext: ComponentContext,
    dependencies: TestingBatchComponent.Dependencies,
) : TestingBatchComponent,
    ComponentContext by componentContext,
    TestingBatchComponent.Dependencies by dependencies {

    /**
     * Starts from default State; it is exposed for the parent to read.
     */
    override val state: MutableValue<TestingBatchComponent.State> = MutableValue(TestingBatchComponent.State())
    /**
     * Every screen change in this class goes through this navigation.
     */
    private val navigation = StackNavigation<TestingBatchComponent.Screen>()

    // Maps each screen of the testing batch to its child content and updates the matching state.
    private fun resolveChild(
        screen: TestingBatchComponent.Screen,
        context: ComponentContext
    ): @Composable () -> Unit {
        // Every branch below sets only the visibility flags it needs, so all three are cleared
        // first. Otherwise a flag raised for the previous screen would stay true when a child is
        // created for a different one.
        data = data.copy(
            isConnectDeviceScreenVisible = false,
            isTestScreenVisible = false,
            isAddDeviceManuallyScreenVisible = false,
        )
        return when (screen) {
            is TestingBatchComponent.Screen.SelectDevice -> asContent { SelectDeviceContent(this@TestingBatchComponentImpl) }
            is TestingBatchComponent.Screen.ConnectDevice -> {
                // Connecting a new device clears the previous device's IMEI result, history and
                // check flags, so none of them carry over.
                data = data.copy(
                    isConnectDeviceScreenVisible = true,
                    imeiVerified = false,
                    imei = "",
                    imeiHistory = emptyList(),
                    isImeiChecked = false,
                    isDeviceChecked = false,
                )
                val component = CheckInConnectIOSDeviceComponent(
                    viewMode = CheckInConnectIOSDeviceViewMode.HALF_SCREEN,
                    componentContext = context,
                    dependencies = object : CheckInConnectIOSDeviceComponent.Dependencies {
                        override val deviceDataRepository = this@TestingBatchComponentImpl.deviceDataRepository
                        override val output: (CheckInConnectIOSDeviceComponent.Output) -> Unit = { output ->
                            when (output) {
                                is CheckInConnectIOSDeviceComponent.Output.ReviewDeviceIOS -> {
                                    // Review clears loading and error; connected and pairing are
                                    // set in opposite pairs by the two outputs below.
                                    testWatcherData = testWatcherData.copy(
                                        isConnectReview = true,
                                        isConnectLoading = false,
                                        isConnectError = false
                                    )
                                    // isLoading is set before the push, so it is already true when
                                    // the review child for LoadingDevice is created.
                                    data = data.copy(isLoading = true)
                                    navigation.push(TestingBatchComponent.Screen.LoadingDevice)
                                }

                                is CheckInConnectIOSDeviceComponent.Output.DeviceConnected -> {
                                    // Connected and pairing are kept mutually exclusive: this sets
                                    // connected and clears pairing.
                                    testWatcherData = testWatcherData.copy(
                                        isConnectConnected = true,
                                        isConnectPairing = false,
                                        isConnectError = false
                                    )
                                }

                                is CheckInConnectIOSDeviceComponent.Output.DevicePaired -> {
                                    // Pairing is the reverse of DeviceConnected: it sets pairing
                                    // and clears connected.
                                    testWatcherData = testWatcherData.copy(
                                        isConnectConnected = false,
                                        isConnectPairing = true,
                                        isConnectError = false
                                    )
                                }
                            }
                        }
                    },
                    uuid = screen.uuid,
                    restartState = screen.restartState,
                )
                return component.asContent { CheckInConnectIOSDeviceContent(component) }
            }
            is TestingBatchComponent.Screen.ConnectAndroidDevice -> {
                // Same reset as the iOS connect screen, so switching platform also starts with no
                // IMEI state.
                data = data.copy(
                    isConnectDeviceScreenVisible = true,
                    imeiVerified = false,
                    imei = "",
                    imeiHistory = emptyList(),
                    isImeiChecked = false,
                    isDeviceChecked = false,
                )
                val component = CheckInConnectAndroidDeviceComponent(
                    viewMode = CheckInConnectAndroidDeviceViewMode.HALF_SCREEN,
                    componentContext = context,
                    dependencies = object : CheckInConnectAndroidDeviceComponent.Dependencies {
                        override val output: (CheckInConnectAndroidDeviceComponent.Output) -> Unit = { output ->
                            when (output) {
                                is CheckInConnectAndroidDeviceComponent.Output.ReviewDeviceAndroid -> {
                                    // Same watcher flags as the iOS review output.
                                    testWatcherData = testWatcherData.copy(
                                        isConnectReview = true,
                                        isConnectLoading = false,
                                        isConnectError = false
                                    )
                                    // isLoading is set before the push, as on the iOS path.
                                    data = data.copy(isLoading = true)
                                    navigation.push(TestingBatchComponent.Screen.LoadingAndroidDevice)
                                }

                                is CheckInConnectAndroidDeviceComponent.Output.DeviceConnected -> {
                                    // Connected and pairing are mutually exclusive here as on iOS.
                                    testWatcherData = testWatcherData.copy(
                                        isConnectConnected = true,
                                        isConnectPairing = false,
                                        isConnectError = false
                                    )
                                }

                                is CheckInConnectAndroidDeviceComponent.Output.DevicePaired -> {
                                    testWatcherData = testWatcherData.copy(
                                        isConnectConnected = false,
                                        isConnectPairing = true,
                                        isConnectError = false
                                    )
                                }
                            }
                        }
                    },
                    uuid = screen.uuid,
                    restartState = screen.restartState,
                    imei = "",
                )
                return component.asContent { CheckInConnectAndroidDeviceContent(component) }
            }
            is TestingBatchComponent.Screen.AddDeviceManually -> {
                // The manual form counts as a test screen as well, so both flags are raised
                // together.
                data = data.copy(
                    isTestScreenVisible = true,
                    isAddDeviceManuallyScreenVisible = true
                )
                val component = BatchManualTestFormComponent(
                    componentContext = context,
                    dependencies = object : BatchManualTestFormComponent.Dependencies {
                        override val diagnosticRepository = this@TestingBatchComponentImpl.diagnosticRepository
                        override val output: (BatchManualTestFormComponent.Output) -> Unit =
                            { output ->
                                when (output) {
                                    is BatchManualTestFormComponent.Output.IsTesting -> {
                                        data = data.copy(isTesting = output.active)
                                        val state = if (output.active) {
                                            getDeviceGrades()
                                            data.copy(isLoadingGrades = true)
                                        } else {
                                            // Grades are dropped when testing stops so the next
                                            // device does not start with the previous device's
                                            // grades.
                                            data.copy(isLoadingGrades = false, grades = null)
                                        }
                                        data = state
                                        // The parent is told only after data holds the new
                                        // isTesting and grade state, so a listener reading state
                                        // sees both changes.
                                        this@TestingBatchComponentImpl.output(TestingBatchComponent.Output.IsTesting(output.active))
                                    }
                                    is BatchManualTestFormComponent.Output.UpdateTestData -> {
                                        // Updates that arrive while not testing are ignored, so a
                                        // late update after Cancel or a stop cannot refill data
                                        // that was just reset.
                                        if (data.isTesting) {
                                            setManualTestData(output.test)
                                            data = data.copy(data = output.test)
                                            validateManualTest()
                                        }
                                    }

                                    is BatchManualTestFormComponent.Output.OnRunImei -> {
                                        getGSMImeiStatus(output.blacklistStatus, output.greylistStatus, output.imeiHistory)
                                        // Once set, imeiVerified stays true; the check only skips
                                        // a copy that would change nothing.
                                        if (!data.imeiVerified) {
                                            data = data.copy(imeiVerified = true)
                                        }
                                        data = data.copy(isImeiChecked = true)
                                        // Credits are used on every OnRunImei, including repeat
                                        // runs for a device that is already verified.
                                        useDiagnosticCredits()
                                    }
                                    is BatchManualTestFormComponent.Output.Cancel -> {
                                        data = data.copy(
                                            isDeviceDetailsVisible = false,
                                            isAddDeviceManuallyScreenVisible = false
                                        )
                                        // The stack is replaced rather than popped, so the manual
                                        // form is gone from history after Cancel.
                                        navigation.navigate {
                                            listOf(TestingBatchComponent.Screen.SelectDevice("", true))
                                        }
                                    }
                                }
                            }
                    },
                )
                return component.asContent { BatchManualTestFormContent(component) }
            }
            is TestingBatchComponent.Screen.LoadingDevice -> {
                val component = CheckInReviewIOSComponent(
                    testsRunAsync = data.testsRunAsync,
                    viewMode = CheckInReviewIOSViewMode.SKELETON,
                    componentContext = context,
                    dependencies = object : CheckInReviewIOSComponent.Dependencies {
                        override val deviceDataRepository = this@TestingBatchComponentImpl.deviceDataRepository
                        override val organizationRepository = this@TestingBatchComponentImpl.organizationRepository
                        override val checkInRepository = null
                        override val output: (CheckInReviewIOSComponent.Output) -> Unit = { output ->
                            when (output) {
                                is CheckInReviewIOSComponent.Output.Finish -> {
                                    onCheckInReviewIOSFinish(output)
                                }
                                is CheckInReviewIOSComponent.Output.FinishSkeleton -> {
                                    onCheckInReviewIOSFinishSkeleton(output)
                                }
                                is CheckInReviewIOSComponent.Output.Cancel -> {
                                    // Cancelling the review also resets the stack to SelectDevice
                                    // alone.
                                    navigation.navigate { listOf(TestingBatchComponent.Screen.SelectDevice("", true)) }
                                }
                            }
                        }
                    },
                    checkIn = DeviceCheckIn(),
                    isSearching = true,
                    imei = null
                )
                // This branch has no return; its last expression is the value of the when, which
                // resolveChild returns.
                component.asContent { CheckInReviewIOSContent(component) }
            }
            is TestingBatchComponent.Screen.LoadingAndroidDevice -> {
                val component = CheckInReviewAndroidComponent(
                    viewMode = CheckInReviewAndroidViewMode.SKELETON,
                    componentContext = context,
                    dependencies = object : CheckInReviewAndroidComponent.Dependencies {
                        // The Android review reads from androidDataRepository, while the iOS
                        // review uses deviceDataRepository.
                        override val deviceDataRepository = this@TestingBatchComponentImpl.androidDataRepository
                        override val organizationRepository = this@TestingBatchComponentImpl.organizationRepository
                        override val checkInRepository = null
                        override val output: (CheckInReviewAndroidComponent.Output) -> Unit = { output ->
                            when (output) {
                                is CheckInReviewAndroidComponent.Output.Finish -> {
                                    onCheckInReviewAndroidFinish(output)
                                }
                                is CheckInReviewAndroidComponent.Output.Cancel -> {
                                    navigation.navigate { listOf(TestingBatchComponent.Screen.SelectDevice("", true)) }
                                }
                            }
                        }
                    },
                    checkIn = DeviceCheckIn(),
                    imei = "",
                    serialNumber = null,
                )
                component.asContent { CheckInReviewAndroidContent(component) }
            }

            is TestingBatchComponent.Screen.TestDevice -> {
                // A new test screen always starts as not completed, even if the previous device
                // finished its test.
                data = data.copy(
                    isTestCompleted = false,
                    isTestScreenVisible = true
                )
                val component = DeviceTestComponent(
                    isSkeleton = screen.isSkeleton,
                    componentContext = context,
                    dependencies = object : DeviceTestComponent.Dependencies {
                        override val deviceDataRepository =
                            this@TestingBatchComponentImpl.deviceDataRepository
                        override val deviceDataPresentation =
                            this@TestingBatchComponentImpl.deviceDataPresentation
                        override val utilRepository = this@TestingBatchComponentImpl.utilRepository
                        override val output: (DeviceTestComponent.Output) -> Unit = { output ->
                            when (output) {
                                is DeviceTestComponent.Output.Cancel -> {
                                    // Cancel restores device data to fresh defaults and sets
                                    // isTesting to false. After that the Update* outputs below are
                                    // ignored until a new test starts.
                                    data = data.copy(
                                        deviceBatchTest = DeviceBatchTest(),
                                        basicInfo = BasicInfoPresentation(),
                                        deviceStatusInfo = DeviceStatusInfoPresentation(),
                                        device = null,
                                        isTesting = false,
                                        isDeviceDetailsVisible = false,
                                        isAddDeviceManuallyScreenVisible = false
                                    )
                                    // navigate replaces the whole stack with a single
                                    // SelectDevice, so back cannot return to the test screen.
                                    navigation.navigate { listOf(TestingBatchComponent.Screen.SelectDevice("", true)) }
                                }

                                is DeviceTestComponent.Output.DeviceOptionsSuccess -> {
                                    this@TestingBatchComponentImpl.output(TestingBatchComponent.Output.Success(output.title, output.message))
                                }

                                is DeviceTestComponent.Output.DeviceOptionsError -> {
                                    this@TestingBatchComponentImpl.output(TestingBatchComponent.Output.Error(output.title, output.message))
                                }

                                is DeviceTestComponent.Output.DeviceActivationSuccess -> {
                                    this@TestingBatchComponentImpl.output(TestingBatchComponent.Output.DeviceActivationSuccess(output.title, output.message))
                                }

                                is DeviceTestComponent.Output.DeviceActivationError -> {
                                    this@TestingBatchComponentImpl.output(TestingBatchComponent.Output.DeviceActivationError(output.title, output.message))
                                }

                                is DeviceTestComponent.Output.TestReadySkeleton -> {
                                    // A skeleton test becoming ready is reported to the parent as
                                    // an ordinary Success.
                                    this@TestingBatchComponentImpl.output(TestingBatchComponent.Output.Success(output.title, output.message))
                                }

                                is DeviceTestComponent.Output.IsTesting -> {
                                    data = data.copy(isTesting = output.active)
                                    // Same ordering as the manual form: isTesting is written
                                    // before getDeviceGrades() runs, and the copy is taken after
                                    // it.
                                    val state = if (output.active) {
                                        getDeviceGrades()
                                        data.copy(isLoadingGrades = true)
                                    } else {
                                        // When a test stops, the watcher moves from testing to
                                        // diagnosis; the iOS and Android test screens do the same.
                                        testWatcherData = testWatcherData.copy(
                                            isConnectTesting = false,
                                            isConnectDiagnosis = true
                                        )
                                        data.copy(isLoadingGrades = false, grades = null)
                                    }
                                    data = state

                                    this@TestingBatchComponentImpl.output(TestingBatchComponent.Output.IsTesting(output.active))
                                }

                                is DeviceTestComponent.Output.UpdatePasscodeData -> {
                                    data = data.copy(
                                        passcodeRequiresDeviceLocked = output.passcodeRequiresDeviceLocked,
                                        passcodeUpdated = output.passcodeUpdated,
                                        passcodeNewValue = output.passcodeNewValue
                                    )
                                }

                                is DeviceTestComponent.Output.UpdateTestData -> {
                                    if (data.isTesting) {
                                        setAutomaticTestData(output.testData)
                                        data = data.copy(
                                            deviceTestAutomaticData = output.testData
                                        )
                                    }
                                }

                                is DeviceTestComponent.Output.UpdateExternalDiagnosticData -> {
                                    if (data.isTesting) {
                                        setAutomaticExternalData(
                                            output.externalDiagnosticData,
                                            (screen as TestingBatchComponent.Screen.TestDevice).isSkeleton
                                        )
                                        data = data.copy(externalDiagnosticData = output.externalDiagnosticData)
                                    }
                                }

                                is DeviceTestComponent.Output.UpdateManualTestsData -> {
                                    if (data.isTesting) {
                                        setAutomaticManualData(
                                            output.manualTestsData,
                                            (screen as TestingBatchComponent.Screen.TestDevice).isSkeleton
                                        )
                                        data = data.copy(
                                            manualTestsData = output.manualTestsData
                                        )
                                    }
                                }

                                is DeviceTestComponent.Output.UpdateTestSkeletonData -> {
                                    if (data.isTesting) {
                                        // Skeleton data goes through the same setAutomaticTestData
                                        // as normal test data; only the field stored in data
                                        // differs.
                                        setAutomaticTestData(output.testSkeletonData)
                                        data = data.copy(
                                            skeletonDeviceTestAutomaticData = output.testSkeletonData
                                        )
                                    }
                                }

                                is DeviceTestComponent.Output.DeviceDisconnectedWhenTesting -> {
                                    // A disconnect only marks the error; isTesting and the
                                    // collected data are left as they are.
                                    data = data.copy(isTestingError = true)
                                }
                            }
                        }
                    },
                    deviceTest = screen.deviceTest,
                    activateDeviceWhenConnect = data.activateDeviceWhenConnect,
                    factoryResetDeviceAfterDiagnostic = data.factoryResetDeviceAfterDiagnostic
                )
                // The live component is kept in data so it can be reached outside this child. Each
                // new TestDevice child replaces the previous one.
                data = data.copy(deviceTestComponent = component)

                return component.asContent { DeviceTestContent(component) }
            }
            is TestingBatchComponent.Screen.TestAndroidDevice -> {
                data = data.copy(
                    isTestCompleted = false,
                    isTestScreenVisible = true
                )
                // Unlike the iOS test, this component is given no activateDeviceWhenConnect and no
                // utilRepository.
                val component = DeviceTestAndroidComponent(
                    isSkeleton = screen.isSkeleton,
                    componentContext = context,
                    dependencies = object : DeviceTestAndroidComponent.Dependencies {
                        override val deviceDataRepository =
                            this@TestingBatchComponentImpl.androidDataRepository
                        override val deviceDataPresentation =
                            this@TestingBatchComponentImpl.androidDataPresentation
                        override val output: (DeviceTestAndroidComponent.Output) -> Unit = { output ->
                            when (output) {
                                is DeviceTestAndroidComponent.Output.DeviceOptionsSuccess -> {
                                    this@TestingBatchComponentImpl.output(TestingBatchComponent.Output.Success(output.title, output.message))
                                }
                                is DeviceTestAndroidComponent.Output.DeviceOptionsError -> {
                                    this@TestingBatchComponentImpl.output(TestingBatchComponent.Output.Error(output.title, output.message))
                                }
                                is DeviceTestAndroidComponent.Output.Cancel -> {
                                    // Same reset as the iOS Cancel; with isTesting false, later
                                    // Update* outputs are ignored.
                                    data = data.copy(
                                        deviceBatchTest = DeviceBatchTest(),
                                        basicInfo = BasicInfoPresentation(),
                                        deviceStatusInfo = DeviceStatusInfoPresentation(),
                                        device = null,
                                        isTesting = false,
                                        isDeviceDetailsVisible = false,
                                        isAddDeviceManuallyScreenVisible = false
                                    )
                                    navigation.navigate { listOf(TestingBatchComponent.Screen.SelectDevice("", true)) }
                                }
                                is DeviceTestAndroidComponent.Output.TestReadySkeleton -> {
                                    this@TestingBatchComponentImpl.output(TestingBatchComponent.Output.Success(output.title, output.message))
                                }
                                is DeviceTestAndroidComponent.Output.IsTesting -> {
                                    data = data.copy(isTesting = output.active)
                                    val state = if (output.active) {
                                        getDeviceGrades()
                                        data.copy(isLoadingGrades = true)
                                    } else {
                                        testWatcherData = testWatcherData.copy(
                                            isConnectTesting = false,
                                            isConnectDiagnosis = true
                                        )
                                        data.copy(isLoadingGrades = false, grades = null)
                                    }
                                    data = state
                                    // The parent is notified last, after the watcher and data
                                    // reflect the new testing state.
                                    this@TestingBatchComponentImpl.output(TestingBatchComponent.Output.IsTesting(output.active))
                                }
                                is DeviceTestAndroidComponent.Output.UpdateTestData -> {
                                    if (data.isTesting) {
                                        setAutomaticTestAndroidData(output.testData)
                                        data = data.copy(
                                            deviceTestAndroidAutomaticData = output.testData
                                        )
                                    }
                                }

                                is DeviceTestAndroidComponent.Output.UpdateExternalDiagnosticData -> {
                                    if (data.isTesting) {
                                        // Unlike the iOS setter, the Android external data setter
                                        // takes no isSkeleton flag.
                                        setAutomaticExternalDataAndroid(output.externalDiagnosticData)
                                        data = data.copy(externalDiagnosticAndroidData = output.externalDiagnosticData)
                                    }
                                }

                                is DeviceTestAndroidComponent.Output.UpdateManualTestsData -> {
                                    if (data.isTesting) {
                                        setAutomaticManualDataAndroid(
                                            output.manualTestsData,
                                            (screen as TestingBatchComponent.Screen.TestAndroidDevice).isSkeleton
                                        )
                                        data = data.copy(
                                            manualTestsAndroidData = output.manualTestsData
                                        )
                                    }
                                }

                                is DeviceTestAndroidComponent.Output.DeviceDisconnectedWhenTesting -> {
                                    data = data.copy(isTestingError = true)
                                }

                                is DeviceTestAndroidComponent.Output.Warning -> {
                                    this@TestingBatchComponentImpl.output(
                                        TestingBatchComponent.Output.Warning(
                                            output.title,
                                            output.message
                                        )
                                    )
                                }

                                is DeviceTestAndroidComponent.Output.FactoryResetError -> {
                                    // A failed factory reset is reported as a plain Error, just
                                    // like failed device options.
                                    this@TestingBatchComponentImpl.output(
                                        TestingBatchComponent.Output.Error(
                                            output.title,
                                            output.message
                                        )
                                    )
                                }

                                is DeviceTestAndroidComponent.Output.FactoryResetSuccess -> {
                                    this@TestingBatchComponentImpl.output(
                                        TestingBatchComponent.Output.Success(
                                            output.title,
                                            output.message
                                        )
                                    )
                                }
                            }
                        }
                    },
                    deviceTest = screen.deviceTest,
                    factoryResetDeviceAfterDiagnostic = data.factoryResetDeviceAfterDiagnostic
                )
                // The component is stored so it can be reached outside this child; each new
                // TestAndroidDevice child replaces it.
                data = data.copy(deviceTestAndroidComponent = component)

                return component.asContent { DeviceTestAndroidContent(component) }
            }
        }
    }
}
