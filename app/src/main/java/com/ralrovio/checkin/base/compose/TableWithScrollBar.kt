/*
 * Draws data tables with a toolbar, a header row and a lazily built, scrollable body. Both public
 * functions turn their flags into a TableActions, where a flag such as disablePrint or
 * showDownload can make an action null and so hide its button, then hand everything to the private
 * ScrollTable. ScrollTable owns the tick map and the print, download, export and select-all flags.
 * The header checkbox writes them, TableRowContent receives the same holders, and the toolbar
 * reads them to decide what is enabled. The R variant always passes false for fetchingData, so it
 * never shows the loading row.
 */
package com.ralrovio.checkin.base.compose

import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.base.uiControls.CheckboxUI
import com.ralrovio.checkin.base.uiControls.SearchBarComposable
import com.ralrovio.checkin.base.uiControls.SearchBarProperties
import com.ralrovio.checkin.base.uiControls.TableButton
import com.ralrovio.checkin.base.uiControls.TableExpandRowProperties
import com.ralrovio.checkin.base.uiControls.TableHeader
import com.ralrovio.checkin.base.uiControls.TableRHeader
import com.ralrovio.checkin.base.uiControls.TableRowComposable
import com.ralrovio.checkin.model.TableButtonAdd
import com.ralrovio.checkin.model.TableColumn
import com.ralrovio.checkin.model.TableRColumn

/**
 * Table of [data] under a toolbar (search bar, filters, add/print/download/export/archive buttons)
 * and a sortable [TableHeader]; rows come from [onGetRow], can be ticked when [showCheckbox] is
 * set, and [onFetchMoreItems] is called whenever the last row scrolls into view.
 */
@Composable
fun <T> TableWithScrollBarComposable(
    columns: List<TableColumn>,
    data: List<T>,
    fetchingData: Boolean = false,
    ignoreFirstRow: Boolean = false,
    disableCheckbox: Boolean = false,
    disableExportCSV: Boolean = false,
    disablePrint: Boolean = false,
    showCheckbox: Boolean = false,
    showDownload: Boolean = true,
    showEditGrade: Boolean = false,
    onEditGrade: (() -> Unit)? = {},
    onRowClick: (row: Int, item: T) -> Unit,
    onPrint: ((List<T>) -> Unit)? = null,
    buttonAdd: TableButtonAdd? = null,
    onDownload: ((List<T>) -> Unit)? = null,
    onExportCSV: ((List<T>) -> Unit)? = null,
    onArchive: ((List<T>) -> Unit)? = null,
    onUnarchive: ((List<T>) -> Unit)? = null,
    onMoreOptions: (@Composable (showMenu: MutableState<Boolean>) -> Unit)? = null,
    onRefresh: (() -> Unit)? = null,
    onFetchMoreItems: () -> Unit,
    headerHeight: Dp = 70.dp,
    rowHeight: Dp = 30.dp,
    cellPadding: Dp = 20.dp,
    backgroundColor: Color = Color.White,
    searchBar: SearchBarProperties? = null,
    previewRow: (@Composable () -> Unit)? = null,
    expandRow: TableExpandRowProperties? = null,
    rowHover: Boolean = true,
    hideTableRows: Boolean = false,
    onGetRow: @Composable (row: Int, item: T) -> Unit,
    filterSection: (@Composable () -> Unit)? = null,
    onSort: ((row: Int, sort: String) -> Unit)? = null,
) = ScrollTable(
    data, fetchingData, ignoreFirstRow, showCheckbox && !disableCheckbox, cellPadding, 0.dp, 40.dp,
    TableActions(
        buttonAdd, if (disablePrint) null else onPrint, if (showDownload) onDownload else null,
        if (disableExportCSV) null else onExportCSV, onArchive, onUnarchive,
        if (showEditGrade) onEditGrade else null, onRefresh, onMoreOptions
    ),
    onRowClick, onFetchMoreItems, headerHeight, rowHeight, backgroundColor, searchBar, previewRow, expandRow,
    rowHover, hideTableRows, filterSection, onGetRow
) { TableHeader(columns = columns, firstWidth = 0.dp, onSort = onSort) }

/**
 * [TableWithScrollBarComposable] for weighted [TableRColumn]s: the header is a [TableRHeader] and
 * [columnWidth] is the width of the selection column.
 */
@Composable
fun <T> TableRWithScrollBarComposable(
    columns: List<TableRColumn>,
    data: List<T>,
    ignoreFirstRow: Boolean = false,
    showCheckbox: Boolean = false,
    showDownload: Boolean = true,
    showEditGrade: Boolean = false,
    onEditGrade: (() -> Unit)? = {},
    buttonAdd: TableButtonAdd? = null,
    onRowClick: (id: Int, item: T) -> Unit,
    onPrint: ((List<T>) -> Unit)? = null,
    onDownload: ((List<T>) -> Unit)? = null,
    onExportCSV: ((List<T>) -> Unit)? = null,
    onRefresh: (() -> Unit)? = null,
    onFetchMoreItems: (() -> Unit),
    columnWidth: Dp = 90.dp,
    headerHeight: Dp = 30.dp,
    rowPadding: Dp = 20.dp,
    searchBar: SearchBarProperties? = null,
    expandRow: TableExpandRowProperties? = null,
    rowHover: Boolean = true,
    onSort: ((index: Int, direction: String) -> Unit)? = null,
    onGetRow: @Composable (index: Int, item: T) -> Unit
) = ScrollTable(
    data, false, ignoreFirstRow, showCheckbox, rowPadding, (columnWidth - 40.dp).coerceAtLeast(0.dp), columnWidth,
    TableActions(
        buttonAdd, onPrint, if (showDownload) onDownload else null, onExportCSV, null, null,
        if (showEditGrade) onEditGrade else null, onRefresh, null
    ),
    onRowClick, onFetchMoreItems, headerHeight, 30.dp, Color.White, searchBar, null, expandRow,
    rowHover, false, null, onGetRow
) { TableRHeader(columns = columns, height = headerHeight, spacing = rowPadding, onSort = onSort) }

/** The toolbar buttons of a table; a null action hides its button. */
private class TableActions<T>(
    val add: TableButtonAdd?,
    val print: ((List<T>) -> Unit)?,
    val download: ((List<T>) -> Unit)?,
    val exportCSV: ((List<T>) -> Unit)?,
    val archive: ((List<T>) -> Unit)?,
    val unarchive: ((List<T>) -> Unit)?,
    val editGrade: (() -> Unit)?,
    val refresh: (() -> Unit)?,
    val moreOptions: (@Composable (showMenu: MutableState<Boolean>) -> Unit)?,
)

/**
 * This is the shared body of both tables. The selection column sits checkStartPadding from the
 * left and is checkColumnWidth wide. The plain table passes cellPadding and 40dp, while the R
 * table passes rowPadding and columnWidth, with checkEndPadding = columnWidth - 40dp floored at
 * zero, so 90dp gives 50dp. The suppression covers casting each row back to T, which is unchecked
 * because T is erased.
 */
@Suppress("UNCHECKED_CAST")
@Composable
private fun <T> ScrollTable(
    data: List<T>,
    fetchingData: Boolean,
    ignoreFirstRow: Boolean,
    selectable: Boolean,
    checkStartPadding: Dp,
    checkEndPadding: Dp,
    checkColumnWidth: Dp,
    actions: TableActions<T>,
    onRowClick: (Int, T) -> Unit,
    onFetchMoreItems: () -> Unit,
    headerHeight: Dp,
    rowHeight: Dp,
    backgroundColor: Color,
    searchBar: SearchBarProperties?,
    previewRow: (@Composable () -> Unit)?,
    expandRow: TableExpandRowProperties?,
    rowHover: Boolean,
    hideTableRows: Boolean,
    filterSection: (@Composable () -> Unit)?,
    onGetRow: @Composable (Int, T) -> Unit,
    header: @Composable () -> Unit,
) {
    // Ticked rows by index; the print/download/export buttons are enabled while any counts. The
    // rows keep writing into the holders they were first drawn with, so new data clears these
    // holders rather than replacing them.
    val checkboxState = remember { mutableStateMapOf<Int, Boolean>() }
    val print = remember { mutableStateOf(false) }
    val download = remember { mutableStateOf(false) }
    val export = remember { mutableStateOf(false) }
    val checkAll = remember { mutableStateOf(false) }
    /**
     * This is keyed on data, so any list not equal to the previous one, including one with rows
     * appended by a fetch, clears every tick. The clearing runs after composition, so the first
     * frame with new data still reads the old ticks.
     */
    LaunchedEffect(data) { checkboxState.clear(); listOf(print, download, export, checkAll).forEach { it.value = false } }
    /**
     * Ticks are matched by position, and with ignoreFirstRow, row 0 never counts. For example,
     * data [a, b, c] with rows 0 and 2 ticked and ignoreFirstRow set gives [c].
     */
    val selected = data.filterIndexed { i, _ -> checkboxState[i] == true && !(ignoreFirstRow && i == 0) }
    // Without a checkbox column every action applies to all rows.
    val targets = if (selectable) selected else data
    /**
     * Without a checkbox column this is true even when data is empty, so the buttons stay enabled
     * and are called with an empty list.
     */
    val anyTarget = !selectable || selected.isNotEmpty()

    Column(modifier = Modifier.fillMaxSize().background(backgroundColor)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            searchBar?.let {
                SearchBarComposable(width = it.size, placeholder = it.title, onClearFilter = it.onClearFilter, onChange = it.onChange)
            }
            filterSection?.invoke()
            // The weighted spacer takes the free width, pushing every action button to the right
            // end of the toolbar, after the search bar and filters.
            Spacer(modifier = Modifier.weight(1f))
            actions.refresh?.let { TableButton(text = "Refresh", onClick = it, width = 100.dp) }
            actions.editGrade?.let { TableButton(text = "Edit grade", onClick = it) }
            // When rows are selectable, print, download and export need both a target and their
            // own flag, so a row ticked while print.value is still false leaves Print disabled.
            // Without a checkbox column the flags are ignored.
            actions.print?.let { TableButton(text = "Print", onClick = { it(targets) }, enabled = anyTarget && (print.value || !selectable)) }
            actions.download?.let { TableButton(text = "Download", onClick = { it(targets) }, enabled = anyTarget && (download.value || !selectable)) }
            actions.exportCSV?.let { TableButton(text = "Export CSV", onClick = { it(targets) }, enabled = anyTarget && (export.value || !selectable)) }
            // Archive and unarchive look only at whether a target exists, not at the flags.
            actions.archive?.let { TableButton(text = "Archive", onClick = { it(targets) }, enabled = anyTarget) }
            actions.unarchive?.let { TableButton(text = "Unarchive", onClick = { it(targets) }, enabled = anyTarget) }
            // showMenu is remembered inside this Box and the button only sets it to true, so
            // closing the menu is left to options, which receives the same holder.
            actions.moreOptions?.let { options ->
                Box {
                    val showMenu = remember { mutableStateOf(false) }
                    TableButton(text = "...", onClick = { showMenu.value = true }, width = 44.dp)
                    options(showMenu)
                }
            }
            // The add button comes last, so it sits at the right end, and its enabled state comes
            // from TableButtonAdd, not from the selection.
            actions.add?.let {
                TableButton(text = it.text, onClick = it.onClick, width = it.width, enabled = it.enabled, fill = true)
            }
        }
        previewRow?.invoke()
        Row(modifier = Modifier.fillMaxWidth().height(headerHeight), verticalAlignment = Alignment.CenterVertically) {
            if (selectable) {
                // The select-all box ticks every index, including row 0 when ignoreFirstRow is
                // set, but turns the flags on only if some other row exists. With one row and
                // ignoreFirstRow, the flags stay false.
                Box(
                    modifier = Modifier.padding(start = checkStartPadding).width(checkColumnWidth),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // Ticking "all" ticks every row; the buttons follow as for single rows.
                    CheckboxUI(checked = checkAll.value, onCheckedChange = { on ->
                        checkAll.value = on
                        data.indices.forEach { checkboxState[it] = on }
                        val any = on && data.size > (if (ignoreFirstRow) 1 else 0)
                        print.value = any
                        download.value = any
                        export.value = any
                    })
                }
            }
            // The header follows the checkbox column in the same row, so its first column starts
            // where the selection column ends.
            header()
        }
        // Hiding rows also drops the fetch trigger and the list state, so showing them again
        // starts at the top.
        if (!hideTableRows) {
            val listState = rememberLazyListState()
            FetchMoreOnScrollEnd(listState, onFetchMoreItems)
            // weight(1f) gives the list all the height left under the toolbar, preview and header.
            Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
                LazyColumn(state = listState, modifier = Modifier.fillMaxSize().padding(end = 12.dp)) {
                    // Rows have no key, so remembered per-row state follows the position.
                    // isExpanded starts true only for expandRow's selectedRowIndex and is rebuilt
                    // in every row whenever that index changes, dropping any toggled state.
                    itemsIndexed(data) { index, item ->
                        val isExpanded = remember(expandRow?.selectedRowIndex) { mutableStateOf(expandRow?.selectedRowIndex == index) }
                        // focused comes from TableRowComposable and tints the row only when
                        // rowHover is set. Each row is at least rowHeight tall but may grow.
                        TableRowComposable(onRowClick = { onRowClick(index, item) }) { focused ->
                            Box(
                                modifier = Modifier.fillMaxWidth().defaultMinSize(minHeight = rowHeight)
                                    .background(if (rowHover && focused) Color(0xFFF0F2FF) else Color.Transparent)
                            ) {
                                // TableRowContent gets the same tick map and flag holders the
                                // toolbar reads, so its writes enable or disable the buttons.
                                // onGetRow is wrapped so the row is cast back to T.
                                TableRowContent(
                                    expandRow, isExpanded, selectable, checkStartPadding, checkEndPadding, ignoreFirstRow,
                                    index, { i, row -> onGetRow(i, row as T) }, item, checkboxState, print, download, export, checkAll
                                )
                            }
                        }
                    }
                    // The spinner is an extra list item, so it counts in totalItemsCount, and the
                    // end check treats it as the last row while it is shown.
                    if (fetchingData) {
                        item {
                            Box(modifier = Modifier.fillMaxWidth().height(60.dp), contentAlignment = Alignment.Center) {
                                CircularProgressIndicator(modifier = Modifier.size(30.dp), color = Color(0xFF626FF5))
                            }
                        }
                    }
                }
                // The scrollbar shares listState and overlays the 12dp end padding left by the
                // list.
                VerticalScrollbar(
                    adapter = rememberScrollbarAdapter(listState),
                    modifier = Modifier.align(Alignment.CenterEnd).fillMaxHeight()
                )
            }
        }
    }
}
