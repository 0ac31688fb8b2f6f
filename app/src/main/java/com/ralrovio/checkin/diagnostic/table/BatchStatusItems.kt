package com.ralrovio.checkin.diagnostic.table

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.toArgb
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.adcentral.localization.MR
import com.ralrovio.checkin.server.model.diagnostic.BatchStatus
import dev.icerock.moko.resources.compose.stringResource

/**
 * One batch status in the customize popup, drawn in its color. The status in edit shows its name in
 * a field (committed through onAccessData on Enter or when the field loses focus) and a delete mark; the others
 * are selected by a click.
 */
@Composable
fun BatchStatusItem(
    status: BatchStatus,
    onDelete: (Int) -> Unit,
    onAccessData: (Int, String) -> Unit,
    onSelect: (Int, Int, String) -> Unit,
    isInEdit: Boolean,
) {
    val shape = RoundedCornerShape(12.dp)
    val modifier = Modifier.background(Color(status.color), shape).padding(horizontal = 10.dp, vertical = 4.dp)
    if (isInEdit) {
        var name by remember(status.id) { mutableStateOf(status.name) }
        Row(modifier, verticalAlignment = Alignment.CenterVertically) {
            BasicTextField(
                value = name,
                onValueChange = { name = it },
                singleLine = true,
                textStyle = TextStyle(color = Color.White),
                modifier = Modifier.width(110.dp).onFocusChanged { if (!it.isFocused && name != status.name) onAccessData(status.id, name) }
                    .onPreviewKeyEvent { (it.key == Key.Enter && it.type == KeyEventType.KeyDown).also { enter -> if (enter) onAccessData(status.id, name) } },
            )
            Text("✕", Modifier.clickable { onDelete(status.id) }.padding(start = 6.dp), color = Color.White)
        }
    } else {
        Text(status.name, modifier.clickable { onSelect(status.id, status.color, status.name) }, color = Color.White)
    }
}

/** The last item of the customize popup: adds a new batch status. */
@Composable
fun NewBatchStatus(onCreateStatus: () -> Unit) {
    Text(
        "+ " + stringResource(MR.strings.create_new_status),
        Modifier.clickable { onCreateStatus() }.padding(horizontal = 10.dp, vertical = 4.dp),
        color = Color(0xFF626FF5),
    )
}

/** A palette click: the selected status takes the picked color and is saved. */
internal fun batchCustomizeStatusOnColorClick(
    selectedItem: MutableState<BatchStatus>,
    onUpdateStatus: (BatchStatus) -> Unit,
    color: Color,
) {
    selectedItem.value = selectedItem.value.copy(color = color.toArgb())
    onUpdateStatus(selectedItem.value)
}
