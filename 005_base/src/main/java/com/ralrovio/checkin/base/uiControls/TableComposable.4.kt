package com.ralrovio.checkin.base.uiControls

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.base.compose.TableWithScrollBarComposable
import com.ralrovio.checkin.model.TableButtonAdd
import com.ralrovio.checkin.model.TableColumn

// Lays out a table with its options and passes them on to the scrollable table composable.
@Composable
fun <T> TableComposable(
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
    buttonAdd: TableButtonAdd? = null,
    onRowClick: (
        row: Int,
        item: T
    ) -> Unit,
    onPrint: ((listOfSelectionItems: List<T>) -> Unit)? = null,
    onDownload: ((listOfSelectionItems: List<T>) -> Unit)? = null,
    onExportCSV: ((listOfSelectionItems: List<T>) -> Unit)? = null,
    onArchive: ((listOfSelectionItems: List<T>) -> Unit)? = null,
    onUnarchive: ((listOfSelectionItems: List<T>) -> Unit)? = null,
    onMoreOptions: (@Composable (
        showMenu: MutableState<Boolean>
    ) -> Unit)? = null,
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
    filterSection: (@Composable () -> Unit)? = null,
    onSort: ((row: Int, sort: String) -> Unit)? = null,
    onGetRow: @Composable (
        row: Int,
        item: T
    ) -> Unit,
) {

    // Every parameter is passed on by name and unchanged, so any defaults
    // TableWithScrollBarComposable declares are never reached from here; the defaults above decide
    // what it receives, and a default must be changed in this signature to take effect.
    // onEditGrade defaults to an empty lambda, not null as the other optional callbacks do, so
    // omitting it still forwards a non-null handler; only an explicit null forwards null. The
    // argument order differs from the signature (buttonAdd, onGetRow), which is harmless because
    // every argument is named.
    TableWithScrollBarComposable(
        columns = columns,
        data = data,
        fetchingData = fetchingData,
        ignoreFirstRow = ignoreFirstRow,
        disableCheckbox = disableCheckbox,
        disableExportCSV = disableExportCSV,
        disablePrint = disablePrint,
        showCheckbox = showCheckbox,
        showDownload = showDownload,
        showEditGrade = showEditGrade,
        onEditGrade = onEditGrade,
        onRowClick = onRowClick,
        onPrint = onPrint,
        buttonAdd = buttonAdd,
        onDownload = onDownload,
        onExportCSV = onExportCSV,
        onArchive = onArchive,
        onUnarchive = onUnarchive,
        onMoreOptions = onMoreOptions,
        onRefresh = onRefresh,
        onFetchMoreItems = onFetchMoreItems,
        headerHeight = headerHeight,
        rowHeight = rowHeight,
        cellPadding = cellPadding,
        backgroundColor = backgroundColor,
        searchBar = searchBar,
        previewRow = previewRow,
        expandRow = expandRow,
        rowHover = rowHover,
        hideTableRows = hideTableRows,
        onGetRow = onGetRow,
        filterSection = filterSection,
        onSort = onSort
    )
}
