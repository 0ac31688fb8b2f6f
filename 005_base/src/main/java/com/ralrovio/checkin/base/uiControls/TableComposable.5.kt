package com.ralrovio.checkin.base.uiControls

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.base.compose.TableRWithScrollBarComposable
import com.ralrovio.checkin.model.TableButtonAdd
import com.ralrovio.checkin.model.TableRColumn

// Table composable that forwards its arguments to the scrollable table composable,
// applying the defaults for omitted options.
@Composable
fun <T> TableRComposable(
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
    expandRow : TableExpandRowProperties? = null,
    rowHover: Boolean = true,
    onSort: ((index: Int, direction: String) -> Unit)? = null,
    onGetRow: @Composable (index: Int, item: T) -> Unit
) {
    // Arguments are passed by position, so their order must match the callee's parameter list
    // exactly. Neighbouring values share a type (four Booleans, three Dp sizes, several nullable
    // callbacks), so a reordered or inserted parameter there could still compile while silently
    // swapping values. onEditGrade is forwarded as an empty lambda, not null, when omitted.
    TableRWithScrollBarComposable(
        columns,
        data,
        ignoreFirstRow,
        showCheckbox,
        showDownload,
        showEditGrade,
        onEditGrade,
        buttonAdd,
        onRowClick,
        onPrint,
        onDownload,
        onExportCSV,
        onRefresh,
        onFetchMoreItems,
        columnWidth,
        headerHeight,
        rowPadding,
        searchBar,
        expandRow,
        rowHover,
        onSort,
        onGetRow
    )
}
