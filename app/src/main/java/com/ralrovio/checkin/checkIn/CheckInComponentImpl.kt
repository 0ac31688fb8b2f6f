/*
 * Runs the device check-in flow as a Decompose component. It holds one observable State and a
 * stack navigation, and resolveChild turns each stack configuration into a child component with
 * its Compose content. It also maps every child's Output into pushes, pops, State updates or
 * events on its own output. Each child reads the current State when it is built and writes back
 * through the data property, so the DeviceCheckIn built across the form, connection, review and
 * test screens collects in one place. At start the init block either registers a lead's customer
 * or creates an empty check-in for the store, and the test screens store their components in State
 * so stopCheckInTestJobs can reach them.
 */
package com.ralrovio.checkin.checkIn

import androidx.compose.runtime.Composable
import com.adcentral.client.model.checkin.Lead
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.router.stack.StackNavigation
import com.arkivanov.decompose.router.stack.childStack
import com.arkivanov.decompose.router.stack.pop
import com.arkivanov.decompose.router.stack.push
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.base.asContent
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.checkIn.CheckInComponent.Screen
import com.ralrovio.checkin.checkIn.connection.CheckInConnectAndroidDeviceComponent
import com.ralrovio.checkin.checkIn.connection.CheckInConnectAndroidDeviceComposable
import com.ralrovio.checkin.checkIn.connection.CheckInConnectIOSDeviceComponent
import com.ralrovio.checkin.checkIn.connection.CheckInConnectIOSDeviceComposable
import com.ralrovio.checkin.checkIn.device.CheckInDeviceSelectionComponent
import com.ralrovio.checkin.checkIn.device.CheckInDeviceSelectionComposable
import com.ralrovio.checkin.checkIn.manualTestForms.CheckInIAutomaticTestAndroidInitialFormComponent
import com.ralrovio.checkin.checkIn.manualTestForms.CheckInIAutomaticTestAndroidInitialFormComposable
import com.ralrovio.checkin.checkIn.manualTestForms.CheckInIAutomaticTestInitialFormComponent
import com.ralrovio.checkin.checkIn.manualTestForms.CheckInIAutomaticTestInitialFormComposable
import com.ralrovio.checkin.checkIn.manualTestForms.CheckInManualTestFormComponent
import com.ralrovio.checkin.checkIn.manualTestForms.checkInManualTestFormComposable
import com.ralrovio.checkin.checkIn.manualTestForms.CheckInSelectManualFormComponent
import com.ralrovio.checkin.checkIn.manualTestForms.CheckInSelectManualFormComposable
import com.ralrovio.checkin.checkIn.review.CheckInReviewAndroidComponent
import com.ralrovio.checkin.checkIn.review.CheckInReviewAndroidComposable
import com.ralrovio.checkin.checkIn.review.CheckInReviewIOSComponent
import com.ralrovio.checkin.checkIn.review.CheckInReviewIOSComposable
import com.ralrovio.checkin.checkIn.test.CheckInTestAndroidComponent
import com.ralrovio.checkin.checkIn.test.CheckInTestAndroidComposable
import com.ralrovio.checkin.checkIn.test.CheckInTestComponent
import com.ralrovio.checkin.checkIn.test.CheckInTestComposable
import com.ralrovio.checkin.presentation.android.AndroidDeviceDataPresentation
import com.ralrovio.checkin.presentation.device.DeviceDataPresentation
import com.ralrovio.checkin.repository.android.AndroidDataRepository
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.customer.CustomerRepository
import com.ralrovio.checkin.repository.device.DeviceDataRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.util.UtilRepository
import com.ralrovio.checkin.server.model.customer.CustomerCreateRequest
import com.ralrovio.checkin.server.model.customer.CustomerResult
import com.ralrovio.checkin.server.model.device.CheckInInitialForm
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import com.ralrovio.checkin.server.model.device.DeviceTypes
import com.ralrovio.iosdevicetester.InitialFormResponse
import com.ralrovio.checkin.diagnostic.verifiedId

internal class CheckInComponentImpl(
    user: User,
    organization: Organization,
    store: Store,
    checkInId: String? = null,
    context: ComponentContext,
    dependencies: CheckInComponent.Dependencies,
    lead: Lead? = null
) : CheckInComponent, ComponentContext by context,
    CheckInComponent.Dependencies by dependencies {

    /**
     * Single source of truth for the flow. It starts with the user, organization, store and lead,
     * and every other State field keeps its default until a handler below copies a new value in.
     * Children observe or snapshot it through data.
     */
    internal val state = MutableValue(CheckInComponent.State(user, organization, store, lead = lead))
    /**
     * Declared without an initializer and assigned at the end of the init block. Because property
     * initializers run in textual order, the router below is built before this is set.
     */
    override val model: CheckInComponent.Model
    /**
     * Every push and pop in the output handlers goes through this one navigation, which feeds the
     * router's child stack.
     */
    private val navigation = StackNavigation<Screen>()

    // Leads for Apple devices start on the iPhone form, all others on the Android form
    private val isApple = lead?.brand?.name?.trim()?.lowercase()?.contains("apple") ?: false

    /**
     * The stack starts on the manual form for the device family picked from the lead. For example,
     * a brand name of " Apple " trims and lowercases to "apple" and gives IPHONE, while a null
     * lead, brand or name falls back to false and gives ANDROID.
     */
    private val initialConfiguration =
        Screen.ManualTestForm(if (isApple) DeviceTypes.IPHONE else DeviceTypes.ANDROID)

    /**
     * Built during construction, before the init block runs, so the first child (the initial
     * ManualTestForm) is created from the State as it stands at that moment. resolveChild is the
     * factory for every configuration, and handleBackButton lets the system back action pop the
     * stack.
     */
    val router: Value<ChildStack<Screen, @Composable () -> Unit>> =
        childStack(
            source = navigation,
            initialConfiguration = initialConfiguration,
            handleBackButton = true,
            childFactory = ::resolveChild
        )

    /**
     * Runs after all the property initializers above, including the router, so the initial child
     * already exists when the lead or new check-in setup begins.
     */
    init {
        // The block calls the suspending prepareLeadCheckIn, so it runs as a suspend lambda under
        // whatever scheduling resumePauseLaunch provides.
        resumePauseLaunch {
            // A lead flow registers the lead's customer first; when that fails it reports an error
            // and hands control back to the leads. Any other flow starts from an empty check-in
            // tied to the current store.
            if (lead != null) {
                // A false result means createOrUpdate returned something other than
                // CustomerResult.Success. A null lead field inside prepareLeadCheckIn throws
                // instead of returning false.
                if (!prepareLeadCheckIn()) {
                    // The error uses a localized generic title with an empty message and is
                    // emitted before Leads, so the error event goes out first and control then
                    // returns to the leads.
                    output.invoke(CheckInComponent.Output.Error(MR.strings.unexpected_error.localized(), ""))
                    output.invoke(CheckInComponent.Output.Leads)
                }
            } else {
                // Only the non-lead path replaces deviceCheckIn with a fresh one. The lead path
                // keeps and amends the DeviceCheckIn that State already holds.
                setNewCheckIn()
            }
        }

        // Assigned after the launch call is registered. Any code that reads model, such as the
        // TestDevice child's dependencies, must run only after construction has finished.
        model = checkInModel()
    }

    /**
     * Accessor over state.value. Because State is replaced as a whole, each change is a
     * read-copy-write such as data = data.copy(...). A handler that read data earlier and wrote it
     * later could overwrite a newer value.
     */
    internal var data: CheckInComponent.State
        get() = state.value
        set(value) {
            state.value = value
        }

    /**
     * Starts a blank DeviceCheckIn tied to the current store's verified id. All other check-in
     * fields keep the defaults of DeviceCheckIn.
     */
    private fun setNewCheckIn() {
        val checkIn = DeviceCheckIn(
            storeId = data.store.verifiedId()
        )
        data = data.copy(deviceCheckIn = checkIn)
    }

    /**
     * Replaces the whole check-in inside State. The other State fields are left as they are.
     */
    private fun setCheckIn(checkIn: DeviceCheckIn) {
        data = data.copy(deviceCheckIn = checkIn)
    }

    /**
     * Writes only the customer and contact ids onto the current check-in and keeps the rest of it.
     * The lead path passes a null contactId, while the device selection screen passes both ids it
     * received.
     */
    private fun setCustomerInfo(customerId: Int, contactId: Int?) {
        var checkIn = data.deviceCheckIn
        checkIn = checkIn.copy(customerId = customerId, customerContactId = contactId)
        data = data.copy(deviceCheckIn = checkIn)
    }

    /**
     * Uses safe calls, so nothing happens for a test component that was never created. The
     * components come from the .also blocks in the TestDevice and TestAndroid branches.
     */
    internal fun stopCheckInTestJobs() {
        data.testComponent?.model?.onStopJobs()
        data.testAndroidComponent?.model?.onStopJobs()
    }

    /**
     * Returns true only when the customer create-or-update call returns Success. The store id is
     * rewritten to the lead's repair store before the result is checked, so it changes even on
     * failure.
     */
    internal suspend fun prepareLeadCheckIn() : Boolean {
        // Local copy of the delegated repository, used for the single call below.
        val customerRepository = customerRepository
        // Preconditions: the lead must be set and must have a repairStore. Otherwise the !! throws
        // NullPointerException instead of returning false.
        val lead = this.state.value.lead!!
        val verifiedId = lead.repairStore!!.verifiedId()

        // Reads the same lead through data. It requires a customer with a non-null email, because
        // the request below unwraps email with !!.
        val customer = this.data.lead!!.customer!!
        // Arguments are positional, so their order must match CustomerCreateRequest's constructor:
        // verified store id, name, phone code, phone number, email.
        val request =
            CustomerCreateRequest(
                verifiedId,
                customer.name,
                customer.phoneCode,
                customer.phoneNumber,
                customer.email!!)

        // Suspends on the repository call. The result is checked only after the store id below has
        // been written.
        val customerResult = customerRepository.createOrUpdate(request)

        // Computes the repair store's verified id again and stores it as the check-in's storeId.
        // For a lead, this replaces the store the component was opened with.
        data.deviceCheckIn.copy(storeId = this.state.value.lead!!.repairStore!!.verifiedId())
            .let { setCheckIn(it) }

        return if (customerResult is CustomerResult.Success) {

            // Only the new customer id is stored. The contact id is cleared to null because a lead
            // has no contact selection here.
            setCustomerInfo(customerResult.customer.id, null)

            true
        } else false
    }

    /**
     * Child factory for the router. It builds a new child component for each configuration and
     * wraps it with its composable through asContent. Output lambdas read data and navigation when
     * an event fires, not when the child is built, so they always act on the current State and
     * stack.
     */
    internal fun resolveChild(
        screen: Screen,
        context: ComponentContext
    ): @Composable () -> Unit {
        // The when must cover every Screen subtype, so a new Screen needs a branch here.
        return when (screen) {
            is Screen.TypeDevice -> asContent(
                childComponent = CheckInDeviceSelectionComponent(
                    context = context,
                    dependencies = object : CheckInDeviceSelectionComponent.Dependencies {
                        // The device selection child gets only the customer repository and its
                        // output. It is built from the configuration's own state rather than from
                        // data.
                        override val customerRepository: CustomerRepository =
                            this@CheckInComponentImpl.customerRepository
                        // Each connect or form choice first stores the chosen customer and contact
                        // ids, then pushes the next screen. Screens that later read
                        // data.deviceCheckIn, such as the review screens, then carry those ids.
                        override val output: (CheckInDeviceSelectionComponent.Output) -> Unit = {
                            when (it) {
                                is CheckInDeviceSelectionComponent.Output.Back -> navigation.pop()
                                is CheckInDeviceSelectionComponent.Output.ConnectDeviceIOS -> {
                                    // Must run before the push, so the check-in already has the
                                    // customer when later screens build from data.
                                    setCustomerInfo(
                                        it.customerId,
                                        it.customerContactId
                                    )
                                    // The iOS path continues to the automatic test form, which
                                    // later leads to ConnectDeviceIOS.
                                    navigation.push(Screen.AutomaticTestInitialForm)
                                }

                                is CheckInDeviceSelectionComponent.Output.ConnectDeviceAndroid -> {
                                    setCustomerInfo(
                                        it.customerId,
                                        it.customerContactId
                                    )
                                    // The Android path continues to the Android automatic test
                                    // form, which later leads to ConnectDeviceAndroid.
                                    navigation.push(Screen.AutomaticTestAndroidInitialForm)
                                }

                                is CheckInDeviceSelectionComponent.Output.Error -> this@CheckInComponentImpl.output.invoke(
                                    CheckInComponent.Output.Error(it.title, it.message)
                                )

                                is CheckInDeviceSelectionComponent.Output.Warning -> this@CheckInComponentImpl.output.invoke(
                                    CheckInComponent.Output.Warning(it.title, it.message)
                                )

                                is CheckInDeviceSelectionComponent.Output.SelectFormDevice -> {
                                    // Same customer update as the connect cases, followed by the
                                    // manual form for the chosen device type.
                                    setCustomerInfo(
                                        it.customerId,
                                        it.customerContactId
                                    )
                                    // Pushes a new ManualTestForm above the current stack. The
                                    // initial ManualTestForm stays below it.
                                    navigation.push(
                                        Screen.ManualTestForm(it.deviceType)
                                    )
                                }

                                is CheckInDeviceSelectionComponent.Output.InstallDrivers -> this@CheckInComponentImpl.output.invoke(
                                    CheckInComponent.Output.InstallDrivers(it.driversInstalled)
                                )

                                is CheckInDeviceSelectionComponent.Output.Success -> this@CheckInComponentImpl.output.invoke(
                                    CheckInComponent.Output.Success(it.title, it.message)
                                )
                            }
                        }
                    },
                    stateBase = screen.state
                ),
                content = { data -> data.model.CheckInDeviceSelectionComposable() }
            )

            is Screen.SelectFormDevice -> asContent(
                childComponent = CheckInSelectManualFormComponent(
                    context = context,
                    dependencies = object : CheckInSelectManualFormComponent.Dependencies {
                        // Forwards only navigation. Back pops this screen, and a device choice
                        // opens the manual form for that type.
                        override val output: (CheckInSelectManualFormComponent.Output) -> Unit =
                            {
                                when (it) {
                                    is CheckInSelectManualFormComponent.Output.Back -> navigation.pop()
                                    is CheckInSelectManualFormComponent.Output.SelectDevice ->
                                        navigation.push(
                                            Screen.ManualTestForm(it.deviceType)
                                        )
                                }
                            }
                    }
                ),
                content = { data -> data.model.CheckInSelectManualFormComposable() }
            )

            is Screen.AutomaticTestInitialForm -> asContent(
                childComponent = CheckInIAutomaticTestInitialFormComponent(
                    context = context,
                    dependencies = object :
                        CheckInIAutomaticTestInitialFormComponent.Dependencies {
                        // Only the check-in repository and output are passed in. The form's
                        // answers come back through AutomaticTest and are merged into data.
                        override val checkInRepository: CheckInRepository =
                            this@CheckInComponentImpl.checkInRepository
                        // Translates the iOS automatic form's events into navigation or State
                        // changes.
                        override val output: (CheckInIAutomaticTestInitialFormComponent.Output) -> Unit =
                            {
                                when (it) {
                                    is CheckInIAutomaticTestInitialFormComponent.Output.Back -> {
                                        // In a lead flow, back leaves the whole check-in and
                                        // returns to the leads instead of popping a screen.
                                        if (data.lead != null) {
                                            this@CheckInComponentImpl.output.invoke(CheckInComponent.Output.Leads)
                                        } else navigation.pop()
                                    }

                                    is CheckInIAutomaticTestInitialFormComponent.Output.IsTesting -> {
                                        // Keeps the testing flag in State and also reports it
                                        // upward. The same pattern appears for every IsTesting
                                        // event in this file.
                                        data = data.copy(
                                            isTesting = it.active
                                        )
                                        this@CheckInComponentImpl.output.invoke(CheckInComponent.Output.IsTesting(it.active))
                                    }

                                    // Switches to the manual iPhone form by pushing it on top. The
                                    // automatic form stays below for back navigation.
                                    CheckInIAutomaticTestInitialFormComponent.Output.ManualTest -> navigation.push(
                                        Screen.ManualTestForm(DeviceTypes.IPHONE)
                                    )

                                    is CheckInIAutomaticTestInitialFormComponent.Output.AutomaticTest -> {
                                        // Copies only these eight answered fields onto the
                                        // existing check-in. Fields set earlier, such as storeId
                                        // and the customer ids, are kept.
                                        val checkIn = data.deviceCheckIn.copy(
                                            location = it.checkIn.location,
                                            doesDevicePowerOn = it.checkIn.doesDevicePowerOn,
                                            devicePassword = it.checkIn.devicePassword,
                                            issuesList = it.checkIn.issuesList,
                                            wasDevicePreviouslyRepaired = it.checkIn.wasDevicePreviouslyRepaired,
                                            wasDeviceInContactWithLiquids = it.checkIn.wasDeviceInContactWithLiquids,
                                            canFactoryReset = it.checkIn.canFactoryReset,
                                            deviceAccessories = it.checkIn.deviceAccessories
                                        )
                                        // Must be written before the push, so the later review
                                        // screen, which reads data.deviceCheckIn when it is built,
                                        // sees these answers.
                                        data = data.copy(deviceCheckIn = checkIn)

                                        // Opens the iOS connection screen with checkIMEI set to
                                        // true.
                                        navigation.push(
                                            Screen.ConnectDeviceIOS(true)
                                        )
                                    }
                                }
                            }
                    }
                ),
                content = { data -> CheckInIAutomaticTestInitialFormComposable(data.model) }
            )

            is Screen.AutomaticTestAndroidInitialForm -> asContent(
                childComponent = CheckInIAutomaticTestAndroidInitialFormComponent(
                    context = context,
                    dependencies = object :
                        CheckInIAutomaticTestAndroidInitialFormComponent.Dependencies {
                        // Android counterpart of the iOS automatic form wiring above.
                        override val checkInRepository: CheckInRepository =
                            this@CheckInComponentImpl.checkInRepository
                        // Handles the same four events as the iOS form; the only differences are
                        // the device type and the connection screen it opens.
                        override val output: (CheckInIAutomaticTestAndroidInitialFormComponent.Output) -> Unit =
                            {
                                when (it) {
                                    is CheckInIAutomaticTestAndroidInitialFormComponent.Output.Back -> {
                                        // A lead flow exits to the leads; otherwise this screen is
                                        // popped.
                                        if (data.lead != null) {
                                            this@CheckInComponentImpl.output.invoke(CheckInComponent.Output.Leads)
                                        } else navigation.pop()
                                    }

                                    is CheckInIAutomaticTestAndroidInitialFormComponent.Output.IsTesting -> {
                                        // Stores the Android form's testing flag in State.
                                        data = data.copy(
                                            isTesting = it.active
                                        )
                                        // Reports the testing flag upward to the parent output.
                                        this@CheckInComponentImpl.output.invoke(CheckInComponent.Output.IsTesting(it.active))
                                    }

                                    // Falls back to the manual Android form.
                                    CheckInIAutomaticTestAndroidInitialFormComponent.Output.ManualTest -> navigation.push(
                                        Screen.ManualTestForm(DeviceTypes.ANDROID)
                                    )

                                    is CheckInIAutomaticTestAndroidInitialFormComponent.Output.AutomaticTest -> {
                                        // Merges the same eight answered fields as the iOS branch,
                                        // keeping every other check-in field.
                                        val checkIn = data.deviceCheckIn.copy(
                                            location = it.checkIn.location,
                                            doesDevicePowerOn = it.checkIn.doesDevicePowerOn,
                                            devicePassword = it.checkIn.devicePassword,
                                            issuesList = it.checkIn.issuesList,
                                            wasDevicePreviouslyRepaired = it.checkIn.wasDevicePreviouslyRepaired,
                                            wasDeviceInContactWithLiquids = it.checkIn.wasDeviceInContactWithLiquids,
                                            canFactoryReset = it.checkIn.canFactoryReset,
                                            deviceAccessories = it.checkIn.deviceAccessories
                                        )
                                        // Saved before navigating, so the Android review screen
                                        // builds from the updated check-in.
                                        data = data.copy(deviceCheckIn = checkIn)

                                        // This output has no color of its own, so the Android
                                        // connection screen receives a blank deviceColor and
                                        // checkIMEI set to true.
                                        navigation.push(
                                            Screen.ConnectDeviceAndroid(
                                                checkIMEI = true,
                                                deviceColor = ""
                                            )
                                        )
                                    }
                                }
                            }
                    }
                ),
                content = { data ->
                    CheckInIAutomaticTestAndroidInitialFormComposable(
                        data.model
                    )
                }
            )

            is Screen.ConnectDeviceIOS -> asContent(
                childComponent = CheckInConnectIOSDeviceComponent(
                    context = context,
                    dependencies = object :
                        CheckInConnectIOSDeviceComponent.Dependencies {
                        // The connection screen only needs device data access and its output.
                        // checkIMEI comes from the configuration.
                        override val deviceDataRepository: DeviceDataRepository =
                            this@CheckInComponentImpl.deviceDataRepository
                        // Only Back and ReviewDeviceIOS are acted on. The else branch drops every
                        // other output of this child without effect.
                        override val output: (CheckInConnectIOSDeviceComponent.Output) -> Unit =
                            {
                                when (it) {
                                    is CheckInConnectIOSDeviceComponent.Output.Back -> navigation.pop()
                                    is CheckInConnectIOSDeviceComponent.Output.ReviewDeviceIOS -> navigation.push(
                                        Screen.ReviewDeviceIOS(
                                            data,
                                            it.checkIMEI
                                        )
                                    )
                                    else -> {}
                                }
                            }
                    },
                    checkIMEI = screen.checkIMEI
                ),
                content = { data -> CheckInConnectIOSDeviceComposable(data.model) }
            )

            is Screen.ConnectDeviceAndroid -> asContent(
                childComponent = CheckInConnectAndroidDeviceComponent(
                    context = context,
                    dependencies = object :
                        CheckInConnectAndroidDeviceComponent.Dependencies {
                        // The Android connection screen gets no repository here, only its output,
                        // checkIMEI and the color carried by the configuration.
                        override val output: (CheckInConnectAndroidDeviceComponent.Output) -> Unit =
                            {
                                when (it) {
                                    is CheckInConnectAndroidDeviceComponent.Output.Back -> navigation.pop()
                                    is CheckInConnectAndroidDeviceComponent.Output.ReviewDeviceAndroid -> navigation.push(
                                        Screen.ReviewDeviceAndroid(
                                            data,
                                            it.checkIMEI,
                                            it.deviceColor
                                        )
                                    )
                                    else -> {}
                                }
                            }
                    },
                    checkIMEI = screen.checkIMEI,
                    deviceColor = screen.deviceColor
                ),
                content = { data -> data.model.CheckInConnectAndroidDeviceComposable() }
            )

            is Screen.ReviewDeviceIOS -> asContent(
                childComponent = CheckInReviewIOSComponent(
                    context = context,
                    dependencies = object : CheckInReviewIOSComponent.Dependencies {
                        // The review child is built with data.deviceCheckIn as it is at creation
                        // time, plus the IMEI flag and the state carried by the configuration.
                        override val deviceDataRepository: DeviceDataRepository =
                            this@CheckInComponentImpl.deviceDataRepository
                        override val checkInRepository: CheckInRepository =
                            this@CheckInComponentImpl.checkInRepository
                        // Back, Cancel and WrongDevice all unwind the same two screens. The Finish
                        // variants continue to testing, and warnings and errors are passed up.
                        override val output: (CheckInReviewIOSComponent.Output) -> Unit = {
                            when (it) {
                                is CheckInReviewIOSComponent.Output.Back -> {
                                    // Two pops remove this review screen and the connection screen
                                    // beneath it, returning to the form that opened the
                                    // connection.
                                    navigation.pop()
                                    navigation.pop()
                                }

                                is CheckInReviewIOSComponent.Output.Cancel -> {
                                    // Cancel unwinds the same two screens as Back.
                                    navigation.pop()
                                    navigation.pop()
                                }

                                is CheckInReviewIOSComponent.Output.Finish -> navigation.push(
                                    Screen.TestDevice(
                                        data,
                                        it.checkInTest,
                                        false
                                    )
                                )

                                is CheckInReviewIOSComponent.Output.FinishSkeleton -> navigation.push(
                                    Screen.TestDevice(
                                        data,
                                        it.checkInTest,
                                        true
                                    )
                                )

                                // A wrong device also unwinds both screens, so a different device
                                // can be connected from the form.
                                CheckInReviewIOSComponent.Output.WrongDevice -> {
                                    navigation.pop()
                                    navigation.pop()
                                }

                                is CheckInReviewIOSComponent.Output.TestWarning -> this@CheckInComponentImpl.output.invoke(
                                    CheckInComponent.Output.Warning(it.title, it.message)
                                )

                                is CheckInReviewIOSComponent.Output.Error -> this@CheckInComponentImpl.output.invoke(
                                    CheckInComponent.Output.Error(it.title, it.message)
                                )
                            }
                        }
                        // Declared after output but part of the same anonymous Dependencies
                        // object.
                        override val organizationRepository: OrganizationRepository =
                            this@CheckInComponentImpl.organizationRepository
                    },
                    deviceCheckIn = data.deviceCheckIn,
                    checkIMEI = screen.checkIMEI,
                    stateBase = screen.state
                ),
                content = { data -> CheckInReviewIOSComposable(data.model) }
            )

            is Screen.ReviewDeviceAndroid -> asContent(
                childComponent = CheckInReviewAndroidComponent(
                    context = context,
                    dependencies = object : CheckInReviewAndroidComponent.Dependencies {
                        // The Android review takes the Android repository under the
                        // deviceDataRepository name that its Dependencies interface declares.
                        override val deviceDataRepository: AndroidDataRepository =
                            this@CheckInComponentImpl.androidDataRepository
                        override val checkInRepository: CheckInRepository =
                            this@CheckInComponentImpl.checkInRepository
                        // Unlike the iOS review, both Finish variants push the same TestAndroid
                        // configuration with no skeleton flag, and TestWarning is reported as Wait
                        // rather than Warning.
                        override val output: (CheckInReviewAndroidComponent.Output) -> Unit = {
                            when (it) {
                                is CheckInReviewAndroidComponent.Output.Back -> {
                                    // Pops the review and connection screens.
                                    navigation.pop()
                                    navigation.pop()
                                }

                                is CheckInReviewAndroidComponent.Output.Cancel -> {
                                    // Cancel pops the same two screens.
                                    navigation.pop()
                                    navigation.pop()
                                }

                                is CheckInReviewAndroidComponent.Output.Finish -> navigation.push(
                                    Screen.TestAndroid(
                                        data,
                                        it.checkInTest
                                    )
                                )

                                is CheckInReviewAndroidComponent.Output.FinishSkeleton -> navigation.push(
                                    Screen.TestAndroid(
                                        data,
                                        it.checkInTest
                                    )
                                )

                                is CheckInReviewAndroidComponent.Output.TestWarning -> this@CheckInComponentImpl.output.invoke(
                                    CheckInComponent.Output.Wait(it.title, it.message)
                                )

                                is CheckInReviewAndroidComponent.Output.Error -> this@CheckInComponentImpl.output.invoke(
                                    CheckInComponent.Output.Error(it.title, it.message)
                                )
                            }
                        }
                        // Gives the Android review child the organization repository.
                        override val organizationRepository: OrganizationRepository =
                            this@CheckInComponentImpl.organizationRepository
                    },
                    deviceCheckIn = data.deviceCheckIn,
                    checkIMEI = screen.checkIMEI,
                    deviceColor = screen.deviceColor,
                    stateBase = screen.state
                ),
                content = { data -> CheckInReviewAndroidComposable(data.model) }
            )

            is Screen.TestDevice -> asContent(
                childComponent = CheckInTestComponent(
                    isSkeleton = screen.isSkeleton,
                    context = context,
                    dependencies = object : CheckInTestComponent.Dependencies {
                        // Reads this component's model. That is only valid because a TestDevice
                        // configuration is pushed after construction, once the init block has
                        // assigned model.
                        override val checkInModel: CheckInComponent.Model =
                            this@CheckInComponentImpl.model
                        override val deviceDataRepository: DeviceDataRepository =
                            this@CheckInComponentImpl.deviceDataRepository
                        override val customerRepository: CustomerRepository =
                            this@CheckInComponentImpl.customerRepository
                        override val utilRepository: UtilRepository =
                            this@CheckInComponentImpl.utilRepository
                        override val organizationRepository: OrganizationRepository =
                            this@CheckInComponentImpl.organizationRepository
                        override val checkInRepository: CheckInRepository =
                            this@CheckInComponentImpl.checkInRepository
                        override val deviceDataPresentation: DeviceDataPresentation =
                            this@CheckInComponentImpl.deviceDataPresentation
                        // Only Cancel changes the stack. Every other event maps to a Success,
                        // Warning or Error message, or to a testing flag update.
                        override val output: (CheckInTestComponent.Output) -> Unit = {
                            when (it) {
                                is CheckInTestComponent.Output.Cancel -> {
                                    // Four pops remove the test, review and connection screens
                                    // plus the screen that pushed the connection screen.
                                    navigation.pop()
                                    navigation.pop()
                                    navigation.pop()
                                    navigation.pop()
                                }

                                is CheckInTestComponent.Output.Error -> this@CheckInComponentImpl.output.invoke(
                                    CheckInComponent.Output.Error(it.title, it.message)
                                )

                                is CheckInTestComponent.Output.DeviceOptionsSuccess -> this@CheckInComponentImpl.output.invoke(
                                    CheckInComponent.Output.Success(it.title, it.message)
                                )

                                is CheckInTestComponent.Output.DeviceOptionsWarning -> this@CheckInComponentImpl.output.invoke(
                                    CheckInComponent.Output.Warning(it.title, it.message)
                                )

                                is CheckInTestComponent.Output.DeviceOptionsError -> this@CheckInComponentImpl.output.invoke(
                                    CheckInComponent.Output.Error(it.title, it.message)
                                )

                                is CheckInTestComponent.Output.TestReadySkeleton -> this@CheckInComponentImpl.output.invoke(
                                    CheckInComponent.Output.Success(it.title, it.message)
                                )

                                is CheckInTestComponent.Output.TestReady -> this@CheckInComponentImpl.output.invoke(
                                    CheckInComponent.Output.Success(it.title, it.message)
                                )

                                is CheckInTestComponent.Output.Warning -> this@CheckInComponentImpl.output.invoke(
                                    CheckInComponent.Output.Warning(it.title, it.message)
                                )

                                is CheckInTestComponent.Output.IsTesting -> {
                                    // Records the testing flag before reporting it, so State and
                                    // the parent agree.
                                    data = data.copy(isTesting = it.active)
                                    this@CheckInComponentImpl.output.invoke(
                                        CheckInComponent.Output.IsTesting(it.active)
                                    )
                                }
                            }
                        }
                    },
                    deviceCheckIn = data.deviceCheckIn,
                    checkInTestData = screen.checkInTest,
                    store = data.store,
                    leadId = data.lead?.id
                ).also {
                    // Stores the new component in State right after construction, so
                    // stopCheckInTestJobs can stop its jobs. A later TestDevice creation replaces
                    // the stored reference.
                    data = data.copy(testComponent = it)
                },
                content = { data -> CheckInTestComposable(data.model) }
            )

            is Screen.TestAndroid -> asContent(
                childComponent = CheckInTestAndroidComponent(
                    context = context,
                    dependencies = object : CheckInTestAndroidComponent.Dependencies {
                        // Android repository and presentation replace the iOS ones used by
                        // TestDevice.
                        override val deviceDataRepository: AndroidDataRepository =
                            this@CheckInComponentImpl.androidDataRepository
                        override val customerRepository: CustomerRepository =
                            this@CheckInComponentImpl.customerRepository
                        override val utilRepository: UtilRepository =
                            this@CheckInComponentImpl.utilRepository
                        override val organizationRepository: OrganizationRepository =
                            this@CheckInComponentImpl.organizationRepository
                        override val checkInRepository: CheckInRepository =
                            this@CheckInComponentImpl.checkInRepository
                        override val deviceDataPresentation: AndroidDeviceDataPresentation =
                            this@CheckInComponentImpl.androidDeviceDataPresentation
                        // Maps the Android test events the same way as TestDevice, plus
                        // DeviceInfoEdit. The else branch drops any output not listed.
                        override val output: (CheckInTestAndroidComponent.Output) -> Unit = {
                            when (it) {
                                is CheckInTestAndroidComponent.Output.Cancel -> {
                                    // Pops the same four screens as the iOS test Cancel.
                                    navigation.pop()
                                    navigation.pop()
                                    navigation.pop()
                                    navigation.pop()
                                }

                                is CheckInTestAndroidComponent.Output.Error -> this@CheckInComponentImpl.output.invoke(
                                    CheckInComponent.Output.Error(it.title, it.message)
                                )

                                is CheckInTestAndroidComponent.Output.TestReadySkeleton -> this@CheckInComponentImpl.output.invoke(
                                    CheckInComponent.Output.Success(it.title, it.message)
                                )

                                is CheckInTestAndroidComponent.Output.Warning -> this@CheckInComponentImpl.output.invoke(
                                    CheckInComponent.Output.Warning(it.title, it.message)
                                )

                                is CheckInTestAndroidComponent.Output.SuccessMessage -> this@CheckInComponentImpl.output.invoke(
                                    CheckInComponent.Output.Success(it.title, it.message)
                                )

                                is CheckInTestAndroidComponent.Output.IsTesting -> {
                                    // Keeps the testing flag in State and forwards it.
                                    data = data.copy(isTesting = it.active)
                                    this@CheckInComponentImpl.output.invoke(
                                        CheckInComponent.Output.IsTesting(it.active)
                                    )
                                }

                                is CheckInTestAndroidComponent.Output.DeviceInfoEdit -> {
                                    // Only stores the edited device info in State. Nothing is
                                    // emitted to the parent.
                                    data = data.copy(infoEdited = it.info)
                                }

                                else -> {}
                            }
                        }
                    },
                    deviceCheckIn = data.deviceCheckIn,
                    checkInTestData = screen.checkInTest,
                    store = data.store,
                    leadId = data.lead?.id
                ).also {
                    // Stored like testComponent, so stopCheckInTestJobs can also stop Android test
                    // jobs.
                    data = data.copy(testAndroidComponent = it)
                },
                content = { data -> CheckInTestAndroidComposable(data.model) }
            )

            is Screen.ManualTestForm -> asContent(
                childComponent = CheckInManualTestFormComponent(
                    context = context,
                    dependencies = object : CheckInManualTestFormComponent.Dependencies {
                        // The manual form gets the device type from its configuration, and the
                        // check-in, store and lead as read from data when it is built.
                        override val checkInRepository: CheckInRepository =
                            this@CheckInComponentImpl.checkInRepository
                        override val utilRepository: UtilRepository =
                            this@CheckInComponentImpl.utilRepository
                        override val organizationRepository: OrganizationRepository =
                            this@CheckInComponentImpl.organizationRepository
                        override val customerRepository: CustomerRepository =
                            this@CheckInComponentImpl.customerRepository
                        // Back leaves to the leads in a lead flow. AutomaticTest stores the form's
                        // answers and opens the matching connection screen.
                        override val output: (CheckInManualTestFormComponent.Output) -> Unit = {
                            when (it) {
                                is CheckInManualTestFormComponent.Output.Back -> if (data.lead != null) {
                                    // Lead flows return to the leads list rather than popping, as
                                    // with the automatic forms.
                                    this@CheckInComponentImpl.output.invoke(CheckInComponent.Output.Leads)
                                } else navigation.pop()

                                is CheckInManualTestFormComponent.Output.Error -> this@CheckInComponentImpl.output.invoke(
                                    CheckInComponent.Output.Error(it.title, it.message)
                                )

                                is CheckInManualTestFormComponent.Output.IsTesting -> {
                                    // Same flag handling as the other IsTesting events.
                                    data = data.copy(isTesting = it.active)
                                    this@CheckInComponentImpl.output.invoke(
                                        CheckInComponent.Output.IsTesting(it.active)
                                    )
                                }

                                is CheckInManualTestFormComponent.Output.AutomaticTest -> {
                                    // Converts the form answers into the iOS tester's
                                    // InitialFormResponse.FormResponse. The arguments are
                                    // positional, so their order must match that constructor's
                                    // parameters.
                                    val initialForm =
                                        when (val form = it.initialForm) {
                                            is CheckInInitialForm.FormData -> InitialFormResponse.FormResponse(
                                                form.doesDevicePowerOn,
                                                form.devicePassword,
                                                form.devicePasswordType,
                                                form.deviceColor,
                                                form.location,
                                                form.deviceMainProblem,
                                                form.wasDeviceInContactWithLiquids,
                                                form.wasDevicePreviouslyRepaired,
                                                form.backGlassCracked,
                                                form.deviceAccessories,
                                                form.additionalAccessories
                                            )
                                        }

                                    // Keeps every other check-in field and sets only initialForm.
                                    val checkIn =
                                        data.deviceCheckIn.copy(initialForm = initialForm)
                                    // Written before the push, so the connection and review
                                    // screens that follow see the converted form.
                                    data = data.copy(deviceCheckIn = checkIn)

                                    // IPHONE goes to the iOS connection screen; every other device
                                    // type goes to the Android one.
                                    if (it.device == DeviceTypes.IPHONE) {
                                        // checkIMEI is true for the iOS connection.
                                        navigation.push(Screen.ConnectDeviceIOS(true))
                                    } else {
                                        // The Android connection gets checkIMEI true and the color
                                        // chosen on the manual form.
                                        navigation.push(
                                            Screen.ConnectDeviceAndroid(
                                                true,
                                                it.deviceColor
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    },
                    device = screen.device,
                    deviceCheckIn = data.deviceCheckIn,
                    store = data.store,
                    lead = data.lead
                ),
                content = { data -> data.model.checkInManualTestFormComposable() }
            )
        }
    }
}
