// Stand-in for the phone-testing libraries com.ralrovio.iosdevicetester and com.ralrovio.androiddevicetester (no real phone is attached): the phones a run plugs in.
package com.ralrovio.iosdevicetester

import ca.gosyer.appdirs.AppDirs
import com.ralrovio.androiddevicetester.AndroidDeviceConnectionType
import com.ralrovio.logger.Logger
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject

/** An iPhone of the phones file: its test result ([test], read from the same JSON object) plus these keys. */
@Serializable
internal data class IosPhone(
    val udid: String,
    val connectionType: IosDeviceConnectionType = IosDeviceConnectionType.USB,
    val pairing: IosDevicePairingInfo = IosDevicePairingInfo(
        isPaired = true, trustComputerRequired = false, passwordRequired = false, unpairRequired = false,
        developerDiskMounted = true, deviceLocked = false,
    ),
    /** What the phone's test helper reports, in order, e.g. type "button_home_pressed", value "1" (pressed) or "0". */
    val events: List<DeviceEvent> = emptyList(),
    @Transient val test: TestResponse.RunTestResponse = TestResponse.RunTestResponse(),
)

/** An Android phone of the phones file; [events] are named after [com.ralrovio.androiddevicetester.InputEvent] and
 * [com.ralrovio.androiddevicetester.LogCatEvent] ("KeyPower", "Proximity", "HelperMessage" with the message type as value). */
@Serializable
internal data class AndroidPhone(
    val udid: String,
    val connectionType: AndroidDeviceConnectionType = AndroidDeviceConnectionType.DEVICE,
    val events: List<DeviceEvent> = emptyList(),
    @Transient val test: TestResponse.RunTestAndroidResponse = TestResponse.RunTestAndroidResponse(),
)

/**
 * The phones attached to this computer: those the JSON file named by the system property `checkin.phones.file`
 * (or the environment variable `CHECKIN_PHONES_FILE`) lists; no file, no phones. The file is read again on every
 * call, so editing it plugs a phone in or out, or adds events, while the program runs:
 * ```
 * {"ios": [{"udid": "00008030-0001", "basicInfo": {"deviceName": "iPhone", "modelNumber": "iPhone12,1",
 *           "imei": "356789012345678", "serialNumber": "F2LXK0AAAAAA", "osVersion": "17.1"},
 *           "batteryStatusInfo": {"batteryLevel": 90, "batteryHealth": 88},
 *           "events": [{"type": "button_home_pressed", "value": "1"}]}],
 *  "android": [{"udid": "R58M123456", "basicInfo": {"brand": "samsung", "modelName": "SM-G991B", "osVersion": 33},
 *               "events": [{"type": "KeyPower"}, {"type": "HelperMessage", "value": "FACTORY_RESET_STARTED"}]}]}
 * ```
 * Each entry is a [TestResponse.RunTestResponse] (or [TestResponse.RunTestAndroidResponse]): the results a test
 * of that phone reads; a section or result left out reads as not tested. The other keys are those of [IosPhone]
 * and [AndroidPhone].
 */
internal object StandInPhones {
    const val POLL_MS = 1000L
    private val json = Json { ignoreUnknownKeys = true; coerceInputValues = true }
    private val log = Logger("StandInPhones")
    @Volatile
    private var lastProblem: String? = null

    fun ios(): List<IosPhone> = read("ios") { IosPhone.serializer().from(it).copy(test = TestResponse.RunTestResponse.serializer().from(it)) }
        .map { p -> p.apply { if (test.basicInfo.udid == null) test.basicInfo = test.basicInfo.copy(udid = udid) } }
        .map { p -> p.apply {
            // The tester always reads the colour, also as the enclosure's (UNKNOWN when the file gives neither), and,
            // from a battery reading, a battery.
            val color = test.basicInfo.color ?: IosColor.fromStringEnum(test.basicInfo.enclosureColor?.name) ?: IosColor.UNKNOWN
            test.basicInfo = test.basicInfo.copy(color = color, enclosureColor = test.basicInfo.enclosureColor ?: IosEnclosureColor.fromStringEnum(color.name))
            if (test.capabilitiesInfo.hasBattery == null && test.batteryStatusInfo.batteryLevel != null) test.capabilitiesInfo = test.capabilitiesInfo.copy(hasBattery = true)
        } }

    fun android(): List<AndroidPhone> =
        read("android") { AndroidPhone.serializer().from(it).copy(test = TestResponse.RunTestAndroidResponse.serializer().from(it)) }
            .map { p -> p.apply { if (test.basicInfo.udid == null) test.basicInfo = test.basicInfo.copy(udid = udid) } }
            .map { p -> p.apply {
                if (test.capabilitiesInfo.hasBattery == null && test.batteryStatusInfo.batteryLevel != null) test.capabilitiesInfo = test.capabilitiesInfo.copy(hasBattery = true)
            } }

    /** [read] now and then every [POLL_MS], emitting each change. */
    fun <T> poll(read: () -> T): Flow<T> =
        flow { while (true) { emit(read()); delay(POLL_MS) } }.distinctUntilChanged().flowOn(Dispatchers.IO)

    /**
     * Each event [events] lists, once and in order, as soon as it is [ready]; the list is read again every
     * [POLL_MS], so events added to the file later follow. Ends when [events] gives null (the phone was unplugged).
     */
    fun events(ready: (DeviceEvent) -> Boolean = { true }, events: () -> List<DeviceEvent>?): Flow<DeviceEvent> = flow {
        val sent = mutableSetOf<Int>()
        while (true) {
            val all = events() ?: break
            all.forEachIndexed { i, event -> if (i !in sent && ready(event)) { sent += i; emit(event) } }
            delay(POLL_MS)
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Keeps a phone's raw reading as the testing library does: a file named after the phone in [folder] of the
     * program's data folder ("logs" for iPhones, "android-logs" for Android phones), which the program uploads with
     * the test it saves and then deletes; a later reading of the same phone replaces it.
     */
    fun <T> keepRawLog(folder: String, udid: String, serializer: KSerializer<T>, reading: T) {
        runCatching {
            File(File(AppDirs("AdCentral").getUserDataDir(), folder).apply { mkdirs() }, "$udid.json")
                .writeText(json.encodeToString(serializer, reading))
        }.onFailure { log.w(it, "The raw log of $udid can't be kept") }
    }

    private fun <T> KSerializer<T>.from(element: JsonElement): T = json.decodeFromJsonElement(this, element)

    private fun <T> read(platform: String, phone: (JsonElement) -> T): List<T> {
        val path = System.getProperty("checkin.phones.file") ?: System.getenv("CHECKIN_PHONES_FILE") ?: return emptyList()
        return try {
            val file = File(path)
            if (!file.isFile) return emptyList()
            (json.parseToJsonElement(file.readText()).jsonObject[platform] as? JsonArray).orEmpty().map(phone)
                .also { lastProblem = null }
        } catch (e: Exception) {
            // Told once per problem, not on every poll.
            if (lastProblem != e.message) log.w(e, "The phones file $path can't be read; no phones are attached")
            lastProblem = e.message
            emptyList()
        }
    }
}
