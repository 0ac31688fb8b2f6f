/*
 * Runs the device diagnostic screen over a phones file that describes one plugged-in iPhone. Each
 * test instance writes that file to a temporary directory and points checkin.phones.file at it,
 * and the property is cleared after each test. diagnostic() builds a DeviceDiagnosticComponent on
 * the UI thread from a fresh Dependencies' device repository and presentation, and waits until its
 * state is Loaded. The tests then drive the model through manual tests, finishing and erasing, and
 * check the summary it produces. A separate test starts RootComponent with checkin.screen set to
 * device.
 */
package com.ralrovio.checkin.device

import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.lifecycle.resume
import com.ralrovio.checkin.Dependencies
import com.ralrovio.checkin.RootComponent
import com.ralrovio.checkin.RootDependencies
import com.ralrovio.checkin.StandInBackend
import com.ralrovio.checkin.awaitValue
import com.ralrovio.checkin.device.diagnostic.DeviceDiagnosticComponent
import com.ralrovio.checkin.onUi
import com.ralrovio.iosdevicetester.ActivationState
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.InternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.IosManualTest
import com.ralrovio.iosdevicetester.IosDeviceTester
import java.io.File
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlinx.coroutines.runBlocking

/** The stand-alone device diagnostic screen (RootComponent.Screen.Device), started with `-Dcheckin.screen=device`. */
class StandAloneDeviceTest {
    private val udid = "00008030-0077"
    /**
     * Eleven fixed digits plus the last 4 of nanoTime give a 15-digit IMEI that differs from run
     * to run.
     */
    private val imei = "35699901234${System.nanoTime().toString().takeLast(4)}"

    private val file = File(Files.createTempDirectory("device").toFile(), "phones.json")

    /**
     * Writes the default phone before any test runs. A test that calls plugIn again overwrites the
     * file before calling diagnostic().
     */
    init { plugIn() }

    /**
     * capabilities is spliced in after hasTelephony inside capabilitiesInfo, so it must begin with
     * a comma. events must be a comma-joined list of JSON objects.
     */
    private fun plugIn(capabilities: String = "", events: String = "") {
        file.writeText("""{"ios":[{"udid":"$udid","basicInfo":{"deviceName":"Shop iPhone","modelNumber":"iPhone12,1","imei":"$imei","osVersion":"17.1","color":"RED"},"capabilitiesInfo":{"hasTelephony":true$capabilities},"batteryStatusInfo":{"batteryLevel":90,"batteryHealth":60},"deviceStatusInfo":{"activationState":"ACTIVATED"},"events":[$events]}]}""")
        System.setProperty("checkin.phones.file", file.path)
    }

    private fun diagnostic(): DeviceDiagnosticComponent.Model {
        val deps = Dependencies()
        val model = onUi {
            val lifecycle = LifecycleRegistry()
            DeviceDiagnosticComponent(DefaultComponentContext(lifecycle), object : DeviceDiagnosticComponent.Dependencies {
                override val deviceDataRepository = deps.deviceDataRepository
                override val deviceDataPresentation = deps.deviceDataPresentation
            }).also { lifecycle.resume() }.model
        }
        // Returns only after the model has read the phone, so callers can read its state at once.
        awaitValue({ model.state.value }) { it is DeviceDiagnosticComponent.State.Loaded }
        return model
    }

    @AfterTest
    fun unplug() { System.clearProperty("checkin.phones.file") }

    @Test
    fun startsOnTheDeviceScreenWithoutSignIn() {
        StandInBackend.server
        // Set before RootComponent is created, so the root starts on the device screen. The
        // property is cleared in finally.
        System.setProperty("checkin.screen", "device")
        try {
            val root = onUi {
                val lifecycle = LifecycleRegistry()
                RootComponent(DefaultComponentContext(lifecycle), RootDependencies(), "test") {}.also { lifecycle.resume() }
            }
            // The auth state collected on resume (queued on the UI thread before this read) leaves the screen in place.
            assertIs<RootComponent.Screen.Device>(onUi { root.model.child.value.active.configuration })
        } finally {
            System.clearProperty("checkin.screen")
        }
    }

    @Test
    fun readsThePluggedInPhoneScoresItAndErasesIt() {
        val model = diagnostic()
        val read = model.stateSummary.value
        assertEquals(listOf(udid, "Shop iPhone", imei), listOf(read.device_udid, read.deviceName, read.imei))
        // The phone's battery reading and its colour as the screen shows them (the colour in the summary and the grid's Color cell).
        val loaded = model.state.value as DeviceDiagnosticComponent.State.Loaded
        assertEquals("90 %", loaded.batteryInfo.batteryLevel)
        assertEquals(listOf("RED", "RED"), listOf(read.deviceColor, loaded.basicInfo.color))

        runBlocking {
            // Speaker is marked DAMAGED and Camera PASS. The summary is computed only when
            // onFinishTest runs.
            model.onChangeManualTests(mapOf("Speaker" to InternalDiagnosticTestResult.DAMAGED, "Camera" to InternalDiagnosticTestResult.PASS), IosManualTest.SPEAKER, udid)
            model.onFinishTest()
        }
        assertIs<DeviceDiagnosticComponent.State.Finished>(model.state.value)
        val summary = model.stateSummary.value
        // The worn battery (internal), the ten external tests never run, and the damaged speaker:
        // 100 - 10 (internal) - 10 (external) - (12 problems + 10).
        assertEquals(listOf("Battery", "Ringer Switch"), summary.deviceProblems.take(2))
        assertEquals("Speaker", summary.deviceProblems.last())
        assertEquals(listOf(12, 58), listOf(summary.deviceProblems.size, summary.testingScore))

        runBlocking { model.onConfirmErase(udid) }
        // Reads the phone's status again, so the check covers what the erase left on the device
        // and not only the model.
        assertEquals(ActivationState.UNACTIVATED, IosDeviceTester.updateDeviceStatusInfo(udid)?.activationState)
    }

    @Test
    fun externalTestsThePhonePassedAreNoProblems() {
        // Reports volume buttons and one passing event for each of the four external tests.
        plugIn(""","hasVolumeButtons":true""", listOf("button_touchscreen", "button_power_pressed", "button_volume_up_pressed", "button_volume_down_pressed")
            .joinToString(",") { """{"type":"$it","value":"1"}""" })
        val model = diagnostic()
        // Waits until the events have been applied, here shown by volumeDown becoming PASS, before
        // finishing the test.
        awaitValue({ model.externalDiagnosticTestsInfoState.value.volumeDown }) { it == ExternalDiagnosticTestResult.PASS }
        runBlocking { model.onFinishTest() }
        val problems = model.stateSummary.value.deviceProblems
        // None of the four tests that passed may be listed as a problem.
        assertEquals(emptyList(), problems.intersect(setOf("Volume Up", "Volume Down", "Power Button", "Touch Screen")).toList())
    }
}
