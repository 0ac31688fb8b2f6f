/*
 * Renders a store's expenses screen in Compose. ExpensesDashboard collects the screen model's
 * state and draws a header with the user menu, a date-filter toolbar, and either a table of
 * expenses sorted newest first or an empty placeholder. It also draws a CSV download button. User
 * actions go back to ExpensesDashboardScreenModel as calls to onDateFilter, onToggleTillCount,
 * handleTillModal, createTillCount, onDownloadCsv and fetchStoreExpenses. The till flow has two
 * levels: state.showTillCount shows the manage-till popup, and picking an option there sets
 * state.tillOptionModal, which shows one of the till count, money in or money out popups until
 * handleTillModal(null) clears it.
 */
package com.ralrovio.checkin.checkIn.expenses.dashboard

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.navigator.currentOrThrow
import com.adcentral.client.model.core.StoreExpensesTypes
import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.compose.PopupUI
import com.ralrovio.checkin.base.compose.SaveDialog
import com.ralrovio.checkin.base.LocalEnableTerminalSettings as localEnableTerminalSettings
import com.ralrovio.checkin.base.LocalLogOut as localLogOut
import com.ralrovio.checkin.base.LocalOrganization as localOrganization
import com.ralrovio.checkin.base.LocalReportBug as localReportBug
import com.ralrovio.checkin.base.LocalShowStatusAutomation as localShowStatusAutomation
import com.ralrovio.checkin.base.LocalStore as localStore
import com.ralrovio.checkin.base.LocalTotalStores as localTotalStores
import com.ralrovio.checkin.base.LocalUser as localUser
import com.ralrovio.checkin.base.LocalAppVersion as localAppVersion
import com.ralrovio.checkin.base.LocalGoToSettings as localGoToSettings
import com.ralrovio.checkin.base.uiControls.TableButton
import com.ralrovio.checkin.base.user.uiControls.UserMenu
import com.ralrovio.checkin.base.util.Roboto
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import com.ralrovio.checkin.base.uiControls.DoubleBorderButton
import com.ralrovio.checkin.base.uiControls.DateFilterDropDown
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.checkin.model.TableColumn
import com.ralrovio.checkin.server.model.device.DateFilter
import com.ralrovio.checkin.server.model.device.SearchFilters
import androidx.compose.foundation.layout.PaddingValues
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.HorizontalDivider
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.style.TextOverflow
import com.adcentral.client.model.core.StoreTillCount
import com.ralrovio.checkin.base.formatShortV6
import com.ralrovio.checkin.base.format2Decimals
import com.ralrovio.checkin.base.util.toTotalFormat2Decimals
import androidx.compose.foundation.LocalScrollbarStyle
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.ralrovio.checkin.base.util.OnBottomReached
import androidx.compose.foundation.layout.ColumnScope
import com.ralrovio.checkin.base.uiControls.ManageTill
import com.ralrovio.checkin.base.uiControls.MoneyInPopup
import com.ralrovio.checkin.base.uiControls.MoneyOutPopup
import com.ralrovio.checkin.base.uiControls.TillCountPopup

/**
 * Expenses dashboard: header with user menu, expenses table, CSV download and the till popups.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ExpensesDashboard(screenModel: ExpensesDashboardScreenModel) {
    // collectAsState wraps the model's state stream in Compose State, so every read of state.value
    // below recomposes this function when the model publishes a new State.
    val state = screenModel.state.collectAsState()
    // Local UI flag. The CSV button sets it to true, and the SaveDialog callback and
    // onDownloadPathChosen set it back to false, so the dialog shows only between those two
    // events.
    val showDownloadDialog = remember { mutableStateOf(false) }
    // Default name offered by SaveDialog. onDownloadPathChosen compares the chosen name against it
    // to decide whether to rebuild the ".csv" ending.
    val fileName = "Store-Expenses.csv"
    // countedInTill and deposited are remembered at this level so they outlive the manage-till
    // popup's content. Both the popup's dismiss handler and ManageTillSection's close callback
    // reset them to "".
    val countedInTill = remember { mutableStateOf("") }
    val deposited = remember { mutableStateOf("") }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF6F6F6))
            .padding(start = 32.dp, end = 32.dp, top = 40.dp, bottom = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(AR.strings.your_expenses),
                    fontFamily = Roboto.bold,
                    fontSize = 32.sp,
                    color = Color(0xFF434343)
                )

                Text(
                    text = stringResource(AR.strings.expenses_dashboard_subtitle),
                    fontFamily = Roboto.regular,
                    fontSize = 20.sp,
                    color = Color(0xFF777777)
                )
            }

            // The currentOrThrow reads need an enclosing screen to provide each of these locals
            // with a non-null value, or composition fails. The two locals read with .current are
            // used as plain values.
            val settings = localGoToSettings.currentOrThrow
            UserMenu(
                user = localUser.currentOrThrow,
                store = localStore.currentOrThrow,
                organization = localOrganization.currentOrThrow,
                totalStores = localTotalStores.currentOrThrow,
                appVersion = localAppVersion.currentOrThrow,
                onLogOut = localLogOut.currentOrThrow,
                onChangeStore = settings.pushChangeStore,
                onAccountInfo = settings.pushAccountSettings,
                onStatusAutomation = settings.pushStatusSettings,
                onPrintingSettings = settings.pushPrintingSettings,
                menuWidth = Dp.Unspecified,
                menuHeight = Dp.Unspecified,
                onTerminalSettings = if (localEnableTerminalSettings.current) {
                    // The terminal-settings entry gets a callback only when the terminal-settings
                    // local is true; otherwise UserMenu receives null for it.
                    settings.pushTerminalSettings
                } else {
                    null
                },
                onReportBug = localReportBug.currentOrThrow,
                showStatusAutomation = localShowStatusAutomation.current
            )
        }

        Spacer(modifier = Modifier.height(50.dp))

        // heightIn(max = 720.dp) together with weight(1f, fill = false) caps the table area at
        // 720dp and at the height left after the header and button row. It does not stretch the
        // area when its content is shorter.
        Column(
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 720.dp)
                .weight(1f, fill = false)
        ) {
            // The toolbar, including the manage-till button, appears only once the state carries a
            // dateFilter. Both lambdas are remembered per screenModel, so ExpensesToolbar gets the
            // same callback instances across recompositions.
            state.value.dateFilter?.let { filter ->
                ExpensesToolbar(
                    dateFilter = filter,
                    onManageTill = remember(screenModel) { { screenModel.onToggleTillCount(true) } },
                    onSelectDate = remember(screenModel) { { screenModel.onDateFilter(it) } }
                )
            }

            Surface(
                modifier = Modifier,
                elevation = 0.dp,
                shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp, bottomStart = 0.dp, bottomEnd = 0.dp),
                color = Color.Transparent
            ) {
                // With no expenses, a placeholder is shown. The current filter's id value, or an
                // empty string when there is no filter, is formatted into both messages.
                if (state.value.storeExpenses.isEmpty()) {
                    Column(
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(450.dp)
                    ) {
                        Image(
                            painter = painterResource(MR.images.no_table),
                            contentDescription = "",
                            contentScale = ContentScale.Fit,
                            modifier = Modifier.size(200.dp)
                        )

                        Text(
                            text = stringResource(AR.strings.empty_expenses_1, state.value.dateFilter?.id?.value.orEmpty()),
                            fontFamily = Roboto.bold,
                            fontSize = 32.sp,
                            color = Color(0xFF424242),
                            modifier = Modifier.padding(top = 20.dp).widthIn(550.dp, 650.dp)
                        )

                        Text(
                            text = stringResource(AR.strings.empty_expenses_2, state.value.dateFilter?.id?.value.orEmpty()),
                            fontFamily = Roboto.regular,
                            fontSize = 20.sp,
                            color = Color(0xFF7F7F7F),
                            modifier = Modifier.padding(top = 15.dp).widthIn(550.dp, 650.dp)
                        )
                    }
                } else {
                    // Display store expenses table here
                    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
                        // A non-null modifier from staticHorizontalScrollTableModifier for this
                        // width becomes the list's modifier and also enables user scrolling. A
                        // null result disables scrolling and falls back to fillMaxWidth.
                        val modifier = staticHorizontalScrollTableModifier(maxWidth.value)
                        // Copies the expenses into a list and orders it newest first by
                        // createDate. The sort is redone on every recomposition of this block.
                        val rows = state.value.storeExpenses.toList().sortedByDescending { it.createDate }
                        LazyColumn(
                            userScrollEnabled = modifier != null,
                            flingBehavior = ScrollableDefaults.flingBehavior(),
                            contentPadding = scrollTableContentPadding(),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                            modifier = modifier ?: Modifier.fillMaxWidth()
                        ) {
                            // stickyHeader keeps the column titles pinned at the top of the
                            // LazyColumn while the expense rows scroll beneath them.
                            stickyHeader {
                                Row(
                                    modifier = Modifier.fillMaxWidth().height(50.dp)
                                ) {
                                    // When maxWidth is above 1456.dp, single is true and each
                                    // title gets headerWeight as its weight; with the six titles,
                                    // including memo, each takes 1/6 of the row. At 1456.dp or
                                    // below, single is false, memo is left out, and fixed widths
                                    // of 120, 150, 200, 200 and 100dp are used, 770dp in total.
                                    val headerWeight = 1f / (if (this@BoxWithConstraints.maxWidth > 1456.dp) 6f else 5f)
                                    val single = this@BoxWithConstraints.maxWidth > 1456.dp
                                    Text(
                                        text = stringResource(AR.strings.date),
                                        fontFamily = Roboto.bold,
                                        fontSize = 16.sp,
                                        color = Color(0xFF424242),
                                        modifier = Modifier
                                            .let { m -> if (single) m.weight(headerWeight) else m.width(120.dp) }
                                            .fillMaxHeight()
                                            .wrapContentHeight()
                                    )

                                    Text(
                                        text = stringResource(AR.strings.amount_in_usd),
                                        fontFamily = Roboto.bold,
                                        fontSize = 16.sp,
                                        color = Color(0xFF424242),
                                        modifier = Modifier
                                            .let { m -> if (single) m.weight(headerWeight) else m.width(150.dp) }
                                            .fillMaxHeight()
                                            .wrapContentHeight()
                                    )

                                    Text(
                                        text = stringResource(AR.strings.expenses_type),
                                        fontFamily = Roboto.bold,
                                        fontSize = 16.sp,
                                        color = Color(0xFF424242),
                                        modifier = Modifier
                                            .let { m -> if (single) m.weight(headerWeight) else m.width(200.dp) }
                                            .fillMaxHeight()
                                            .wrapContentHeight()
                                    )

                                    Text(
                                        text = stringResource(AR.strings.employee),
                                        fontFamily = Roboto.bold,
                                        fontSize = 16.sp,
                                        color = Color(0xFF424242),
                                        modifier = Modifier
                                            .let { m -> if (single) m.weight(headerWeight) else m.width(200.dp) }
                                            .fillMaxHeight()
                                            .wrapContentHeight()
                                    )

                                    // The memo title appears only in the wide layout. The same
                                    // width test is passed to StoreExpense as isFullScreen, so the
                                    // header and the rows switch layouts at one threshold.
                                    if (this@BoxWithConstraints.maxWidth > 1456.dp) {
                                        Text(
                                            text = stringResource(AR.strings.memo),
                                            fontFamily = Roboto.bold,
                                            fontSize = 16.sp,
                                            color = Color(0xFF424242),
                                            modifier = Modifier
                                                .weight(headerWeight)
                                                .fillMaxHeight()
                                                .wrapContentHeight()
                                        )
                                    }

                                    Text(
                                        text = stringResource(AR.strings.view_details),
                                        fontFamily = Roboto.bold,
                                        fontSize = 16.sp,
                                        color = Color(0xFF424242),
                                        modifier = Modifier
                                            .let { m -> if (single) m.weight(headerWeight) else m.width(100.dp) }
                                            .fillMaxHeight()
                                            .wrapContentHeight()
                                    )
                                }
                            }

                            // The index from itemsIndexed is ignored; each sorted entry becomes
                            // one StoreExpense row.
                            itemsIndexed(rows) { _, storeExpense ->
                                StoreExpense(storeExpense = storeExpense, isFullScreen = this@BoxWithConstraints.maxWidth > 1456.dp)
                            }
                        }
                    }
                }
            }
        }

        Spacer(modifier = Modifier.height(20.dp))

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(70.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The download button is composed only when there is at least one expense, so a CSV
            // can't be requested for an empty table.
            if (state.value.storeExpenses.isNotEmpty()) {
                TableButton(
                    onClick = remember { { showDownloadDialog.value = true } },
                    text = stringResource(AR.strings.download_csv).uppercase(),
                    width = Dp.Unspecified,
                    height = 52.dp,
                    textStyle = TextStyle(fontSize = 12.sp)
                )
            }
        }
    }

    // SaveDialog's callback receives two nullable strings; the first is used as the directory and
    // the second as the file name. The callback hides the dialog and then lets
    // onDownloadPathChosen build the path.
    if (showDownloadDialog.value) {
        SaveDialog(
            defaultFileName = fileName,
            onCloseRequest = remember(screenModel) {
                { keyName, skuName ->
                    showDownloadDialog.value = false
                    onDownloadPathChosen(fileName, screenModel, showDownloadDialog,
                        filePath = keyName,
                        fileName = skuName
                    )
                }
            }
        )
    }

    // The manage-till popup's visibility follows state.showTillCount. Dismissing it here only
    // clears the two remembered strings and makes no call on the model.
    PopupUI(
        visible = state.value.showTillCount,
        onDismissRequest = remember { { countedInTill.value = ""; deposited.value = "" } },
        width = 384.dp,
        height = 740.dp
    ) {
        ManageTillSection(screenModel, countedInTill, deposited)
    }

    // tillOptionModal selects at most one of three popups, each with its own width; null or any
    // other value shows none. Their dismiss lambdas do nothing, so these popups close only through
    // their own close or cancel callbacks, which reset tillOptionModal.
    when (state.value.tillOptionModal) {
        StoreExpensesTypes.TILL_COUNT -> {
            PopupUI(
                visible = true,
                onDismissRequest = remember { { } },
                width = 420.dp,
                height = 740.dp
            ) {
                TillCountSection(screenModel, state)
            }
        }
        StoreExpensesTypes.MONEY_IN -> {
            PopupUI(
                visible = true,
                onDismissRequest = remember { { } },
                width = 384.dp,
                height = 740.dp
            ) {
                MoneyInSection(screenModel, state)
            }
        }
        StoreExpensesTypes.MONEY_OUT -> {
            PopupUI(
                visible = true,
                onDismissRequest = remember { { } },
                width = 413.dp,
                height = 740.dp
            ) {
                MoneyOutSection(screenModel, state)
            }
        }
        else -> Unit
    }
}

/**
 * Lays out the manage-till button on the left and the date-filter drop-down on the right. Both
 * only forward to the caller's callbacks and hold no state of their own.
 */
@Composable
fun ExpensesToolbar(
    dateFilter: DateFilter,
    onManageTill: () -> Unit,
    onSelectDate: (dateFilter: DateFilter) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        DoubleBorderButton(stringResource(AR.strings.manage_till)) {
            onManageTill()
        }
        // Each StringItem pairs a SearchFilters value, used as the id, with a localized label. The
        // three "last months" entries reuse one string with the counts 3, 6 and 9. The list is
        // rebuilt on each recomposition.
        val dateObjects = listOf(
            StringItem(SearchFilters.CURRENT_MONTH.value, stringResource(AR.strings.current_month)),
            StringItem(SearchFilters.LAST_MONTH.value, stringResource(AR.strings.filter_last_month)),
            StringItem(SearchFilters.LAST_THREE_MONTHS.value, stringResource(AR.strings.last_months,3)),
            StringItem(SearchFilters.LAST_SIX_MONTHS.value, stringResource(AR.strings.last_months,6)),
            StringItem(SearchFilters.LAST_NINE_MONTHS.value, stringResource(AR.strings.last_months,9)),
            StringItem(SearchFilters.LAST_YEAR.value, stringResource(AR.strings.last_year)),
        )
        // The DateFilter picked in the drop-down is passed to onSelectDate unchanged;
        // ExpensesDashboard routes it to screenModel.onDateFilter.
        DateFilterDropDown(dateFilter, "", dateObjects, false, {
            onSelectDate(it)
        })
    }
}

/**
 * Draws one 35dp-high ExpensesCell per column, using each column's own text and width, left to
 * right.
 */
@Composable
fun ExpensesTableHeader(columns: List<TableColumn>) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            ,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Only the outer top corners are rounded: with three columns, the first gets a 12dp
        // top-start corner, the last a 12dp top-end corner, and the middle one stays square. A
        // single column gets both rounded corners.
        columns.forEachIndexed { index, column ->
            val rStart = if (index == 0) 12.dp else 0.dp
            val rEnd = if (index == columns.size-1) 12.dp else 0.dp
            // With two Dp arguments, RoundedCornerShape sets topStart and topEnd; the bottom
            // corners keep their default of zero.
            val shape = RoundedCornerShape(rStart, rEnd)
            ExpensesCell(column.text, column.width, 35.dp, shape)
        }
    }
}

// Empty-state table for expenses: an icon, a message, a short divider and a
// closing line, stacked in a centred column.
@Composable
fun ExpensesEmptyTable(){

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(15.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Image(
            painter = svgResource(path = "icons/box.svg"),
            contentDescription = null,
            modifier = Modifier.height(34.dp)
        )

        Text(
            text = stringResource(AR.strings.no_expenses_added),
            color = Color(0xFF626FF5),
            fontSize = 14.sp,
            fontFamily = Roboto.medium,
            letterSpacing = -0.01.sp
        )

        Row(
            modifier = Modifier
                .width(36.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            HorizontalDivider(PaddingValues(0.dp), 1.dp, color = Color(0xFF626FF5))
        }

        Text(
            text = stringResource(AR.strings.currently_no_expenses),
            color = Color(0xFF777777),
            fontSize = 14.sp,
            fontFamily = Roboto.regular,
            letterSpacing = -0.01.sp
        )
    }

}

/**
 * Shows one till entry as ten fixed-width cells: 180 + 110 + 110 + 100 + 100 + 140 + 110 + 130 +
 * 360 + 140, which is 1480dp in total. Values that don't apply to the entry's type show "-".
 */
@Composable
fun ExpensesRow(currencyPrefix: String, row: StoreTillCount) {
    Row(
        modifier = Modifier
            .height(50.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // A missing created date shows "-" instead of a formatted date.
        ExpensesCell(
            text = row.created?.formatShortV6() ?: "-",
            width = 180.dp
        )

        ExpensesCell(
            text = row.expectedInTill.toTotalFormat2Decimals(currencyPrefix),
            width = 110.dp
        )

        // The counted, discrepancy and deposited columns are filled only for TILL_COUNT entries.
        // If format2Decimals yields null, "0.00" is used, so a count of 12.5 with prefix "$" shows
        // as "$12.50" and a null result shows "$0.00".
        ExpensesCell(
            text = if (row.expensesTypes == StoreExpensesTypes.TILL_COUNT) {
                val countedInTill = row.countedInTill.format2Decimals() ?: "0.00"
                "$currencyPrefix$countedInTill"
            } else { "-" },
            width = 110.dp
        )

        ExpensesCell(
            text = if (row.expensesTypes == StoreExpensesTypes.TILL_COUNT) {
                row.discrepancy.toTotalFormat2Decimals(currencyPrefix)
            } else "-",
            width = 100.dp
        )

        ExpensesCell(
            text = if (row.expensesTypes == StoreExpensesTypes.TILL_COUNT) {
                row.deposited.toTotalFormat2Decimals(currencyPrefix)
            } else "-",
            width = 100.dp
        )

        // This when is an expression with no else, so it compiles only while it covers every
        // StoreExpensesTypes value. Adding a constant to that enum requires a new branch here.
        ExpensesCell(
            text = when (row.expensesTypes) {
                StoreExpensesTypes.TILL_COUNT -> stringResource(AR.strings.till_count)
                StoreExpensesTypes.MONEY_IN -> stringResource(AR.strings.money_in)
                StoreExpensesTypes.MONEY_OUT -> stringResource(AR.strings.money_out)
            },
            width = 140.dp
        )

        // The money in/out column shows a value only for MONEY_IN and MONEY_OUT entries. For
        // MONEY_OUT, every "-" is stripped from the formatted amount and a single one is put in
        // front, so "$-25.00" and "$25.00" both show as "-$25.00" whatever sign was stored.
        ExpensesCell(
            text = when (row.expensesTypes) {
                StoreExpensesTypes.MONEY_IN -> row.moneyInOut.toTotalFormat2Decimals(currencyPrefix)
                StoreExpensesTypes.MONEY_OUT -> "-"+ row.moneyInOut.toTotalFormat2Decimals(currencyPrefix).replace("-", "")
                else -> "-"
            },
            width = 110.dp
        )

        ExpensesCell(
            text = row.remainingInTill.toTotalFormat2Decimals(currencyPrefix),
            width = 130.dp
        )

        // Null or whitespace-only notes show "-".
        ExpensesCell(
            text = row.notes.takeIf { it.isNullOrBlank().not() } ?: "-",
            width = 360.dp
        )

        ExpensesCell(
            text = row.userName ?: "-",
            width = 140.dp
        )
    }
}

/**
 * Draws one table cell: a white surface with a 1dp grey border, at a fixed width and height,
 * holding single-line text that is start-aligned, padded 16dp from the start and ellipsized. With
 * no shape given, the cell is rectangular.
 */
@Composable
fun ExpensesCell(
    text: String,
    width: Dp,
    height: Dp = 50.dp,
    shape: Shape? = null
) {
    Surface(
        shape = shape ?: RectangleShape,
        color = Color.White,
        border = BorderStroke(width = 1.dp, color = Color(0xFFE0E0E0))
    ) {
        Box(
            modifier = Modifier
                .height(height)
                .width(width),
            contentAlignment = Alignment.CenterStart
        ) {
            Text(
                modifier = Modifier.padding(start = 16.dp),
                text = text,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }

}

/**
 * Closes both levels of the till flow: the manage-till popup through onToggleTillCount(false),
 * then the selected option popup through handleTillModal(null). After both calls, no till popup is
 * requested by the state.
 */
private fun ExpensesDashboardScreenModel.closeTillPopup() {
    onToggleTillCount(false)
    this.handleTillModal(null)
}

// Content column of the expenses dashboard: table header, then either the empty table or the
// scrollable expense list that loads more entries once its bottom is reached.
@Composable
private fun ExpensesDashboardContent(
    stateDelegate: State<ExpensesDashboardScreenModel.State>,
    model: ExpensesDashboardScreenModel
) {
    Column(
        modifier = Modifier.fillMaxSize(),
    ) {
        ExpensesTableHeader(
            columns = dashboardState(stateDelegate).tableColumns
        )

        if (dashboardState(stateDelegate).storeExpenses.isEmpty()) {
            ExpensesEmptyTable()
        } else {

            // One list state is shared by the LazyColumn, OnBottomReached and the scrollbar
            // adapter, so all three track the same scroll position.
            val scrollBarState = rememberLazyListState()

            Box{
                LazyColumn(state = scrollBarState) {
                    itemsIndexed(
                        items = dashboardState(stateDelegate).storeExpenses,
                        itemContent = { _, item ->
                            ExpensesRow(
                                currencyPrefix = dashboardState(stateDelegate).store.country?.currencyPrefix ?: "$",
                                row = item
                            )
                        }
                    )
                }

                // The callback handed to OnBottomReached asks the model for more expenses through
                // fetchStoreExpenses.
                scrollBarState.OnBottomReached {
                    model.fetchStoreExpenses()
                }
                
                // Copies the ambient scrollbar style and overrides only the hover and unhover
                // colours.
                val style = LocalScrollbarStyle.current.copy(
                    unhoverColor = Color.LightGray, hoverColor = Color.Gray
                )
                
                // Inside the Box, the scrollbar overlays the list's end edge and spans its full
                // height, less 20dp at the top.
                VerticalScrollbar(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .fillMaxHeight()
                        .padding(top = 20.dp),
                    adapter = rememberScrollbarAdapter(scrollBarState),
                    style = style
                )
            }
            dashboardState(stateDelegate).storeExpenses.forEach { storeExpense ->
                ExpensesRow(
                    currencyPrefix = dashboardState(stateDelegate).store.country?.currencyPrefix ?: "$",
                    row = storeExpense
                )
            }
        }
    }
}

/**
 * Builds the CSV target path from the SaveDialog result and starts the download. If filePath is
 * null, nothing is downloaded. If the name is null or equals the default, the default is used, so
 * directory "exports" gives "exports/Store-Expenses.csv".
 */
private fun onDownloadPathChosen(
    defaultFileName: String,
    model: ExpensesDashboardScreenModel,
    showDownloadDialog: MutableState<Boolean>,
    filePath: String?,
    fileName: String?
) {
    filePath?.let {
        // A chosen name other than the default is appended to filePath after a "/" separator,
        // and every ".csv" in it is removed and one added back, so "report.csv" and "report" both
        // become "report.csv".
        if (fileName != defaultFileName && fileName != null) model.onDownloadCsv(
            it + "/" + fileName.replace(
                ".csv", ""
            ) + ".csv"
        )
        else {
            model.onDownloadCsv(it + "/" + defaultFileName)
        }
    }
    // The dialog flag is cleared in every case, including a null filePath.
    showDownloadDialog.value = false
}

// Popup contents shown by ExpensesDashboard for managing the till.
@Composable
private fun ColumnScope.ManageTillSection(
    viewModel: ExpensesDashboardScreenModel,
    countedInTill: MutableState<String>,
    deposited: MutableState<String>
) {
    // Close hides the manage-till popup in the model and clears the two strings held by
    // ExpensesDashboard. The remembered lambda captures those same MutableState objects, so each
    // reset reaches the parent's fields.
    val onClose = remember(viewModel) {
        {
            viewModel.onToggleTillCount(false)
            countedInTill.value = ""
            deposited.value = ""
        }
    }
    // Choosing an option only sets tillOptionModal. showTillCount is left true, so the manage-till
    // popup stays requested while the chosen popup is shown, until closeTillPopup resets both.
    val onSelect = remember(viewModel) {
        { selected: StoreExpensesTypes -> handleTillSelection(viewModel, selected) }
    }
    ManageTill(onClose, onSelect)
}

/**
 * Forwards the chosen type unchanged to handleTillModal, which drives the when block in
 * ExpensesDashboard.
 */
private fun handleTillSelection(viewModel: ExpensesDashboardScreenModel, selected: StoreExpensesTypes) {
    viewModel.handleTillModal(selected)
}

/**
 * Till count popup content. The currency prefix falls back to "$" when the store has no country,
 * and the remaining amount falls back to 0.0 when unknown. Close ends the whole till flow, while
 * cancel clears only the option; showTillCount stays true, so the manage-till popup remains
 * requested.
 */
@Composable
private fun ColumnScope.TillCountSection(
    viewModel: ExpensesDashboardScreenModel,
    state: State<ExpensesDashboardScreenModel.State>
) {
    val prefix = state.value.store.country?.currencyPrefix ?: "$"
    val remaining = state.value.store.remainingInTill ?: 0.0
    val onClose = remember(viewModel) { { viewModel.closeTillPopup() } }
    val onSelect = remember(viewModel) {
        { counted: Double, deposited: Double, notes: String -> saveTillCount(viewModel, counted, deposited, notes) }
    }
    val onCancel = remember(viewModel) { { viewModel.handleTillModal(null) } }
    TillCountPopup(prefix, remaining, onClose, onSelect, onCancel)
}

/**
 * counted and deposited are passed by position as createTillCount's first two arguments, so their
 * order must match that function's parameters. The type is fixed to TILL_COUNT.
 */
private fun saveTillCount(
    viewModel: ExpensesDashboardScreenModel,
    counted: Double,
    deposited: Double,
    notes: String
) {
    viewModel.createTillCount(
        counted,
        deposited,
        StoreExpensesTypes.TILL_COUNT,
        notes = notes
    )
}

/**
 * Money-in popup content. Unlike the till count and money-out popups, it receives no
 * remaining-in-till amount. Close and cancel behave as in TillCountSection.
 */
@Composable
private fun ColumnScope.MoneyInSection(
    viewModel: ExpensesDashboardScreenModel,
    state: State<ExpensesDashboardScreenModel.State>
) {
    val prefix = state.value.store.country?.currencyPrefix ?: "$"
    val onClose = remember(viewModel) { { viewModel.closeTillPopup() } }
    val onSelect = remember(viewModel) {
        { amount: Double, notes: String -> saveMoneyIn(viewModel, amount, notes) }
    }
    val onCancel = remember(viewModel) { { viewModel.handleTillModal(null) } }
    MoneyInPopup(prefix, onClose, onSelect, onCancel)
}

/**
 * Records a money-in entry with the amount in moneyInOut. Named arguments leave createTillCount's
 * other parameters at their defaults.
 */
private fun saveMoneyIn(
    viewModel: ExpensesDashboardScreenModel,
    amount: Double,
    notes: String
) {
    viewModel.createTillCount(
        tillOption = StoreExpensesTypes.MONEY_IN,
        moneyInOut = amount,
        notes = notes
    )
}

@Composable
private fun ColumnScope.MoneyOutSection(
    viewModel: ExpensesDashboardScreenModel,
    state: State<ExpensesDashboardScreenModel.State>
) {
    // Money-out popup content. It receives the store's remaining-in-till amount, defaulting to
    // 0.0, alongside the currency prefix, which defaults to "$".
    val prefix = state.value.store.country?.currencyPrefix ?: "$"
    val remaining = state.value.store.remainingInTill ?: 0.0
    val onClose = remember(viewModel) { { viewModel.closeTillPopup() } }
    val onSelect = remember(viewModel) {
        { amount: Double, notes: String -> saveMoneyOut(viewModel, amount, notes) }
    }
    val onCancel = remember(viewModel) { { viewModel.handleTillModal(null) } }
    MoneyOutPopup(prefix, remaining, onClose, onSelect, onCancel)
}

/**
 * Passes the amount unchanged as moneyInOut for a MONEY_OUT entry. ExpensesRow shows such entries
 * as negative whatever sign is stored.
 */
private fun saveMoneyOut(
    viewModel: ExpensesDashboardScreenModel,
    amount: Double,
    notes: String
) {
    viewModel.createTillCount(
        tillOption = StoreExpensesTypes.MONEY_OUT,
        moneyInOut = amount,
        notes = notes
    )
}

// Content of an expenses cell: a vertically centred column holding one text value in the cell's size.
@Composable
private fun ExpensesCellContent(text: String, height: Dp, width: Dp) {
    // Padding is applied after height and width, so it sits inside the fixed size: a 110dp-wide
    // cell leaves 90dp for text. The text wraps to at most two lines and then ellipsizes.
    Column(
        modifier = Modifier
            .height(height)
            .width(width)
            .padding(10.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = text,
            fontFamily = Roboto.regular,
            lineHeight = 14.52.sp,
            letterSpacing = (-0.01).sp,
            color = Color.Black,
            fontSize = 12.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}
