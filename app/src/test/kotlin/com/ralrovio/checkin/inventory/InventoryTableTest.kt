/*
 * Exercises InventoryTableScreenModel against the signed-in store's inventory repository, calling
 * the model directly and, where the UI takes part, pressing and typing on an off-screen
 * InventoryTableComposable. Items are seeded in bulk through the repository, then results are
 * checked in both the model's state and the stored items. The press and type helpers find
 * semantics nodes by their text, content description or field text, and invoke the node's click or
 * set-text action directly rather than sending pointer or key events. Covered are paging and
 * filters, creating, editing, deleting and moving items, CSV import and export, the PDF report,
 * templates, and duplicate checks.
 */
package com.ralrovio.checkin.inventory

import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.ralrovio.checkin.shown
import com.ralrovio.checkin.useAppResources
import com.adcentral.client.model.checkin.BulkInventoryItem
import com.adcentral.client.model.checkin.CheckinInventoryCategories
import com.adcentral.client.model.checkin.CheckinInventoryCategories.ACCESSORIES
import com.adcentral.client.model.checkin.CheckinInventoryCategories.PARTS
import com.adcentral.client.model.checkin.CheckinInventoryPartTypes
import com.adcentral.client.model.checkin.InventoryItem
import com.adcentral.client.model.device.DeviceTypes.SMARTPHONE
import com.opencsv.CSVReader
import com.ralrovio.checkin.StandInBackend
import com.ralrovio.checkin.awaitValue
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.inventory.table.InventoryTableComposable
import com.ralrovio.checkin.inventory.table.InventoryTableScreenModel
import java.io.File
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper

/** The inventory jobs, driven through the table's screen model against the backend stand-in. */
class InventoryTableTest {
    private val signedIn = StandInBackend.signedInStore()
    private val repository = signedIn.deps.inventoryRepository
    private val storeId = signedIn.store.id
    /**
     * Every CSV and PDF file a test writes goes into this temporary directory.
     */
    private val dir: File = Files.createTempDirectory("inventory").toFile()

    init { useAppResources() }

    /** Adds items as a CSV import would send them (test set-up). */
    private fun seed(vararg names: String, skus: (String) -> List<String> = { listOf("SKU-$it") }, models: List<String> = listOf("iPhone 13"), brand: String = "Apple", partType: String = "Screen") =
        runBlocking {
            // One bulk call creates all the items; each is a part on shelf 3 with 2 in orders,
            // tracked and taxable, costing 40.0 and selling at 99.0, with SKU-<name> as its SKU
            // unless skus says otherwise.
            repository.bulkCreateInventoryItems(names.map {
                BulkInventoryItem(storeId, PARTS, it, skus(it), partType, true, 3, 2, 40.0, 99.0, listOf(SMARTPHONE), listOf(brand), models, taxes = true)
            })
        }

    /**
     * Reads up to 500 items of the category from the repository, with an empty search and no
     * filters, so the check does not depend on what the table shows.
     */
    private fun stored(category: CheckinInventoryCategories = PARTS): List<InventoryItem> = runBlocking {
        repository.findInventoryItemsByStore("", storeId, category, emptyList(), emptyList(), emptyList(), emptyList(), 0, 500).items
    }

    /** The table as the program builds it, once brands and the first page are in. */
    private fun table(rows: Int = 0): InventoryTableScreenModel = InventoryTableScreenModel(signedIn.store, repository).also { model ->
        awaitValue<InventoryTableScreenModel.State>({ model.state.value }) { !it.loading && it.brandConfigurations.isNotEmpty() && it.inventoryItems.size >= rows }
    }

    /**
     * Each step narrows the filter to a single entry, in order: device type, then brand, then
     * model.
     */
    private fun InventoryTableScreenModel.pick(types: String, brand: String, model: String) {
        onSetDeviceType(listOf(types))
        onSetBrand(listOf(brand))
        onSetModels(listOf(model))
    }

    /** The table's screen, drawn off-screen. */
    private fun screen(model: InventoryTableScreenModel) = ImageComposeScene(1600, 1000) { InventoryTableComposable(model) }

    /**
     * A Text entry must match exactly, while the ContentDescription only has to contain the string
     * among its entries.
     */
    private fun SemanticsNode.says(text: String) =
        config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } || text in config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    /** Clicks the enabled control showing [text] (its label or icon description). */
    private fun ImageComposeScene.press(text: String) = awaitValue({
        // Disabled nodes are skipped, so press keeps waiting while a button such as Save is still
        // disabled.
        shown().firstOrNull { it.says(text) && SemanticsActions.OnClick in it.config && SemanticsProperties.Disabled !in it.config }
    }) { it != null }!!.config[SemanticsActions.OnClick].action!!.invoke()

    /** Types [text] into the field holding (or hinting) [field]. */
    private fun ImageComposeScene.type(field: String, text: String) = awaitValue({
        // A field can be found by its current text as well as by its label or hint, and SetText
        // replaces the whole content instead of appending.
        shown().firstOrNull { SemanticsActions.SetText in it.config && (it.config.getOrNull(SemanticsProperties.EditableText)?.text == field || it.says(field)) }
    }) { it != null }!!.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))

    /**
     * Each call overwrites the same import.csv; the header names the thirteen columns that each
     * row string must follow.
     */
    private fun csv(vararg rows: String) = File(dir, "import.csv").apply {
        writeText((listOf("Type of Item,Device Type,Brand,Model,Item Name,Category Type,Track Inventory,On Shelf,In Orders,Taxable,Cost,Selling Price,SKU") + rows).joinToString("\n"))
    }.path

    @Test
    fun browseSearchesFiltersAndPages() {
        // The zero-padded names, Screen 00 to Screen 54, sort in numeric order.
        seed(*Array(55) { "Screen %02d".format(it) })
        seed("Battery S23", models = listOf("Galaxy S23"), brand = "Samsung")
        val model = table(50)
        // 55 screens plus the battery make 56 rows in total, while the first page holds 50.
        awaitValue({ model.state.value }) { it.queryInventoryTotalRows == 56 }
        // The extra fetch is made only if the remaining 6 rows have not arrived yet, since paging
        // may already have happened.
        if (model.state.value.inventoryItems.size < 56) model.onFetchMoreItems()
        awaitValue({ model.state.value.inventoryItems.size }) { it == 56 }

        // The battery's SKU is SKU-Battery S23, so this lower-case search shows SKUs are matched
        // regardless of case.
        model.onSearchInventoryItems("sku-battery")
        awaitValue({ model.state.value.inventoryItems.map { it.name } }) { it == listOf("Battery S23") }
        model.onSearchInventoryItems("")
        model.onSetDeviceType(listOf("Smartphone"))
        model.onSetBrand(listOf("Samsung"))
        awaitValue({ model.state.value.inventoryItems.map { it.name } }) { it == listOf("Battery S23") }
    }

    @Test
    fun partsCountStaysWholeAfterAnotherCategory() {
        // 61 screens plus the 4 cameras seeded next make 65 parts.
        seed(*Array(61) { "Screen %02d".format(it) })
        seed("Camera 1", "Camera 2", "Camera 3", "Camera 4", partType = "Camera")
        val model = table(50)
        // The store's own part type ("Camera") arrives after the first page was asked for.
        fun wholeList() {
            awaitValue({ model.state.value.let { it.queryInventoryTotalRows to it.inventoryItems.size } }) { it == 65 to 50 }
            model.onFetchMoreItems()
            // Counting distinct names means a page loaded twice cannot make up the 65.
            awaitValue({ model.state.value.inventoryItems.map { it.name }.toSet().size }) { it == 65 }
        }
        wholeList()
        model.onSetCategory(ACCESSORIES)
        // No accessories exist, so the total drops to 0 before Parts is chosen again.
        awaitValue({ model.state.value.queryInventoryTotalRows }) { it == 0 }
        model.onReset()
        wholeList()
        // Accessories' empty last page ended paging; choosing Parts again pages on to the end.
        model.onSetCategory(ACCESSORIES)
        awaitValue({ model.state.value.queryInventoryTotalRows }) { it == 0 }
        model.onSetCategory(PARTS)
        wholeList()
    }

    @Test
    fun createsAnItem() {
        val model = table()
        model.pick("Smartphone", "Apple", "iPhone 13")
        model.onAddNewItem()
        model.onSetNewItem(model.state.value.newInventoryItem!!.copy(name = "Screen iPhone 13", partType = "Screen", skus = listOf("SCR-13"), sellingPrice = 99.0))
        // The check runs on its own and no duplicate name exists, so the error flag is cleared
        // here.
        model.setNameError(false) // the name, typed last, is no duplicate
        assertTrue(model.state.value.allowSaveNewItem)
        model.onSaveInventoryItem()
        awaitValue({ model.state.value.inventoryItems.map { it.name } }) { it == listOf("Screen iPhone 13") }
        val item = stored().single()
        // The part type given as the string Screen is stored as the SCREEN entry.
        assertEquals(CheckinInventoryPartTypes.SCREEN, item.partType)
        assertEquals(listOf("SCR-13"), item.skus)
        assertEquals(listOf("iPhone 13"), item.deviceModels.map { it.name })
        // taxable was not set on the copy, so true comes from the new item's defaults.
        assertTrue(item.taxable, "parts are taxable by default")
    }

    @Test
    fun editsAndQuickEditsAnItem() {
        seed("Screen iPhone 13")
        val model = table(1)
        val row = model.state.value.inventoryItems.single()
        val scene = screen(model)
        // Opens the editor for the single row, whose fields start out holding the stored name and
        // SKU.
        scene.press("Edit")
        // The item's own SKU is no duplicate, so Save stays enabled.
        scene.type("SKU-Screen iPhone 13", "SKU-Screen iPhone 13,SCR-13B")
        // The name field is found by its current text and replaced as a whole.
        scene.type("Screen iPhone 13", "Screen iPhone 13 OLED")
        scene.press("Save")
        awaitValue({ model.state.value.inventoryItems.map { it.name } }) { it == listOf("Screen iPhone 13 OLED") }
        scene.close()
        stored().single().let {
            assertEquals(listOf("SKU-Screen iPhone 13", "SCR-13B"), it.skus)
            assertEquals(listOf("iPhone 13"), it.deviceModels.map { m -> m.name }, "an edit keeps the compatible models")
        }

        // These quick edits toggle a flag on the row by its id without opening the editor, and
        // each is checked in state and then in storage.
        model.updateTaxableInventoryItem(row.id, false)
        awaitValue({ model.state.value.inventoryItems.single().taxable }) { !it }
        model.updateTrackInventoryInventoryItem(row.id, false)
        awaitValue({ model.state.value.inventoryItems.single().trackInventory }) { !it }
        stored().single().let { assertFalse(it.taxable); assertFalse(it.trackInventory) }
    }

    @Test
    fun deletesAnItem() {
        seed("Screen iPhone 13", "Screen iPhone 14")
        val model = table(2)
        // Only the checked name's id is passed, so the other item must be kept.
        model.onDeleteInventoryItem(model.state.value.inventoryItems.first { it.name == "Screen iPhone 13" }.id)
        awaitValue({ model.state.value.inventoryItems.map { it.name } }) { it == listOf("Screen iPhone 14") }
        assertEquals(listOf("Screen iPhone 14"), stored().map { it.name })
    }

    @Test
    fun movesCheckedItemsToAnotherCategory() {
        seed("Case iPhone 13", "Screen iPhone 13")
        val model = table(2)
        // Only the case is checked; the screen stays in Parts as the control.
        model.addItemToCheckedRows(model.state.value.inventoryItems.first { it.name == "Case iPhone 13" }.id)
        model.onSetCategory(ACCESSORIES)
        model.pick("Smartphone", "Apple", "iPhone 14")
        val scene = screen(model)
        // The target category differs from the items' own, so moving opens the prompt below
        // instead of moving right away.
        model.onMoveItems()
        // The prompt asks for the item's part type in the new category.
        scene.press("Screen")
        scene.press("Case")
        scene.press("Save")
        // The prompt closes once the move is saved.
        awaitValue({ model.state.value.showCategoryMigrationModal }) { !it }
        scene.close()
        val moved = stored(ACCESSORIES).single()
        assertEquals("Case iPhone 13" to CheckinInventoryPartTypes.CASE, moved.name to moved.partType)
        // The target model iPhone 14 takes the place of iPhone 13, and the unchecked screen stays
        // in Parts.
        assertEquals(listOf("iPhone 14"), moved.deviceModels.map { it.name })
        assertEquals(listOf("Screen iPhone 13"), stored().map { it.name })
    }

    @Test
    fun keepsTheStoresOwnPartTypesAndDeviceKinds() {
        val model = table()
        val scene = screen(model)
        seed("Screen iPhone 13") // added meanwhile: Refresh shows it
        scene.press("Refresh")
        awaitValue({ model.state.value.inventoryItems.map { it.name } }) { it == listOf("Screen iPhone 13") }

        scene.press("Device type")
        // Drone is typed as a custom device type in the field labelled Other device type, and
        // after Add it becomes the selected type.
        scene.type("Other device type", "Drone")
        scene.press("Add")
        awaitValue({ model.state.value.selectedDeviceType }) { it == listOf("Drone") }
        scene.close()
        // The custom type is stored for the store, not only kept in the screen's state.
        assertEquals(listOf("Drone"), runBlocking { repository.findOtherDeviceType(storeId) }.map { it.deviceName })
        model.onAddNewItem()
        // A new item for the custom type can use a part type given as free text.
        model.onSetNewItem(model.state.value.newInventoryItem!!.copy(name = "Drone Propeller", partType = "Propeller"))
        model.onSaveInventoryItem()
        awaitValue({ stored().map { it.name } }) { "Drone Propeller" in it }

        model.pick("Smartphone", "Apple", "iPhone 13")
        model.onAddNewItem()
        model.onSetNewItem(model.state.value.newInventoryItem!!.copy(name = "Gasket iPhone 13", partType = "Gasket", skus = listOf("GSK-13")))
        model.onSaveInventoryItem()
        awaitValue({ model.state.value.otherParts }) { "Gasket" in it }
        // Gasket is not among the known part types, so partType stays null and the name goes into
        // otherPartType, which is also offered in otherParts.
        stored().first { it.name == "Gasket iPhone 13" }.let { assertNull(it.partType); assertEquals("Gasket", it.otherPartType) }
    }

    @Test
    fun importsItemsFromCsv() {
        seed("Screen iPhone 13")
        val model = table(1)
        model.showImportModal(true)
        // The row fills the thirteen header columns in order; iPhone 13|iPhone 14 lists two models
        // split on |, and yes reads as true.
        model.onFileDropped(csv("Parts,Smartphone,Apple,iPhone 13|iPhone 14,Battery iPhone 13,Battery,yes,5,1,yes,20,59,BAT-13"))
        awaitValue({ model.state.value.importInventoryItems.map { it.itemValid } }) { it == listOf(true) }
        model.onImportData()
        // The imported item sorts before the one shown already, and is listed too.
        awaitValue({ model.state.value.inventoryItems.map { it.name } }) { it == listOf("Battery iPhone 13", "Screen iPhone 13") }
        stored().first { it.name == "Battery iPhone 13" }.let {
            assertEquals("Battery iPhone 13" to CheckinInventoryPartTypes.BATTERY, it.name to it.partType)
            assertEquals(listOf("BAT-13"), it.skus)
            // 5 comes from the On Shelf column and 59 from Selling Price, stored as 59.0.
            assertEquals(5 to 59.0, it.onShelf to it.sellingPrice)
            assertEquals(listOf("iPhone 13", "iPhone 14"), it.deviceModels.map { m -> m.name })
        }
    }

    @Test
    fun exportsCsvAndPdfReport() {
        // The assets directory under Resources.temp is created before anything is exported.
        File("${Resources.temp}/assets").mkdirs()
        seed("Screen iPhone 13")
        val model = table(1)
        model.onSetCheckAll(true)
        awaitValue({ model.state.value.checkedRows.size }) { it == 1 }

        val csvFile = File(dir, "out.csv")
        model.onDownloadCsvInventory(csvFile.path)
        // The file is read only once it exists; two rows means the header plus the single checked
        // item.
        val rows = awaitValue({ if (csvFile.exists()) CSVReader(csvFile.reader()).use { it.readAll() } else null }) { it?.size == 2 }!!
        assertEquals(rows[0].size, rows[1].size, "every column has its value")
        // The seed's values come back as text; 3 and 2 are followed by 5, which equals their sum.
        assertEquals(listOf("Screen iPhone 13", "SKU-Screen iPhone 13", "Screen", "true", "3", "2", "5", "true", "40.0", "99.0"), rows[1].toList())

        val pdfFile = File(dir, "report.pdf")
        model.onDownloadPdfInventory(pdfFile.path)
        // Loading fails while the PDF is missing or still being written, and runCatching turns
        // that into null, so the wait simply tries again.
        val text = awaitValue({ runCatching { Loader.loadPDF(pdfFile).use { PDFTextStripper().getText(it) } }.getOrNull() }) { it != null }!!
        assertTrue("Screen iPhone 13" in text && signedIn.store.name in text, text)
    }

    @Test
    fun duplicateNamesAndSkusAreCaughtAndBlockSaving() {
        seed("Screen iPhone 13", skus = { listOf("SCR-13") })
        val model = table(1)
        val own = model.state.value.inventoryItems.single()
        runBlocking {
            // Id 0 stands for a new item; the lower-case name with a trailing space still counts
            // as a duplicate.
            assertTrue(model.verifyItemDuplicated(0, "screen iphone 13 ", "Screen"))
            assertFalse(model.verifyItemDuplicated(0, "Screen iPhone 13", "Battery"), "another part type is another item")
            assertFalse(model.verifyItemDuplicated(own.id, "Screen iPhone 13", "Screen"), "an item does not clash with itself")
            // SKUs are compared regardless of case.
            assertTrue(model.verifySkuDuplicated("scr-13"))
            assertFalse(model.verifySkuDuplicated("SCR-14"))
        }
        model.pick("Smartphone", "Apple", "iPhone 13")
        model.onAddNewItem()
        model.onSetNewItem(model.state.value.newInventoryItem!!.copy(name = "Screen iPhone 13", partType = "Screen", skus = listOf("SCR-13")))
        // Save is allowed until either duplicate flag is set, and each flag on its own blocks it.
        assertTrue(model.state.value.allowSaveNewItem)
        model.setNameError(true)
        assertFalse(model.state.value.allowSaveNewItem)
        model.setNameError(false)
        model.setSkuError(true)
        assertFalse(model.state.value.allowSaveNewItem)

        // A long SKU list's check answers after the duplicate typed next; only the answer for the current text counts.
        val scene = screen(model)
        // Sixty SKUs, NEW-1 to NEW-60, make a slow check, so its answer can arrive after the one
        // for the duplicate text typed next.
        val many = (1..60).joinToString(",") { "NEW-$it" }
        // The SKU field currently reads SCR-13; it is filled with the long list and then set back
        // to the duplicate.
        scene.type("SCR-13", many)
        scene.type(many, "SCR-13")
        // The pause lets both checks finish; the error flag must reflect the last text, SCR-13.
        Thread.sleep(2000)
        scene.close()
        assertTrue(model.state.value.hasSkuError)
        assertFalse(model.state.value.allowSaveNewItem)
    }

    @Test
    fun importRejectsRowsWithUnknownModelsOrKnownSkus() {
        seed("Screen iPhone 13", skus = { listOf("SCR-13") })
        val model = table(1)
        model.showImportModal(true)
        // The known SKUs have to be loaded before the file is dropped, or the third row's clash
        // with SCR-13 could not be detected.
        awaitValue({ model.state.value.inventorySkus }) { it == listOf("SCR-13") }
        model.onFileDropped(csv(
            "Parts,Smartphone,Apple,iPhone 13,Battery iPhone 13,Battery,yes,5,1,yes,20,59,BAT-13",
            "Parts,Smartphone,Apple,iPhone 99,Battery iPhone 99,Battery,yes,5,1,yes,20,59,BAT-99",
            "Parts,Smartphone,Samsung,Galaxy S23,Screen S23,Screen,yes,5,1,yes,20,59,SCR-13",
        ))
        // The first row is valid; the second names an unknown model, iPhone 99; the third reuses
        // the stored SKU SCR-13.
        awaitValue({ model.state.value.importInventoryItems.map { it.itemValid } }) { it == listOf(true, false, false) }
        model.onImportData()
        // Only the valid row is stored next to the seeded item, so the invalid rows do not create
        // items.
        awaitValue({ stored().map { it.name }.sorted() }) { it.size > 1 }.let { assertEquals(listOf("Battery iPhone 13", "Screen iPhone 13"), it) }
    }

    @Test
    fun downloadsTheCsvAndDeviceModelsTemplates() {
        val model = table()
        awaitValue({ model.state.value.allModels }) { it.isNotEmpty() }
        fun File.rows() = CSVReader(reader()).use { it.readAll() }.map { it.toList() }
        model.onDownloadCsvTemplate(File(dir, "template.csv").path)
        // The written template must match the bundled asset exactly, row by row.
        assertEquals(File(javaClass.getResource("/assets/Inventory-CSV-Template.csv")!!.toURI()).rows(), File(dir, "template.csv").rows())
        model.onDownloadDeviceModels(File(dir, "models.csv").path)
        val rows = File(dir, "models.csv").rows()
        assertEquals(listOf("Device Type", "Device Brand", "Device Model"), rows.first())
        // Each model row gives type, brand and model, with the type written as
        // SMARTPHONE.toString().
        assertTrue(listOf(SMARTPHONE.toString(), "Apple", "iPhone 13") in rows, rows.toString())
    }

    @Test
    fun migrationPromptOnlyForAnotherCategoryAndCancelMovesNothing() {
        seed("Screen iPhone 13", "Case iPhone 13")
        val model = table(2)
        val case = model.state.value.inventoryItems.first { it.name == "Case iPhone 13" }.id
        model.addItemToCheckedRows(case)
        model.pick("Smartphone", "Apple", "iPhone 14")
        model.onMoveItems()
        // Moving within the item's own category asks nothing, updates the item's models directly,
        // and clears the checked rows.
        assertFalse(model.state.value.showCategoryMigrationModal, "same category: no prompt")
        awaitValue({ runBlocking { repository.findInventoryItemById(case) }!!.deviceModels.map { it.name } }) { it == listOf("iPhone 14") }
        awaitValue({ model.state.value.checkedRows }) { it.isEmpty() }

        model.addItemToCheckedRows(case)
        model.onSetCategory(ACCESSORIES)
        model.pick("Smartphone", "Apple", "iPhone 14")
        model.onMoveItems()
        assertTrue(model.state.value.showCategoryMigrationModal)
        // Closing the prompt cancels the move, so both items stay in Parts under their old names.
        model.onCloseMigrationCategoryModal()
        assertFalse(model.state.value.showCategoryMigrationModal)
        assertEquals(listOf("Case iPhone 13", "Screen iPhone 13"), stored().map { it.name }.sorted(), "cancel moves nothing")
    }

    @Test
    fun allModelsReloadsTheListForEveryModel() {
        seed("Screen A", models = listOf("iPhone 14"))
        seed("Screen B", models = listOf("iPhone 13"))
        val model = table(2)
        model.pick("Smartphone", "Apple", "iPhone 13")
        awaitValue({ model.state.value.inventoryItems.map { it.name } }) { it == listOf("Screen B") }
        // Selecting all models removes the single-model filter, so the list is loaded again and
        // shows both screens.
        model.onSelectAll(true)
        awaitValue({ model.state.value.inventoryItems.map { it.name } }) { it == listOf("Screen A", "Screen B") }
    }
}
