/*
 * Drives batch statuses and device grades through the batch table, both through its callbacks and
 * through clicks and keys on an off-screen scene. Each check reads the result twice: from the
 * table's state, and directly from the diagnostic repository through statuses() and grades().
 * Statuses follow their full life: being set on a batch, created, renamed, and deleted only when
 * no batch uses them. Grades are covered for renaming from the hover icon, the ten-grade limit,
 * deletion by a blank name, a repeated delete that must not report an error, and an edit left
 * untouched.
 */
package com.ralrovio.checkin.diagnostic

import com.ralrovio.checkin.onUi
import com.adcentral.localization.MR
import com.ralrovio.checkin.StandInBackend
import com.ralrovio.checkin.awaitValue
import com.ralrovio.checkin.withDescendants
import com.ralrovio.checkin.click
import com.ralrovio.checkin.text
import com.ralrovio.checkin.type
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.pointer.PointerEventType
import com.ralrovio.checkin.server.model.diagnostic.BatchStatusesResult
import com.ralrovio.checkin.server.model.diagnostic.DeviceGradesRequest
import com.ralrovio.checkin.server.model.diagnostic.DeviceGradesResult
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking

/** Batch statuses and device grades kept from the batch table. */
class StatusesAndGradesTest {
    /**
     * Each test works on a fresh signed-in store built with these gates.
     */
    private val signedIn = StandInBackend.signedInStore(gates = """{"active":true,"credits":5}""")
    private val storeId = signedIn.store.id
    private val repository = signedIn.deps.diagnosticRepository

    /**
     * Reads the statuses back from the repository, not from the table, so an assertion sees what
     * was actually stored.
     */
    private fun statuses() = runBlocking { (repository.getBatchStatuses(storeId) as BatchStatusesResult.Success).batchStatuses }
    /**
     * Only the grade names are kept, so the checks compare plain string lists in stored order.
     */
    private fun grades() = runBlocking { (repository.findDeviceGrades(DeviceGradesRequest(storeId, 20, 0)) as DeviceGradesResult.Success).deviceGrades.map { it.grade } }

    @Test
    fun aNewStoreStartsWithStatusesSetOnABatchFromItsPickerAndCreatedRenamedAndDeletedWhenUnused() {
        val seeded = statuses()
        // A new store already holds three statuses, in this order.
        assertEquals(listOf("Received", "Testing", "Done"), seeded.map { it.name })
        // The id of the first seeded status is passed as statusId.
        val batch = signedIn.seedBatch("PO-1", seeded.first().id) // as the batch form gives it the first status
        val flow = DiagnosticFlow(signedIn)
        val table = flow.table()
        // The rows have to be present before the scene is drawn, or the clicks below find no
        // picker.
        awaitValue({ table.state.value.deviceBatches }) { it.isNotEmpty() }
        val scene = table.scene()
        scene.click("Received") // the row's picker
        scene.click("Done")
        // Picking Done is verified in storage: the single batch's statusId becomes the last seeded
        // status's id.
        awaitValue({ signedIn.batches().single().statusId }) { it == seeded.last().id }

        scene.click("Done") // the row's picker again: its menu edits the statuses
        scene.click(MR.strings.diagnostic_table_batch_status_edit.localized())
        scene.click("+ " + MR.strings.create_new_status.localized())
        // The fourth status is the one just created; taking .last() relies on new statuses being
        // appended.
        val created = awaitValue({ table.state.value.statuses }) { it.size == 4 }.last()
        // The scene is closed before the remaining steps, which call the table directly.
        onUi { scene.close() }
        // Comparing with seeded + created checks both that the three seeded statuses are untouched
        // and that the new one was stored last.
        assertEquals(seeded + created, statuses())
        assertEquals(MR.strings.settings_status_item_new.localized(), created.name)

        // The xor flips the low 24 bits, so the colour is certain to differ; for example 0x123456
        // becomes 0xEDCBA9.
        val sold = created.copy(name = "Sold", color = created.color xor 0xFFFFFF)
        onUi { table.onUpdateStatus(sold) }
        awaitValue({ statuses().last() }) { it == sold }
        onUi { table.onChangeStatus(table.state.value.deviceBatches.single(), sold) }
        awaitValue({ signedIn.batches().single().statusId }) { it == sold.id }

        // sold is the batch's current status, so the delete is refused and reported as an Error
        // output, and the list is left as it was.
        onUi { table.onDeleteStatus(sold.id) } // still set on the batch: kept
        flow.awaitOutput<DiagnosticComponent.Output.Error>()
        assertEquals(seeded + sold, statuses())
        // seeded[1] (Testing) is set on no batch, so this delete goes through.
        onUi { table.onDeleteStatus(seeded[1].id) }
        awaitValue({ statuses() }) { it == listOf(seeded[0], seeded[2], sold) }
        // The table drops it too, and the remaining statuses keep their order.
        awaitValue({ table.state.value.statuses }) { it == listOf(seeded[0], seeded[2], sold) }
        // Deleting statuses left the batch itself in place.
        assertEquals(batch.id, signedIn.batches().single().id)
    }

    @Test
    fun deletingAStatusAlreadyDeletedElsewhereIsReported() {
        val flow = DiagnosticFlow(signedIn)
        val table = flow.table()
        // Waiting for all three statuses ensures that .last() is Done and not a partly loaded
        // list.
        val done = awaitValue({ table.state.value.statuses }) { it.size == 3 }.last()
        // The table's state still lists Done, so the delete below targets an id that is no longer
        // stored.
        runBlocking { repository.deleteBatchStatus(done.id) } // from another window
        onUi { table.onDeleteStatus(done.id) }
        flow.awaitOutput<DiagnosticComponent.Output.Error>()
    }

    @OptIn(InternalComposeUiApi::class) // a key event built by hand
    @Test
    fun aGradeIsRenamedFromTheEditIconItsCellShowsOnHoverAndAnAddedOneIsNamedAtOnce() {
        val table = DiagnosticFlow(signedIn).table()
        awaitValue({ table.state.value.deviceGrades.size }) { it == 5 }
        val scene = table.scene()
        // This enters grade editing; the icon to rename a single grade appears only while its cell
        // is hovered.
        scene.click("Edit grade")
        // The scene is rendered again on each attempt until a node reads A+, and that node's
        // bounds become the hover target.
        val cell = awaitValue({ onUi { scene.render(); scene.semanticsOwners.first().unmergedRootSemanticsNode.withDescendants().firstOrNull { it.text == "A+" } } }) { it != null }!!.boundsInRoot
        onUi { scene.sendPointerEvent(PointerEventType.Move, cell.center) }
        // The icon has no text, so it is picked as the textless node whose centre lies inside the
        // A+ cell.
        scene.click { it.text.isEmpty() && cell.contains(it.boundsInRoot.center) } // the edit icon
        scene.type("S")
        // Enter commits the typed name; the first stored grade then reads S in place of A+.
        onUi { scene.sendKeyEvent(KeyEvent(Key.Enter, KeyEventType.KeyDown)) }
        awaitValue({ grades() }) { it.first() == "S" }

        scene.click("Add Grade")
        val added = awaitValue({ table.state.value.deviceGrades }) { it.size == 6 }.last()
        // The new grade opens straight away for naming, so the typing below goes into its field.
        awaitValue({ table.state.value.updatingDeviceGradeId }) { it == added.id } // opened for its name
        scene.type("E")
        onUi { scene.sendKeyEvent(KeyEvent(Key.Enter, KeyEventType.KeyDown)) }
        // The added grade ends up as E, not blank, and every other grade keeps its place.
        awaitValue({ grades() }) { it == listOf("S", "A", "B", "C", "D", "E") } // named, never left empty
        onUi { scene.close() }
    }

    @Test
    fun gradesAreAddedRenamedAndDeletedWithinTheirLimits() {
        val flow = DiagnosticFlow(signedIn)
        val table = flow.table()
        // A new store starts with these five grades, in this order.
        assertEquals(listOf("A+", "A", "B", "C", "D"), awaitValue({ table.state.value.deviceGrades.map { it.grade } }) { it.size == 5 })
        for (name in listOf("E", "F", "G", "H", "I")) {
            onUi { table.onAddDeviceGrade() }
            // A new grade starts with an empty name, which is how the loop finds the one it just
            // added.
            val added = awaitValue({ table.state.value.deviceGrades }) { it.last().grade == "" }.last()
            onUi { table.onSaveDeviceGrade(added.id, name) }
            awaitValue({ table.state.value.deviceGrades.last().grade }) { it == name }
        }
        // After the loop there are 5 + 5 = 10 grades, so an eleventh is refused and reported with
        // the limit_reached title.
        onUi { table.onAddDeviceGrade() } // ten is the limit
        assertEquals(MR.strings.limit_reached.localized(), flow.awaitOutput<DiagnosticComponent.Output.Error>().title)
        // The refused add stored nothing, and the ten names keep the order in which they were
        // added.
        assertEquals(listOf("A+", "A", "B", "C", "D", "E", "F", "G", "H", "I"), grades())

        val d = table.state.value.deviceGrades.single { it.grade == "D" }
        // A name that is only whitespace counts as blank.
        onUi { table.onSaveDeviceGrade(d.id, " ") } // a blank name deletes the grade
        awaitValue({ grades() }) { "D" !in it }
        awaitValue({ table.state.value.deviceGrades.size }) { it == 9 }

        // The count of outputs so far is the baseline for checking that no further Error arrives.
        val errors = flow.outputs.size
        val e = table.state.value.deviceGrades.single { it.grade == "E" }
        // Both calls run in one onUi block, so the second one runs while the first may still be in
        // progress.
        onUi { table.onDeleteDeviceGrade(e.id); table.onDeleteDeviceGrade(e.id) } // the delete icon, then its emptied field leaving focus
        awaitValue({ table.state.value.deviceGrades.size }) { it == 8 }
        // The pause gives any late error time to reach outputs before the count is compared.
        Thread.sleep(300)
        assertEquals(errors, flow.outputs.size) // deleted once: no "not found" error
    }

    @OptIn(InternalComposeUiApi::class) // a key event built by hand
    @Test
    fun aGradeOpenedForEditingAndLeftUntouchedIsKept() {
        val table = DiagnosticFlow(signedIn).table()
        awaitValue({ table.state.value.deviceGrades.size }) { it == 5 }
        val scene = table.scene()
        scene.click("Edit grade")
        val cell = awaitValue({ onUi { scene.render(); scene.semanticsOwners.first().unmergedRootSemanticsNode.withDescendants().firstOrNull { it.text == "A" } } }) { it != null }!!.boundsInRoot
        onUi { scene.sendPointerEvent(PointerEventType.Move, cell.center) }
        scene.click { it.text.isEmpty() && cell.contains(it.boundsInRoot.center) } // the edit icon
        // Tab moves focus out of the opened field without any edit, the case that must not save an
        // empty name.
        onUi { scene.render(); scene.sendKeyEvent(KeyEvent(Key.Tab, KeyEventType.KeyDown)); scene.render() } // the field leaves focus
        // The pause gives any save that focus loss might trigger time to reach storage before
        // grades() is read.
        Thread.sleep(500)
        assertEquals(listOf("A+", "A", "B", "C", "D"), grades())
        onUi { scene.close() }
    }
}
