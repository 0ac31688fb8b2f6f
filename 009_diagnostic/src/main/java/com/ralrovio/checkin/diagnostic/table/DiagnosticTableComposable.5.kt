package com.ralrovio.checkin.diagnostic.table

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.server.model.diagnostic.DeviceGrade

/**
 * Renders one table cell at a fixed 40dp height, choosing the editor from the concrete CellData
 * subtype.
 */
@Composable
fun ColumnComposable(item: DiagnosticTableComponent.Component.CellData) {
  Surface(modifier = Modifier.height(40.dp), color = NormalColor) {
    Column(
      verticalArrangement = Arrangement.Center,
    ) {
      // The when must cover every CellData subtype; charge cycle, battery health and id cells draw
      // nothing and leave an empty 40dp cell.
      when (item) {
        is DiagnosticTableComponent.Component.SerialNumberCellData -> TableCellTextComposable(item.value)
        is DiagnosticTableComponent.Component.BrandNameCellData -> TableCellTextComposable(item.value)
        is DiagnosticTableComponent.Component.ModelNameCellData -> TableCellTextComposable(item.value)
        is DiagnosticTableComponent.Component.OsCellData -> TableCellTextComposable(item.value ?: "")
        is DiagnosticTableComponent.Component.ScreenCellData -> TableCellTextComposable(item.value)
        is DiagnosticTableComponent.Component.KeyboardCellData -> VerticalTableCellComboBox(item.componentItem, items = Keyboard.entries, item.tag)
        is DiagnosticTableComponent.Component.VideoCellData -> VerticalTableCellTextFieldWithIcon(item.componentItem, item.value)
        is DiagnosticTableComponent.Component.BatteryChargeCycleCellData -> Unit
        is DiagnosticTableComponent.Component.BatteryHealthCellData -> Unit
        is DiagnosticTableComponent.Component.BatteryCellData -> VerticalTableCellCheckbox(item.componentItem, item.value)
        is DiagnosticTableComponent.Component.BackCoverCellData -> VerticalTableCellComboBox(item.componentItem, items = Cover.entries, item.tag)
        is DiagnosticTableComponent.Component.FrontCoverCellData -> VerticalTableCellComboBox(item.componentItem, items = Cover.entries, item.tag)
        is DiagnosticTableComponent.Component.CableCellData -> VerticalTableCellTextFieldWithIcon(item.componentItem, item.value)
        is DiagnosticTableComponent.Component.IdCellData -> Unit
      }
    }
  }
}

// Grade tag with hover/focus border; switches to an editable text field in edit mode.
@Composable
fun DiagnosticTableComponent.Model.GradeItem(isEditMode: Boolean, item: DeviceGrade, setEditMode: (DeviceGrade) -> Unit) {
  val state by getState().subscribeAsState()
  var isUpdating = remember { mutableStateOf(false) }
  // Grey default border, restored when the pointer leaves or focus is lost.
  var color by remember { mutableStateOf<Color>(Color(0xFFC1C1C1)) }
  val isFocused = remember { mutableStateOf(false) }
  var isHover = remember { mutableStateOf(false) }

  var text = remember { mutableStateOf(item.grade) }
  // Overwritten from item.grade on every recomposition of this function, so a new item.grade
  // replaces whatever was typed.
  text.value = item.grade

  val focusRequester = remember { mutableStateOf(FocusRequester()) }

  Row(
    modifier = Modifier
      .width(90.dp)
      .padding(5.dp),
  ) {
    val shape = RoundedCornerShape(6.dp)
    val stroke = BorderStroke(1.dp, color)
    val elevation = 0.dp

    Surface(
      modifier = Modifier
        .height(26.dp)
        .onPointerEvent(PointerEventType.Enter) { isHover.value = true; color = TableTextFieldBorderColor }
        .onPointerEvent(PointerEventType.Exit) { if (!isFocused.value) {
          isHover.value = false; color = Color(0xFFC1C1C1)
        } }
        .onFocusChanged { focusState ->
          if (focusState.isFocused) {
            color = TableTextFieldBorderColor
          } else {
            color = Color(0xFFC1C1C1)
          }
        }
        .pointerHoverIcon(PointerIcon.Hand)
        .clickable { setEditMode(item) },
      shape = shape,
      color = Color(0xFFF6F6F6),
      contentColor = Color(0xFFF6F6F6),
      border = stroke,
      elevation = elevation,
    ) {
      // The colour lookup uses the upper-cased grade, so stored case does not matter; an unknown
      // token falls back to whiteColor.
      val token = item.grade.uppercase()
      val tag_color = gradeColorMap[token] ?: whiteColor
      Surface(
        shape = RoundedCornerShape(6.dp),
        border = BorderStroke(1.dp, tag_color.border),
        color = tag_color.background,
        contentColor = tag_color.font,
        modifier = Modifier.fillMaxSize(),
        elevation = 0.dp,
      ) {
        Text(text = token, fontWeight = CustomFontWeight.SemiBold, modifier = Modifier.padding(horizontal = 10.dp).padding(top = 1.dp), fontSize = 12.sp)
      }
      // Surface stacks its content, so the edit field is drawn over the tag rather than beside it.
      if (isEditMode) {
        TableEditableTextField(
          colors =
            TextFieldDefaults.textFieldColors(
              textColor = tag_color.font,
              cursorColor = Color.Black,
              backgroundColor = tag_color.background,
              focusedIndicatorColor = Color.Transparent,
              unfocusedIndicatorColor = Color.Transparent,
              placeholderColor = colorPlaceHolder,
            ),
          value = text.value,
          readOnly = isUpdating.value,
          isFocused = true,
          setFocus = { false },
          focusRequester = focusRequester.value,
          placeHolder = txtEmpty,
          fontSize = 12.sp,
          onValueChanged = { str ->
            text.value = str
          },
          modifier = Modifier.padding(5.dp).padding(top = 1.dp),
          onDone = { focusManager ->
            focusManager.clearFocus()
            if ((state as DiagnosticTableComponent.Component.Model).deviceGrades!!.none { it.grade.equals(text.value) }) {
              // Locks the field read-only until the update callback clears the flag.
              isUpdating.value = true
              // Throws if the item has no id.
              updateDeviceGrade(SyncTokenForMobile(item.id!!, tag = text.value)) { isUpdating.value = false }
            } else {
              isUpdating.value = false
              text.value = item.grade
            }
          },
        )
      }
    }
  }
}
