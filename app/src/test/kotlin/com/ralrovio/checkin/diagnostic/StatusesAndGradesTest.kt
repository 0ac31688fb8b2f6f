package com.ralrovio.checkin.diagnostic

import com.ralrovio.checkin.onUi
import com.adcentral.localization.MR
import com.ralrovio.checkin.StandInBackend
import com.ralrovio.checkin.awaitValue
import com.ralrovio.checkin.server.model.diagnostic.BatchStatusesResult
import com.ralrovio.checkin.server.model.diagnostic.DeviceGradesRequest
import com.ralrovio.checkin.server.model.diagnostic.DeviceGradesResult
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking

/** Batch statuses and device grades kept from the batch table (issue: Phone testing and diagnostics). */
class StatusesAndGradesTest {
    private val signedIn = StandInBackend.signedInStore(gates = """{"active":true,"credits":5}""")
    private val storeId = signedIn.store.id
    private val repository = signedIn.deps.diagnosticRepository

    private fun statuses() = runBlocking { (repository.getBatchStatuses(storeId) as BatchStatusesResult.Success).batchStatuses }
    private fun grades() = runBlocking { (repository.findDeviceGrades(DeviceGradesRequest(storeId, 20, 0)) as DeviceGradesResult.Success).deviceGrades.map { it.grade } }

    @Test
    fun statusesAreCreatedRenamedSetOnABatchAndDeletedWhenUnused() {
        val batch = signedIn.seedBatch("PO-1")
        val flow = DiagnosticFlow(signedIn)
        val table = flow.table()
        onUi { table.onCreateStatus() }
        val created = awaitValue({ table.state.value.statuses }) { it.size == 1 }.single()
        assertEquals(listOf(created), statuses())
        assertEquals(MR.strings.settings_status_item_new.localized(), created.name)

        val sold = created.copy(name = "Sold", color = created.color xor 0xFFFFFF)
        onUi { table.onUpdateStatus(sold) }
        awaitValue({ statuses() }) { it == listOf(sold) }
        awaitValue({ table.state.value.statuses }) { it == listOf(sold) }

        awaitValue({ table.state.value.deviceBatches }) { it.isNotEmpty() }
        onUi { table.onChangeStatus(table.state.value.deviceBatches.single(), sold) }
        awaitValue({ signedIn.batches().single().statusId }) { it == sold.id }
        awaitValue({ table.state.value.deviceBatches.single { it.id == batch.id }.statusId }) { it == sold.id }

        onUi { table.onDeleteStatus(sold.id) } // still set on the batch: kept
        flow.awaitOutput<DiagnosticComponent.Output.Error>()
        assertEquals(listOf(sold), statuses())
        assertEquals(listOf(sold), table.state.value.statuses)

        onUi { table.onCreateStatus() }
        val unused = awaitValue({ table.state.value.statuses }) { it.size == 2 }.last()
        onUi { table.onDeleteStatus(unused.id) }
        awaitValue({ statuses() }) { it == listOf(sold) }
        awaitValue({ table.state.value.statuses }) { it == listOf(sold) }
    }

    @Test
    fun gradesAreAddedRenamedAndDeletedWithinTheirLimits() {
        val flow = DiagnosticFlow(signedIn)
        val table = flow.table()
        assertEquals(listOf("A+", "A", "B", "C", "D"), awaitValue({ table.state.value.deviceGrades.map { it.grade } }) { it.size == 5 })
        for (name in listOf("E", "F", "G", "H", "I")) {
            onUi { table.onAddDeviceGrade() }
            val added = awaitValue({ table.state.value.deviceGrades }) { it.last().grade == "" }.last()
            onUi { table.onSaveDeviceGrade(added.id, name) }
            awaitValue({ table.state.value.deviceGrades.last().grade }) { it == name }
        }
        onUi { table.onAddDeviceGrade() } // ten is the limit
        assertEquals(MR.strings.limit_reached.localized(), flow.awaitOutput<DiagnosticComponent.Output.Error>().title)
        assertEquals(listOf("A+", "A", "B", "C", "D", "E", "F", "G", "H", "I"), grades())

        val d = table.state.value.deviceGrades.single { it.grade == "D" }
        onUi { table.onSaveDeviceGrade(d.id, " ") } // a blank name deletes the grade
        awaitValue({ grades() }) { "D" !in it }
        awaitValue({ table.state.value.deviceGrades.size }) { it == 9 }
    }
}
