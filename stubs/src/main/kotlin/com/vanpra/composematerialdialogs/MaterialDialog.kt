// Stand-in for the outside library com.vanpra.composematerialdialogs (a dialog window with content and buttons).
package com.vanpra.composematerialdialogs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogWindow
import androidx.compose.ui.window.rememberDialogState

/** Whether the dialog is shown. */
class MaterialDialogState(initialValue: Boolean = false) {
    var showing by mutableStateOf(initialValue)
        private set

    fun show() { showing = true }

    fun hide() { showing = false }
}

@Composable
fun rememberMaterialDialogState(initialValue: Boolean = false): MaterialDialogState =
    remember { MaterialDialogState(initialValue) }

/** The dialog window's [title], [size] and whether it is [resizable]. */
data class MaterialDialogProperties(
    val title: String = "",
    val size: DpSize = DpSize(400.dp, 300.dp),
    val resizable: Boolean = true,
)

/** What the content sees: the [dialogState] and the action the positive button runs first (set by a picker). */
class MaterialDialogScope(val dialogState: MaterialDialogState) {
    internal var onPositive: () -> Unit = {}
}

/** The buttons row: both buttons close the dialog; the positive one first hands the content's value on. */
class MaterialDialogButtons(private val scope: MaterialDialogScope) {
    /**
     * Both buttons here close the dialog after every click, while the library's autoDismiss and a
     * button's disableDismiss can keep it open.
     */
    @Composable
    fun positiveButton(text: String, onClick: () -> Unit = {}) =
        TextButton(onClick = { scope.onPositive(); onClick(); scope.dialogState.hide() }) { Text(text) }

    @Composable
    fun negativeButton(text: String, onClick: () -> Unit = {}) =
        TextButton(onClick = { onClick(); scope.dialogState.hide() }) { Text(text) }
}

/**
 * This takes fewer parameters than the library's MaterialDialog: there is no shape, border,
 * elevation or autoDismiss, so calls that pass them do not compile against this stub.
 */
@Composable
fun MaterialDialog(
    dialogState: MaterialDialogState = rememberMaterialDialogState(),
    properties: MaterialDialogProperties = MaterialDialogProperties(),
    backgroundColor: Color = MaterialTheme.colors.surface,
    onCloseRequest: (MaterialDialogState) -> Unit = { it.hide() },
    buttons: @Composable MaterialDialogButtons.() -> Unit = {},
    content: @Composable MaterialDialogScope.() -> Unit,
) {
    if (!dialogState.showing) return
    val scope = remember(dialogState) { MaterialDialogScope(dialogState) }
    DialogWindow(
        onCloseRequest = { onCloseRequest(dialogState) },
        state = rememberDialogState(size = properties.size),
        title = properties.title,
        resizable = properties.resizable,
    ) {
        Column(Modifier.fillMaxSize().background(backgroundColor)) {
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) { scope.content() }
            Row(Modifier.fillMaxWidth().padding(8.dp), horizontalArrangement = Arrangement.End) {
                MaterialDialogButtons(scope).buttons()
            }
        }
    }
}
