package com.ralrovio.checkin.diagnostic

import com.ralrovio.checkin.StandInBackend
import com.ralrovio.checkin.awaitValue
import com.ralrovio.checkin.checkIn.connection.CheckInConnectIOSDeviceComponent
import com.ralrovio.checkin.checkIn.review.CheckInReviewIOSComponent
import com.ralrovio.checkin.diagnostic.DiagnosticComponent.Screen
import com.ralrovio.checkin.diagnostic.testing.TestingBatchComponent
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTestsResult
import com.ralrovio.checkin.server.model.organization.DiagnosticCreditsResponse
import java.io.File
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertTrue
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking

/** Testing an iPhone of the phones file in a batch; the IMEI check spends a credit (issue: Phone testing and diagnostics). */
class DeviceTestingTest {
    private val signedIn = StandInBackend.signedInStore(gates = """{"active":true,"credits":2}""")
    private val imei = "35678901234${System.nanoTime().toString().takeLast(4)}"

    init {
        val file = File(Files.createTempDirectory("diagnostic").toFile(), "phones.json")
        file.writeText("""{"ios":[{"udid":"00008030-0001","basicInfo":{"deviceName":"iPhone","modelNumber":"iPhone12,1","imei":"$imei","serialNumber":"F2LXK0AAAAAA","osVersion":"17.1"},"capabilitiesInfo":{"hasTelephony":true},"batteryStatusInfo":{"batteryLevel":90,"batteryHealth":88}}]}""")
        System.setProperty("checkin.phones.file", file.path)
    }

    @AfterTest
    fun unplug() { System.clearProperty("checkin.phones.file") }

    private fun credits() = runBlocking {
        (signedIn.deps.organizationRepository.findDiagnosticCredits(signedIn.store.id, signedIn.store.organizationId) as DiagnosticCreditsResponse.Success).diagnosticCredits
    }

    private inline fun <reified T : Any> TestingBatchComponent.Model.child(): T =
        awaitValue({ DiagnosticFlow.find(child.value.active.instance, T::class.java, 3) }) { it != null }!!

    /** Connects the phone and lets the review read it, as the user does on the connect and review screens. */
    private fun TestingBatchComponent.Model.connectAndRead() {
        onUi { onGoToIos() }
        val connect = child<CheckInConnectIOSDeviceComponent>().model
        awaitValue({ connect.state.value }) { "DeviceOK" in "$it" }
        onUi { connect.onReviewDeviceIOS() }
        val review = child<CheckInReviewIOSComponent>().model
        awaitValue({ review.state.value }) { it == CheckInReviewIOSComponent.State.DeviceRead }
        onUi { review.onFinish() }
    }

    private fun DiagnosticFlow.open(batchId: String): TestingBatchComponent.Model {
        val table = table()
        onUi { table.onOpenBatch(batchId) }
        awaitScreen<Screen.Testing>()
        return child<TestingBatchComponent>().model
    }

    @Test
    fun testsGradesAndSavesAnIphoneOnceOnly() {
        val batch = signedIn.seedBatch("PO-9")
        val testing = DiagnosticFlow(signedIn).open(batch.id)
        testing.connectAndRead()
        awaitValue({ testing.child.value.active.configuration }) { it is TestingBatchComponent.Screen.TestDevice }
        awaitValue({ testing.state.value.imeiVerified }) { it }
        assertEquals(1, awaitValue({ credits() }) { it == 1 }) // the IMEI check spent one

        val grade = awaitValue({ testing.state.value.deviceGrades }) { it.isNotEmpty() }.first { it.grade == "A" }
        onUi { testing.onGradeSelect(grade); testing.onSaveTest() }
        val saved = awaitValue({ runBlocking { signedIn.deps.diagnosticRepository.findBatchTestsById(batch.id) as DeviceBatchTestsResult.Success }.deviceBatchTests }) { it.isNotEmpty() }.single()
        assertEquals(listOf(imei, "A"), listOf(saved.deviceId, saved.deviceGrading))

        testing.connectAndRead() // the same phone again is refused
        awaitValue({ testing.state.value.isSerialNumberRejected }) { it }
        assertEquals(1, credits())
        assertEquals(1, runBlocking { (signedIn.deps.diagnosticRepository.findBatchTestsById(batch.id) as DeviceBatchTestsResult.Success).deviceBatchTests.size })
    }

    @Test
    fun withNoCreditsLeftThePhoneIsNotTested() {
        DiagnosticFlow(signedIn).awaitScreen<Screen.Table>() // credits were received once: the table opens
        StandInBackend.control("store/${signedIn.store.id}", """{"credits":0}""")
        val batch = signedIn.seedBatch("PO-10")
        val testing = DiagnosticFlow(signedIn).open(batch.id)
        testing.connectAndRead()
        awaitValue({ testing.state.value.noDiagnosticCredits }) { it }
        assertTrue(testing.child.value.active.configuration !is TestingBatchComponent.Screen.TestDevice)
        assertEquals(0, runBlocking { (signedIn.deps.diagnosticRepository.findBatchTestsById(batch.id) as DeviceBatchTestsResult.Success).deviceBatchTests.size })
    }
}
