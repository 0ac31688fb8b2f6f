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
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.compose.PopupUI
import com.ralrovio.checkin.base.compose.SaveDialog
import com.ralrovio.checkin.base.localEnableTerminalSettings
import com.ralrovio.checkin.base.localLogOut
import com.ralrovio.checkin.base.localOrganization
import com.ralrovio.checkin.base.localReportBug
import com.ralrovio.checkin.base.localShowStatusAutomation
import com.ralrovio.checkin.base.localStore
import com.ralrovio.checkin.base.localTotalStores
import com.ralrovio.checkin.base.localUser
import com.ralrovio.checkin.base.localAppVersion
import com.ralrovio.checkin.base.localGoToSettings
import com.ralrovio.checkin.base.uiControls.TableButton
import com.ralrovio.checkin.base.user.uiControls.UserMenu
import com.ralrovio.checkin.base.util.Roboto
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource

/**
 * Expenses dashboard: header with user menu, expenses table, CSV download and the till popups.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ExpensesDashboard(screenModel: ExpensesDashboardScreenModel) {
    val state = screenModel.state.collectAsState()
    // These states survive recomposition. countedInTill and deposited are only ever reset by the
    // till popup's close event.
    val showDownloadDialog = remember { mutableStateOf(false) }
    // This is the suggested name only. SaveDialog returns the names actually chosen to onDownload.
    val fileName = "Store-Expenses.csv"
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

            // currentOrThrow throws if no provider supplies the value, so this screen must sit
            // inside all these providers.
            val settings = localGoToSettings.currentOrThrow
            UserMenu(
                user = localUser.currentOrThrow,
                currentStore = localStore.currentOrThrow,
                organization = localOrganization.currentOrThrow,
                totalStores = localTotalStores.currentOrThrow,
                appVersion = localAppVersion.currentOrThrow,
                signOutUser = localLogOut.currentOrThrow,
                pushChangeStore = settings.pushChangeStore,
                pushAccountSettings = settings.pushAccountSettings,
                pushStatusSettings = settings.pushStatusSettings,
                pushPrintingSettings = settings.pushPrintingSettings,
                width = Dp.Unspecified,
                height = Dp.Unspecified,
                pushTerminalSettings = if (localEnableTerminalSettings.current) {
                    // The terminal settings callback is passed only while terminal settings are
                    // enabled.
                    settings.pushTerminalSettings
                } else {
                    null
                },
                bugReport = localReportBug.currentOrThrow,
                showStatusAutomation = localShowStatusAutomation.current
            )
        }

        Spacer(modifier = Modifier.height(50.dp))

        Column(
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .fillMaxWidth()
                .height(720.dp)
        ) {
            // The toolbar appears only once a date filter exists. Its till-count toggle always
            // asks the model to show the popup, never to hide it.
            state.value.dateFilter?.let { filter ->
                ExpensesToolbar(
                    dateFilter = filter,
                    onToggleTillCount = remember(screenModel) { { screenModel.onToggleTillCount(true) } },
                    onChangeDateFilter = remember(screenModel) { { screenModel.onChangeDateFilter(it) } }
                )
            }

            Surface(
                modifier = Modifier,
                elevation = 0.dp,
                shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp, bottomStart = 0.dp, bottomEnd = 0.dp),
                color = Color.Transparent
            ) {
                if (state.value.storeExpenses.isEmpty()) {
                    Column(
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(450.dp)
                    ) {
                        Image(
                            painter = painterResource(mr.images.no_table),
                            contentDescription = "",
                            contentScale = ContentScale.Fit,
                            modifier = Modifier.size(200.dp)
                        )

                        // With no date filter the placeholder receives an empty string instead of
                        // a filter name.
                        Text(
                            text = stringResource(AR.strings.empty_expenses_1, state.value.dateFilter?.displayName.orEmpty()),
                            fontFamily = Roboto.bold,
                            fontSize = 32.sp,
                            color = Color(0xFF424242),
                            modifier = Modifier.padding(top = 20.dp).widthIn(550.dp, 650.dp)
                        )

                        Text(
                            text = stringResource(AR.strings.empty_expenses_2, state.value.dateFilter?.displayName.orEmpty()),
                            fontFamily = Roboto.regular,
                            fontSize = 20.sp,
                            color = Color(0xFF7F7F7F),
                            modifier = Modifier.padding(top = 15.dp).widthIn(550.dp, 650.dp)
                        )
                    }
                } else {
                    // Display store expenses table here
                    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
                        // A null modifier means the table gets no static horizontal scroll. User
                        // scrolling is then disabled and the list just fills the width.
                        val modifier = staticHorizontalScrollTableModifier(maxWidth.value)
                        // Rows are shown newest first by createDate. sortedByDescending is stable,
                        // so rows with equal dates keep their incoming order.
                        val rows = state.value.storeExpenses.toList().sortedByDescending { it.createDate }
                        // Vertical scrolling is enabled only together with the static horizontal
                        // scroll modifier.
                        LazyColumn(
                            userScrollEnabled = modifier != null,
                            flingBehavior = ScrollableDefaults.flingBehavior(),
                            contentPadding = scrollTableContentPadding(),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                            modifier = modifier ?: Modifier.fillMaxWidth()
                        ) {
                            // The header row stays pinned at the top while expense rows scroll
                            // under it.
                            stickyHeader {
                                Row(
                                    modifier = Modifier.fillMaxWidth().height(50.dp)
                                ) {
                                    // Header columns are only weighted in the wide layout (above
                                    // 1456dp), where six equal columns get 1/6 ≈ 0.167 each. Below
                                    // it, the columns use fixed widths of 120 + 150 + 200 + 200 +
                                    // 100 = 770dp, and the 1/5 weight is never read.
                                    val headerWeight = 1f / (if (maxWidth > 1456.dp) 6f else 5f)
                                    // This 1456dp threshold is repeated for the memo column and
                                    // for isFullScreen on each row. All copies must change
                                    // together, or the header and row columns stop lining up.
                                    val single = maxWidth > 1456.dp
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

                                    // The memo column exists only in the wide layout. Narrow rows
                                    // leave it out as well.
                                    if (maxWidth > 1456.dp) {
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

                            // The rows get the same wide/narrow decision as the header so their
                            // column widths and memo column match it.
                            itemsIndexed(rows) { _, storeExpense ->
                                StoreExpense(storeExpense = storeExpense, isFullScreen = maxWidth > 1456.dp)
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
            // The download button appears only when there is at least one expense to export.
            if (state.value.storeExpenses.isNotEmpty()) {
                TableButton(
                    event = remember { { showDownloadDialog.value = true } },
                    text = stringResource(AR.strings.download_csv).uppercase(),
                    width = Dp.Unspecified,
                    height = 52.dp,
                    textStyle = TextStyle(fontSize = 12.sp)
                )
            }
        }
    }

    if (showDownloadDialog.value) {
        SaveDialog(
            defaultFileName = fileName,
            onDownload = remember(screenModel) {
                { keyName, skuName ->
                    showDownloadDialog.value = false
                    screenModel.onDownload(
                        keyName = keyName,
                        skuName = skuName
                    )
                }
            }
        )
    }

    // Closing the till options popup clears the counted and deposited inputs so the next opening
    // starts empty.
    PopupUI(
        active = state.value.showTillCount,
        closeControllerEvent = remember { { countedInTill.value = ""; deposited.value = "" } },
        sideDrawerWidth = 384.dp,
        sideDrawerHeight = 740.dp
    ) {
        TillOption(
            storeName = localStore.currentOrThrow.storeName,
            optionEvent = remember(screenModel) { { screenModel.onClickTillOption(it) } }
        )
    }

    // At most one till modal is shown at a time. A null value or any other type shows none.
    when (state.value.tillOptionModal) {
        StoreExpensesTypes.TILL_COUNT -> {
            PopupUI(
                active = true,
                closeControllerEvent = remember { { } },
                sideDrawerWidth = 420.dp,
                sideDrawerHeight = 740.dp
            ) {
                // The adjustment inputs and error flags live inside the popup content, separate
                // from the screen-level state above.
                val adjustmentType = remember { mutableStateOf("") }
                val adjustment = remember { mutableStateOf("") }
                val adjustmentTypeError = remember { mutableStateOf(false) }
                val adjustmentError = remember { mutableStateOf(false) }
                val actionError = remember { mutableStateOf(false) }
                val others = stringResource(AR.strings.others)
                val adjustmentTypeTV2 = listOf(
                    stringResource(AR.strings.closing_the_till),
                    stringResource(AR.strings.troubleshooting),
                    stringResource(AR.strings.new_shift_or_opening_the_till),
                    others
                )
                // The form switches on a match against the localized "others" label, index 3 of
                // adjustmentTypeTV2. The match depends on the current locale's strings, not on a
                // stable key.
                if (adjustmentType.value == others) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(20.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.White)
                            .padding(horizontal = 30.dp, vertical = 50.dp)
                    ) {
                        // This is the uppercased first character of the localized "others" label,
                        // for example "Others" gives "O". substring(0, 1) throws if that label is
                        // empty.
                        val string = adjustmentTypeTV2[3].uppercase().substring(0, 1)
                        val adjustmentTypeTV42 = remember { mutableStateOf("") }
                        FloatingCharacter(string) { adjustmentTypeTV42.value = it }

                        if (actionError.value) {
                            AlertSection(text = stringResource(AR.strings.action_failed))
                        }

                        PopUpButton2(
                            action = {
                                if (adjustmentTypeTV42.value.isNotEmpty()) {
                                    screenModel.onClickTillCountOthers(
                                        till = adjustment.value.toDouble(),
                                        adjustmentType = adjustmentTypeTV42.value
                                    )
                                } else {
                                    // The alert stays visible until this popup's content is
                                    // recomposed from scratch; nothing here clears it.
                                    actionError.value = true
                                }
                            },
                            title = stringResource(AR.strings.button_submit)
                        )

                        // Cancel clears the chosen type, which returns the popup to the option
                        // list.
                        PopUpButton2(
                            action = { adjustmentType.value = ""; adjustmentTypeError.value = false },
                            title = stringResource(AR.strings.cancel),
                            number = 1,
                            backgroundColor = Color.White,
                            text = Color(0xFF179E8A)
                        )
                    }
                } else {
                    val strings1 = stringResource(AR.strings.choose_money_in)
                    val strings2 = stringResource(AR.strings.enter_an_amount)
                    TillCount(
                        title = strings1,
                        fieldLabel = strings2,
                        adjustmentTypeUnspecified = adjustmentType.value.ifEmpty { "" },
                        opening = adjustmentTypeTV2[2],
                        actionError = actionError.value,
                        optionEvent = remember { { adjustmentType.value = it; adjustmentTypeError.value = false } },
                        createAdjustment = remember(screenModel) {
                            {
                                // Creating always sends the "new shift or opening the till" label,
                                // index 2, as the adjustment type, whatever option is chosen.
                                screenModel.onClickTillCountOthers(
                                    till = adjustment.value.toDouble(),
                                    adjustmentType = adjustmentTypeTV2[2]
                                )
                            }
                        },
                        updateAdjustment = remember(screenModel) {
                            {
                                screenModel.onClickTillCountOthers(
                                    till = adjustment.value.toDouble(),
                                    adjustmentType = adjustmentType.value
                                )
                            }
                        },
                        cancelEvent = remember { { adjustmentType.value = ""; adjustmentTypeError.value = false } },
                        defaultValue = adjustment.value,
                        adjustmentError = adjustmentError.value,
                        placeholder = ""
                    )
                }
            }
        }
        StoreExpensesTypes.MONEY_IN -> {
            PopupUI(
                active = true,
                closeControllerEvent = remember { { } },
                sideDrawerWidth = 384.dp,
                sideDrawerHeight = 740.dp
            ) {
                MoneyInOut(
                    vendorList = state.value.vendorList.distinct(),
                    categories = state.value.categories,
                    actionError = state.value.actionError,
                    isMoneyIn = true,
                    createIncome = remember(screenModel) {
                        { v, q, k, s, t, p, i ->
                            screenModel.onCreateIncome(v, q, k, s, t, p, i)
                        }
                    },
                    uploadKey = remember(screenModel) {
                        {
                            // The key is handed to the model before the file is created.
                            // createFile runs with replaceString = false on whatever onUploadKey
                            // left behind.
                            screenModel.onUploadKey(it)
                            screenModel.onCreateFile(replaceString = false)
                        }
                    },
                    cancelEvent = remember { { } }
                )
            }
        }
        StoreExpensesTypes.MONEY_OUT -> {
            PopupUI(
                active = true,
                closeControllerEvent = remember { { } },
                sideDrawerWidth = 413.dp,
                sideDrawerHeight = 740.dp
            ) {
                // Money out uses the same form as money in but with the expense callback, which
                // also takes the a argument.
                MoneyInOut(
                    vendorList = state.value.vendorList.distinct(),
                    categories = state.value.categories,
                    actionError = state.value.actionError,
                    isMoneyIn = false,
                    createExpense = remember(screenModel) {
                        { v, q, k, s, a, t, i, p ->
                            screenModel.onCreateExpense(v, q, k, s, a, t, i, p)
                        }
                    },
                    uploadKey = remember(screenModel) {
                        {
                            // Same order as for money in: store the uploaded key first, then
                            // create the file without replacing the string.
                            screenModel.onUploadKey(it)
                            screenModel.onCreateFile(replaceString = false)
                        }
                    },
                    cancelEvent = remember { { } }
                )
            }
        }
        else -> Unit
    }
}
