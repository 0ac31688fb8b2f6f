package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.checkin.CheckInForm
import com.ralrovio.checkin.R
import kotlinx.coroutines.launch

@Composable
@ComposableTarget(
   applier = "androidx.compose.ui.UiComposable"
)
fun PatternCodeComposable(
   devicePassword: String,
   inputMode: Boolean,
   onChange: (String) -> Unit
) {
   val textColor = MaterialTheme.colors.onPrimary
   // Parsed once, since remember has no key: a later devicePassword does not reset the list. For
   // example "3-5-7" gives [3, 5, 7]. Pieces that are not integers are dropped, so an empty
   // password starts an empty list.
   val patternCodeOrder = remember { mutableStateListOf<Int>().apply { addAll(devicePassword.split("-").mapNotNull { it.toIntOrNull() }) } }
   LazyVerticalGrid(
      modifier = Modifier
         .fillMaxWidth()
         .padding(12.dp),
      columns = GridCells.Fixed(3),
      contentPadding = PaddingValues(16.dp),
      verticalArrangement = Arrangement.spacedBy(6.dp),
   ) {
      // Nine cells numbered 1 to 9 fill three fixed columns row by row, so 1, 2, 3 form the top
      // row.
      items(9) { index ->
         val number = index + 1
         // With inputMode false the cells ignore taps, so the pattern can only be viewed.
         Row(
            modifier = Modifier
               .clickable(
                  enabled = inputMode,
                  onClick = remember(number, onChange) {
                     {
                        // The same point is not added twice in a row
                        val lastSelected = patternCodeOrder.lastOrNull()
                        // Only a repeat of the last point is blocked. For example 1, 2, 1 is still
                        // accepted.
                        if (lastSelected == null || lastSelected != number) {
                           patternCodeOrder.add(number)
                           // Reports the whole sequence in the same dash-joined form that is
                           // parsed at start. For example [3, 5, 7] becomes "3-5-7".
                           onChange(patternCodeOrder.joinToString("-"))
                        }
                     }
                  },
               ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
         ) {
            Text(
               text = number.toString(),
               color = textColor,
               fontSize = 13.sp
            )
         }
      }
   }
}

@Composable
@ComposableTarget(
   applier = "androidx.compose.ui.UiComposable"
)
fun MainProblemComposable(
   checkInForm: CheckInForm,
   enabled: Boolean,
   onFormChange: ((CheckInForm) -> Unit)? = null
) {
   var isFocused by remember { mutableStateOf(false) }
   // The field shows checkInForm.mainProblem. Edits appear only once the caller feeds back the
   // copied form, and with a null onFormChange they are dropped.
   BasicRalroVioTextField(
      modifier = Modifier
         .fillMaxWidth()
         .padding(start = 16.dp, end = 16.dp, bottom = 12.dp)
         .onFocusChanged {
            // Kept only to drive the highlighted border while the field has focus.
            isFocused = it.isFocused
         },
      value = checkInForm.mainProblem,
      placeholder = stringResource(id = R.string.main_problem),
      enabled = enabled,
      highlighted = isFocused,
      shape = RoundedCornerShape(8.dp),
      readOnly = false,
      singleLine = false,
      onValueChange = {
         onFormChange?.invoke(checkInForm.copy(mainProblem = it))
      }
   )
}

@Composable
@ComposableTarget(
   applier = "androidx.compose.ui.UiComposable"
)
fun LiquidsAndRepairedAndCrackedComposable(
   checkInForm: CheckInForm,
   enabled: Boolean,
   showBackGlassCracked: Boolean,
   onFormChange: ((CheckInForm) -> Unit)? = null
) {
   Row(
      modifier = Modifier
         .fillMaxWidth()
         .padding(start = 16.dp, end = 16.dp, bottom = 12.dp),
      verticalAlignment = Alignment.CenterVertically
   ) {
      // A null liquids value is shown as "No". Picking "Yes" stores true, and any other value
      // stores false.
      CheckInFormButtonSelector(
         isCheckInFormEnabled = enabled,
         modifier = Modifier
            .weight(0.5f)
            .wrapContentHeight(),
         placeholder = stringResource(id = R.string.liquids),
         enabledAdjustment = true,
         values = listOf("Yes", "No"),
         value = if (checkInForm.liquids == true) "Yes" else "No",
         onFocus = {},
         onDeviceChange = {
            onFormChange?.invoke(checkInForm.copy(liquids = it == "Yes"))
         }
      )

      // The second half of the row shows either back glass cracked or repaired, never both. Each
      // selector takes half the width.
      if (showBackGlassCracked) {
         Spacer(modifier = Modifier.width(8.dp))
         CheckInFormButtonSelector(
            modifier = Modifier
               .weight(0.5f)
               .wrapContentHeight(),
            enabledAdjustment = true,
            isCheckInFormEnabled = enabled,
            onFocus = {},
            onDeviceChange = {
               onFormChange?.invoke(checkInForm.copy(backGlassCracked = it == "Yes"))
            },
            value = if (checkInForm.backGlassCracked == true) "Yes" else "No",
            placeholder = stringResource(id = R.string.back_cracked),
            values = listOf("Yes", "No")
         )
      } else {
         Spacer(modifier = Modifier.width(8.dp))
         CheckInFormButtonSelector(
            modifier = Modifier
               .weight(0.5f)
               .wrapContentHeight(),
            enabledAdjustment = true,
            isCheckInFormEnabled = enabled,
            onFocus = {},
            onDeviceChange = {
               onFormChange?.invoke(checkInForm.copy(repaired = it == "Yes"))
            },
            value = if (checkInForm.repaired == true) "Yes" else "No",
            placeholder = stringResource(id = R.string.repaired),
            values = listOf("Yes", "No")
         )
      }
   }
}

@Composable
@ComposableTarget(
   applier = "androidx.compose.ui.UiComposable"
)
fun AccessoriesLeftComposable(
   checkInForm: CheckInForm,
   enabled: Boolean,
   onFormChange: ((CheckInForm) -> Unit)? = null
) {
   // The menu lists the options in this order.
   val accessoriesOptions = listOf(
      stringResource(id = R.string.headphones),
      stringResource(id = R.string.adapters),
      stringResource(id = R.string.charger),
      stringResource(id = R.string.cases),
      stringResource(id = R.string.micro_sd_or_sim),
   )

   BasicRalroVioTextField(
      modifier = Modifier
         .fillMaxWidth()
         .padding(start = 16.dp, end = 16.dp, bottom = 12.dp),
      value = checkInForm.accessoriesLeftComments,
      placeholder = "accessories left",
      enabled = enabled,
      shape = RoundedCornerShape(8.dp),
      readOnly = false,
      singleLine = false,
      onValueChange = { onFormChange?.invoke(checkInForm.copy(accessoriesLeftComments = it)) }
   )
   Spacer(modifier = Modifier.height(8.dp))
   // The chosen accessories are stored as a single comma-joined string of the localized option
   // names, and that stored string is passed back as the selection.
   MultiChoiceRalroVioDropdown(
      modifier = Modifier
         .fillMaxWidth()
         .padding(start = 16.dp, end = 16.dp),
      optionsEnum = accessoriesOptions,
      selectedValue = checkInForm.accessories,
      placeholder = stringResource(id = R.string.accessories),
      isCheckInFormEnabled = enabled,
      onValueChange = {
         onFormChange?.invoke(checkInForm.copy(accessories = it.joinToString(",")))
      }
   )
}

@Composable
@ComposableTarget(
   applier = "androidx.compose.ui.UiComposable"
)
fun DividerComposable() {
   // visible is always true, so only the enter animation plays, when the divider first appears.
   AnimatedVisibility(
      visible = true,
      enter = slideInVertically() + fadeIn()
   ) {
      Box(
         modifier = Modifier
            .fillMaxWidth()
            .height(2.dp)
      ) {
         // A half-width primary bar sits at the start of a full-width 2dp strip.
         Box(
            modifier = Modifier
               .fillMaxWidth(0.5f)
               .height(2.dp)
               .background(MaterialTheme.colors.primary)
         )
      }
   }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
@ComposableTarget(
   applier = "androidx.compose.ui.UiComposable"
)
fun CheckInFormButtonSelector(
   values: List<String>,
   value: String,
   placeholder: String,
   onDeviceChange: (String) -> Unit,
   enabledAdjustment: Boolean,
   isCheckInFormEnabled: Boolean,
   modifier: Modifier = Modifier,
   onFocus: ((Boolean) -> Unit)? = null,
) {
   var isFocused by remember { mutableStateOf(false) }

   // Handle cases where the list is empty
   if (values.isEmpty()) {
      // With no options, a disabled empty field is shown and the function returns before the state
      // below is created.
      BasicRalroVioTextField(
         modifier = modifier,
         value = "",
         placeholder = placeholder,
         enabled = false,
         highlighted = isFocused,
         shape = RoundedCornerShape(8.dp),
         readOnly = false,
         singleLine = false,
         onValueChange = { }
      )
      return
   }

   // Attached only in the enabledAdjustment branch, so only that branch can refocus the field
   // after a pick.
   val focusRequester = remember { FocusRequester() }

   var toggle by remember { mutableStateOf(false) }
   // Local copy of the text so that typing shows at once. The LaunchedEffect below overwrites it
   // whenever the caller passes a new value.
   var selectedValue by remember { mutableStateOf(value) }
   val coroutineScope = rememberCoroutineScope()

   LaunchedEffect(value) {
      selectedValue = value
   }

   Column(
      modifier = modifier
         .fillMaxWidth()
         .padding(horizontal = 16.dp),
      horizontalAlignment = Alignment.CenterHorizontally
   ) {
      ExposedDropdownMenuBox(
         expanded = toggle,
         onExpandedChange = { if (enabledAdjustment) toggle = it }
      ) {
         if (enabledAdjustment) {
            // The branch is chosen from the text as it stands before the edit. While it is blank
            // or exactly an option, edits only change the local text. Otherwise each edit also
            // reports "" to the caller.
            if (selectedValue.isBlank() || values.contains(selectedValue)) {
               BasicRalroVioTextField(
                  modifier = Modifier
                     .focusRequester(focusRequester)
                     .fillMaxWidth(),
                  value = selectedValue,
                  placeholder = placeholder,
                  enabled = isCheckInFormEnabled,
                  highlighted = isFocused,
                  shape = RoundedCornerShape(8.dp),
                  readOnly = false,
                  singleLine = true,
                  onFocusChange = {
                     isFocused = it
                     onFocus?.invoke(it)
                  },
                  onValueChange = {
                     toggle = true
                     selectedValue = it
                  }
               )
            } else {
               // Text that is not one of the options clears the chosen device
               BasicRalroVioTextField(
                  modifier = Modifier
                     .focusRequester(focusRequester)
                     .fillMaxWidth(),
                  value = selectedValue,
                  placeholder = placeholder,
                  enabled = isCheckInFormEnabled,
                  highlighted = isFocused,
                  shape = RoundedCornerShape(8.dp),
                  readOnly = false,
                  singleLine = true,
                  onFocusChange = {
                     isFocused = it
                     onFocus?.invoke(it)
                  },
                  onValueChange = {
                     toggle = true
                     selectedValue = it
                     onDeviceChange("")
                  }
               )
            }
            // The dropdown is capped at 300dp tall however many options there are.
            ExposedDropdownMenu(
               expanded = toggle,
               onDismissRequest = { toggle = false },
               modifier = Modifier.heightIn(max = 300.dp),
            ) {
               CheckInFormOptionsList(
                  options = values,
                  selectedValue = selectedValue,
                  onFocus = {
                     isFocused = it
                     onFocus?.invoke(it)
                  },
                  onSelect = {
                     toggle = false
                     selectedValue = it
                     onDeviceChange(it)
                     // Give the focus back to the field after a pick
                     coroutineScope.launch {
                        focusRequester.requestFocus()
                     }
                  }
               )
            }
         } else {
            // This field has no focusRequester, so a pick from its menu leaves focus where it is.
            BasicRalroVioTextField(
               modifier = Modifier.fillMaxWidth(),
               value = selectedValue,
               placeholder = placeholder,
               enabled = isCheckInFormEnabled,
               highlighted = isFocused,
               shape = RoundedCornerShape(8.dp),
               readOnly = false,
               singleLine = true,
               onFocusChange = {
                  isFocused = it
                  onFocus?.invoke(it)
               },
               onValueChange = {
                  toggle = true
                  selectedValue = it
               }
            )
            ExposedDropdownMenu(
               expanded = toggle,
               onDismissRequest = { toggle = false },
               modifier = Modifier.heightIn(max = 300.dp),
            ) {
               CheckInFormOptionsList(
                  options = values,
                  selectedValue = selectedValue,
                  onFocus = {
                     isFocused = it
                     onFocus?.invoke(it)
                  },
                  onSelect = {
                     toggle = false
                     selectedValue = it
                     onDeviceChange(it)
                  }
               )
            }
         }
      }
   }
}
