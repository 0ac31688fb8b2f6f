/*
 * Drives a device review screen that shows a rotating advertisement while a connected iOS or
 * Android device is read and its review steps are marked done. On creation it starts initial setup
 * and, in a separate coroutine, loads the ads. It picks the next ad by a persisted index, decodes
 * that ad's three images, records one more view and only then calls readDevice, so device
 * collection starts after the ad state is set. The UI observes three outputs: the screen state, a
 * separate device-connection state and a one-shot events flow. Extension functions in this package
 * reach the state through stateFlow and the file-level mutableState property. Finishing or adding
 * a test emits OnCreateTestForm only for ticket parameters, and trade-in parameters make both
 * calls return at once.
 */
package com.ralrovio.checkin.checkIn.tickets.review

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope

import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.checkin.DeviceConnectionParams
import com.adcentral.client.model.checkin.DeviceRepairSteps
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.device.DeviceReviewAdvertising
import com.adcentral.client.model.device.DeviceReviewAdvertisingFileTypes
import com.adcentral.client.model.device.DeviceReviewAdvertisingInsight
import com.adcentral.client.model.device.DeviceTestTypes
import com.adcentral.localization.MR
import com.ralrovio.androiddevicetester.AndroidDeviceTester
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.repository.android.AndroidDataRepository
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.device.DeviceDataRepository
import com.ralrovio.checkin.repository.device.DeviceRepository
import com.ralrovio.coroutines.launchDefault
import com.ralrovio.iosdevicetester.DeviceTestData
import com.ralrovio.iosdevicetester.IosDeviceTester
import com.russhwolf.settings.Settings
import com.ralrovio.checkin.repository.util.getPlatformSettings
import com.russhwolf.settings.nullableInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import org.jetbrains.skia.Image

/**
 * The initial State holds only the store, organization and connection params, so loading starts
 * true and every review flag starts false until the coroutines below change them.
 */
class TicketsDeviceReviewScreenModel(
    store: Store,
    organization: Organization,
    params: DeviceConnectionParams,
    internal val checkinsRepository: CheckInRepository,
    internal val deviceRepository: DeviceRepository,
    internal val deviceIOsDataRepository: DeviceDataRepository,
    internal val deviceAndroidDataRepository: AndroidDataRepository,
) : StateScreenModel<TicketsDeviceReviewScreenModel.State>(
    State(
        store = store,
        organization = organization,
        params = params
    )
) {

    /**
     * Created with no replay and no buffer, so an event emitted while nothing collects is dropped
     * rather than delivered later.
     */
    internal val eventsMutableFlow: MutableSharedFlow<Events> = MutableSharedFlow()
    val eventsFlow: SharedFlow<Events> = eventsMutableFlow.asSharedFlow()

    /**
     * Exposes the base model's protected mutable state to code in this module, and the file-level
     * mutableState extension reads through this getter.
     */
    internal val stateFlow get() = mutableState

    /**
     * Starts at ConnectDevice, and the screen reads it through the read-only deviceState.
     */
    internal val mutableDeviceState =
        MutableStateFlow<DeviceState>(DeviceState.ConnectDevice)

    val deviceState = mutableDeviceState.asStateFlow()

    val settings: Settings = getPlatformSettings()
    /**
     * Persisted under the key lastAdSeen in platform settings, so the ad rotation continues across
     * screen instances, and null means no ad has been shown yet.
     */
    internal var lastAdSeen by settings.nullableInt("lastAdSeen")

    init {

        // Runs in its own coroutine, so it is not ordered with the ad loading below.
        launchDefault(screenModelScope) {
            initialSetup(
                params,
                this@TicketsDeviceReviewScreenModel
            )
        }

        launchDefault(screenModelScope) {
            // Organization-level ads win, and the store's own ads are fetched only when that list
            // is empty.
            val deviceAdsByOrg = deviceRepository.getDeviceReviewAdvertisingByOrganization(
                organizationId = state.value.organization.id,
                storeId = state.value.store.id
            )

            val deviceAds =
                deviceAdsByOrg.ifEmpty {
                    deviceRepository.getDeviceReviewsAdvertising(
                        storeId = state.value.store.id
                    )
                }

            // Rotate through the ads, wrapping back to the first one after the last
            val index = when {
                // With 3 ads, null gives 0, 0 gives 1, 1 gives 2, and 2 or more gives 0. With no
                // ads the bound is -1, so any stored value resets to 0.
                lastAdSeen == null -> 0
                (lastAdSeen!! >= (deviceAds.size - 1)) -> 0
                else -> lastAdSeen!! + 1
            }

            // Stored before the empty check, so even an empty list leaves lastAdSeen at 0.
            lastAdSeen = index

            // Without ads the screen stops loading with a fixed fallback link and no images, and
            // device reading still starts.
            if (deviceAds.isEmpty()) {
                mutableState.update {
                    it.copy(
                        loading = false,
                        urlAd = "https://www.promo-portal.example"
                    )
                }
                readDevice()
                return@launchDefault
            }

            // The three files for the chosen ad are requested one after another, and any of them
            // may be null, which fetchImage turns into a null image.
            val backgroundFile =
                checkinsRepository.getDeviceReadingAdsFile(
                    id = deviceAds[index].id, type = DeviceReviewAdvertisingFileTypes.BACKGROUND
                )

            val assetFile =
                checkinsRepository.getDeviceReadingAdsFile(
                    id = deviceAds[index].id, type = DeviceReviewAdvertisingFileTypes.INITIAL
                )

            val assetFileHover =
                checkinsRepository.getDeviceReadingAdsFile(
                    id = deviceAds[index].id, type = DeviceReviewAdvertisingFileTypes.HOVER
                )

            val backgroundImage = backgroundFile.fetchImage()
            val assetImage = assetFile.fetchImage()
            val assetHoverImage = assetFileHover.fetchImage()

            // Count this display as one more view of the ad
            val lastInsights = state.value.insights.copy(
                id = 0,
                storeId = state.value.store.id,
                deviceReviewAdvertisingId = deviceAds[index].id,
                views = (deviceAds[index].insights?.views ?: 0) + 1,
                clicks = (deviceAds[index].insights?.clicks ?: 0)
            )

            // Carries id 0 with the same store, ad and counts, and is sent before the state
            // update, so the view is counted even if nothing is rendered yet.
            val insightsToCreate = DeviceReviewAdvertisingInsight(
                id = 0,
                storeId = state.value.store.id,
                deviceReviewAdvertisingId = deviceAds[index].id,
                views = lastInsights.views,
                clicks = lastInsights.clicks
            )

            deviceRepository.createOrUpdateDeviceReviewAdvertisingInsight(insightsToCreate)

            // One update publishes the images, link, chosen ad, full list and counts together and
            // clears loading, so the UI never sees half of them.
            mutableState.update {
                it.copy(
                    loading = false,
                    backgroundPath = backgroundImage,
                    assetPath = assetImage,
                    assetHoverPath = assetHoverImage,
                    urlAd = deviceAds[index].url,
                    ad = deviceAds[index],
                    ads = deviceAds,
                    insights = lastInsights
                )
            }
            // Reached only after every ad request has returned, so device collection waits for the
            // ad loading.
            readDevice()
        }
    }

    /**
     * Each test type maps to one collector built from this model and the launching coroutine's
     * scope. collect keeps the coroutine suspended until the connected-devices flow completes or
     * screenModelScope is cancelled, and MANUAL starts no collection.
     */
    internal fun readDevice() {
        launchDefault(screenModelScope) {
            when (state.value.params.testType) {
                DeviceTestTypes.IOS -> {
                    IosDeviceTester.connectedDevices.collect(
                        iosDevicesCollector(
                            this@TicketsDeviceReviewScreenModel,
                            this
                        )
                    )
                }

                DeviceTestTypes.ANDROID -> {
                    AndroidDeviceTester.connectedDevices.collect(
                        androidDevicesCollector(
                            this@TicketsDeviceReviewScreenModel,
                            this
                        )
                    )
                }

                DeviceTestTypes.MANUAL -> return@launchDefault

            }
        }
    }

    /**
     * Copies the iPhone test the repository reads (an IosDeviceTestInfo) into the screen's test
     * data.
     */
    internal suspend fun getTestIOs(
        deviceId: String,
        isRecovery: Boolean = false
    ): DeviceTestData.IOS = deviceIOsDataRepository.runTest(deviceId, isRecovery).let { result ->
        DeviceTestData.IOS(
            deviceId = deviceId,
            basicInfo = result.basicInfo,
            batteryStatusInfo = result.batteryStatusInfo,
            deviceStatusInfo = result.deviceStatusInfo,
            accountLocksInfo = result.accountLocksInfo,
            internalDiagnosticTestsInfo = result.internalDiagnosticTestsInfo,
            capabilitiesInfo = result.capabilitiesInfo,
            partsVerificationInfo = result.partsVerificationInfo,
            deviceOptionsInfo = result.deviceOptionsInfo,
            totalEmptyKeys = result.totalEmptyKeys
        )
    }

    /**
     * Copies the Android test the repository reads (an AndroidDeviceTestInfo). Unlike
     * iOS, no parts verification or device options are copied.
     */
    internal suspend fun getTestAndroid(deviceId: String): DeviceTestData.Android =
        deviceAndroidDataRepository.runTest(deviceId).let { result ->
            DeviceTestData.Android(
                deviceId = deviceId,
                basicInfo = result.basicInfo,
                batteryStatusInfo = result.batteryStatusInfo,
                deviceStatusInfo = result.deviceStatusInfo,
                accountLocksInfo = result.accountLocksInfo,
                internalDiagnosticTestsInfo = result.internalDiagnosticTestsInfo,
                capabilitiesInfo = result.capabilitiesInfo,
                totalEmptyKeys = result.totalEmptyKeys
            )
        }

    /**
     * Decodes the encoded bytes with Skia and converts the result for Compose, and null bytes give
     * a null image without any decoding.
     */
    internal fun ByteArray?.fetchImage(): ImageBitmap? =
        this?.let { Image.makeFromEncoded(this).toComposeImageBitmap() }

    /**
     * Changes no state and only emits a localized success notification.
     */
    fun onCopyId() {
        launchDefault(screenModelScope) {
            eventsMutableFlow.emit(
                Events.Notification(
                    title = MR.strings.copy_successful.localized(),
                    message = MR.strings.id_copied.localized(),
                    type = NotificationType.SUCCESS
                )
            )
        }
    }

    /**
     * Sets DEVICE_INFO as the current step at once and sets deviceInfo after a fixed 2000 ms. Each
     * call launches its own coroutine and none is cancelled, so quick repeated calls each set the
     * flag.
     */
    fun checkDeviceInfo() {
        launchDefault(screenModelScope) {
            mutableState.update {
                it.copy(
                    actualStep = DeviceRepairSteps.DEVICE_INFO
                )
            }
            delay(2000)
            mutableState.update {
                it.copy(
                    deviceInfo = true
                )
            }
        }
    }

    /**
     * Follows the same two-stage pattern for BATTERY_INFO, setting batteryInfo after 2000 ms.
     */
    fun checkBatteryInfo() {
        launchDefault(screenModelScope) {
            mutableState.update {
                it.copy(
                    actualStep = DeviceRepairSteps.BATTERY_INFO
                )
            }
            delay(2000)
            mutableState.update {
                it.copy(
                    batteryInfo = true
                )
            }
        }
    }

    /**
     * Follows the same two-stage pattern for ACCOUNT_LOCK, setting accountLock after 2000 ms.
     */
    fun checkAccountLock() {
        launchDefault(screenModelScope) {
            mutableState.update {
                it.copy(
                    actualStep = DeviceRepairSteps.ACCOUNT_LOCK
                )
            }
            delay(2000)
            mutableState.update {
                it.copy(
                    accountLock = true
                )
            }
        }
    }

    /**
     * The internalTest flag set here decides whether addCheckinTest emits a form at once or only
     * sets addTestToCheckin.
     */
    fun checkInternalTest() {
        launchDefault(screenModelScope) {
            mutableState.update {
                it.copy(
                    actualStep = DeviceRepairSteps.INTERNAL_TEST
                )
            }
            delay(2000)
            mutableState.update {
                it.copy(
                    internalTest = true
                )
            }
        }
    }

    /**
     * Updates synchronously on the caller's thread with no coroutine.
     */
    fun setHover(value: Boolean) {
        mutableState.update { it.copy(isFocused = value) }
    }

    /**
     * The link is read when the coroutine runs and is opened on the IO dispatcher, and the click
     * count in insights is left unchanged.
     */
    fun onAdClick() {
        launchDefault(screenModelScope) {
            val url = state.value.urlAd
            withContext(Dispatchers.IO) { openAdLink(url) }
        }
    }

    /**
     * Trade-in parameters end with no event, and for tickets a repeated check-in takes the place
     * of the one in the parameters.
     */
    fun onFinish() {
        val state = state.value
        when (state.params) {
            is DeviceConnectionParams.TradeInsDeviceConnectionParams -> {
                return
            }

            is DeviceConnectionParams.TicketsDeviceConnectionParams -> {

                val checkIn = (state.checkInRepeated
                    ?: state.params.checkIn)

                // The else binds to the inner if, so without a test nothing is emitted. Example:
                // with a test and a repeated check-in, addTestToCheckin false gives no event,
                // while true emits the form for the repeated check-in.
                if (state.test != null)
                    if (state.checkInRepeated != null && !state.addTestToCheckin) return
                    else launchDefault(screenModelScope) {
                        eventsMutableFlow.emit(
                            Events.OnCreateTestForm(
                                ticket = state.params.ticket,
                                checkIn = checkIn,
                                test = state.test
                            )
                        )
                    }
            }
        }
    }

    fun addCheckinTest() {
        val params = state.value.params
        when (params) {
            is DeviceConnectionParams.TradeInsDeviceConnectionParams -> {
                return
            }

            is DeviceConnectionParams.TicketsDeviceConnectionParams -> {
                // Once internalTest is true the form is emitted at once, which requires test to be
                // non-null because the !! throws otherwise. Before that, only addTestToCheckin is
                // set, which lets a later onFinish emit for a repeated check-in.
                if (state.value.internalTest)
                    launchDefault(screenModelScope) {
                        // Read inside the coroutine, so a checkInRepeated set between the call and
                        // the launch is picked up.
                        val checkIn = (state.value.checkInRepeated
                            ?: params.checkIn)
                        eventsMutableFlow.emit(
                            Events.OnCreateTestForm(
                                ticket = params.ticket,
                                checkIn = checkIn,
                                test = state.value.test!!
                            )
                        )
                    }
                else {
                    mutableState.update { it.copy(addTestToCheckin = true) }
                }
            }
        }
    }

    /**
     * Connection states published through deviceState, of which this file only ever sets
     * ConnectDevice as the start value.
     */
    sealed class DeviceState {
        data object ConnectDevice : DeviceState()

        data object DeviceReading : DeviceState()

        data object DeviceRead : DeviceState()

        data object DeviceDisconnectedWhenReading : DeviceState()

        data object DeviceNotSupported : DeviceState()

        data object MismatchDevice : DeviceState()

        data object DeviceAlreadyCheckedIn : DeviceState()
    }

    sealed class Events {
        data class Notification(
            val title: String,
            val message: String,
            val type: NotificationType = NotificationType.SUCCESS
        ) : Events()
        /**
         * isSkeleton keeps its default false in both places this file emits the event.
         */
        data class OnCreateTestForm(
            val ticket: CheckInTicket,
            val checkIn: CheckIn,
            val test: DeviceTestData,
            val isSkeleton: Boolean = false,
        ) : Events()
    }

    /**
     * The per-step flags start false and turn true through the check methods. insights defaults to
     * zero counts for the given store and is replaced once an ad is shown.
     */
    data class State(
        val store: Store,
        val organization: Organization,
        val params: DeviceConnectionParams,
        val loading: Boolean = true,
        val qrCode: ImageBitmap? = null,
        val deviceInfo: Boolean = false,
        val deviceOptions: Boolean = false,
        val batteryInfo: Boolean = false,
        val accountLock: Boolean = false,
        val internalTest: Boolean = false,
        val externalTest: Boolean = false,
        val manualTest: Boolean = false,
        val actualStep: DeviceRepairSteps = DeviceRepairSteps.DEVICE_INFO,
        val backgroundPath: ImageBitmap? = null,
        val assetPath: ImageBitmap? = null,
        val assetHoverPath: ImageBitmap? = null,
        val isFocused: Boolean = false,
        val urlAd: String = "",
        val test: DeviceTestData? = null,
        val ad: DeviceReviewAdvertising? = null,
        val ads: List<DeviceReviewAdvertising> = listOf(),
        val isFinished: Boolean = false,
        val checkInRepeated: CheckIn? = null,
        val addTestToCheckin: Boolean = false,
        val testComplete: Boolean = false,
        val insights: DeviceReviewAdvertisingInsight = DeviceReviewAdvertisingInsight(
            id = 0,
            storeId = store.id,
            deviceReviewAdvertisingId = 0,
            views = 0,
            clicks = 0
        )
    )

}

/** Lets this package's extension functions update the screen model's state. */
internal val TicketsDeviceReviewScreenModel.mutableState get() = stateFlow
