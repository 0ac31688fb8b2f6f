package com.ralrovio.checkin.diagnostic.table

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.ralrovio.checkin.base.uiControls.DropDownMenuUI
import com.ralrovio.checkin.checkIn.tickets.dashboard.StatusButton
import com.ralrovio.checkin.server.model.diagnostic.BatchStatus

@Composable
fun BatchStatusDDL(
    status: BatchStatus,
    statuses: List<BatchStatus>,
    onClick: (BatchStatus) -> Unit,
    onUpdateStatus: (BatchStatus) -> Unit,
    onDeleteStatus: (Int) -> Unit,
    onCreateStatus: () -> Unit,
    statusList: List<BatchStatus>
) {
    val open = remember {
        mutableStateOf(false)
    }
    val openUpdateModal = remember {
        mutableStateOf(false)
    }
    val dropDownDismissed = remember {
        mutableStateOf(false)
    }

    // A tap right after the menu was dismissed keeps it closed and only resets the flag.
    val dropDownToggle = remember {
        {
            if (dropDownDismissed.value) {
                open.value = false
                dropDownDismissed.value = false
            } else {
                open.value = true
                dropDownDismissed.value = false
            }
        }
    }

    StatusButton(isStatic = !open.value, toggle = dropDownToggle) {

    }

    // Setting the dismissed flag lets the toggle ignore the tap that closed the menu, so that tap
    // does not reopen it at once.
    val dropDownClose = remember {
        {
            open.value = false
            dropDownDismissed.value = true
        }
    }

    DropDownMenuUI(expanded = open.value, onClose = dropDownClose) {


    }

    val openUpdate = remember {
        {
            openUpdateModal.value = false
            open.value = true
        }
    }

    // Keyed on the callback so a new onUpdateStatus yields a new handler instead of calling the
    // first one.
    val updateStatusHandler = remember(onUpdateStatus) {
        { it: BatchStatus ->
            onUpdateStatus(it)
        }
    }

    val deleteStatusHandler = remember(onDeleteStatus) {
        { it: Int ->
            onDeleteStatus(it)
        }
    }

    val createStatusHandler = remember(onCreateStatus) {
        { onCreateStatus() }
    }


    BatchCustomizeStatus(
        openUpdateModal,
        status,
        openUpdate,
        updateStatusHandler,
        deleteStatusHandler,
        createStatusHandler,
        statusList
    )
}


@Composable
fun BatchCustomizeStatus(
    expanded: MutableState<Boolean>,
    status: BatchStatus,
    onClose: () -> Unit,
    onUpdateStatus: (BatchStatus) -> Unit,
    onDeleteStatus: (Int) -> Unit,
    onCreateStatus: () -> Unit,
    statusList: List<BatchStatus>
) {

    val selectedItem = remember { mutableStateOf(status) }
    // Reassigned on every recomposition so a new status from the caller replaces the value
    // remember kept from the first one.
    selectedItem.value = status

    // Rebuilt on every recomposition, one color per status, in statusList order.
    val colorList = mutableListOf<Color>()
    statusList.forEach {
        colorList.add(Color(it.color))
    }

    // The modal's expanded state is cleared first, then onClose reopens the main status menu in
    // the caller.
    val dismissMenu = remember(expanded, onClose) {
        {
            expanded.value = false
            onClose()
        }
    }

    DropDownMenuUI(expanded = expanded.value,
        onClose = dismissMenu) {


    }
}
