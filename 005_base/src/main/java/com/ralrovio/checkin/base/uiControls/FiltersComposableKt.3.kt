package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.DdlItem
import dev.icerock.moko.resources.compose.stringResource

/**
 * Multi-select drop-down: value holds the chosen items in click order, and a click adds or removes
 * an item by equality. With clear set, a pseudo-item tagged CLEAR_DDL_ITEM is appended after the
 * options and empties the selection.
 */
@Composable
fun ItemsFilterDropDown(
    value:MutableState<List<DdlItem>>,
    items: List<DdlItem>,
    caption : String,
    modifier:Modifier= Modifier,
    allCaption:String?=null,
    clear:Boolean = false,
    width: Dp? =null,
    useWidthForText : Boolean = false
) {
    val expanded = remember { mutableStateOf(false) }
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    Surface(
        modifier = modifier.height(46.dp),
        color = White,
        shape = RoundedCornerShape(
            topStart = 17.dp,
            topEnd = 17.dp,
            bottomStart = 17.dp,
            bottomEnd = 17.dp
        ),
        border = BorderStroke(width = 1.dp, color = Color(0xff) )
    ) {

        LazyColumn() {
            // The header gets a fixed key so it keeps its identity when the option rows are
            // inserted below it.
            item(true) {
                ItemsFilterDropDownBody(
                    width ?: 240.dp, expanded, useWidthForText,
                    selectedItems = value.value,
                    caption = caption,
                    items = items,
                    allCaption = allCaption
                )
            }
            if(expanded.value) {
                // The clear item is rebuilt on each composition and always sits last. It exists
                // only in this list, never in items, so the header's size comparison ignores it.
                items((if(clear) items+listOf(
                    ClearDdlItem(text = stringResource(
                    AR.strings.clear), tag = CLEAR_DDL_ITEM)
                ) else items)) { item ->

                    Column(Modifier
                        .selectable(
                            selected = value.value.contains(item),
                            onClick = {

                                if(item.tag==CLEAR_DDL_ITEM){
                                    // Clearing also collapses the list. The return skips the focus
                                    // and keyboard calls below, which only run after a normal
                                    // toggle.
                                    value.value = emptyList()
                                    expanded.value = false
                                    return@selectable
                                }else{

                                    // A new list is assigned instead of editing the current one in
                                    // place, so the state receives a different value and the
                                    // drop-down recomposes. The list stays open after a normal
                                    // toggle so several items can be picked.
                                    value.value = if(value.value.contains(item)){
                                        value.value.toMutableList().also{ list ->
                                            list.remove(item)
                                        }
                                    }else{
                                        value.value.toMutableList().also{ list ->
                                            list.add(item)
                                        }
                                    }
                                }
                                focusManager.clearFocus()
                                keyboardController?.hide()
                            }
                        )
                        .padding(start = 20.dp)
                        .width(390.dp), verticalArrangement = Arrangement.Top) {


                        Row(verticalAlignment = Alignment.CenterVertically) {

                            // The clear row has its own colour and is never highlighted as
                            // selected.
                            if(item.tag==CLEAR_DDL_ITEM){
                                TextComposableWithStyle(
                                    text = item.text,
                                    color = Color(0xff_A3_AA_F7),
                                    fontSize = 19.sp,
                                    fontWeight = FontWeight.W500,
                                    fontFamily = Roboto.medium,
                                    modifier=Modifier,
                                )
                            }else{
                                // Selected options are drawn in the accent colour and others in
                                // Black_40. Both follow value, so they update after each toggle.
                                TextComposableWithStyle(
                                    text = item.text,
                                    color = if(value.value.contains(item))Color(0xff_33_3e_cf) else Black_40,
                                    fontSize = 19.sp,
                                    fontWeight = FontWeight.W500,
                                    modifier=Modifier,
                                    fontFamily = Roboto.medium,
                                )
                            }

                        }

                    }
                }

                // The bottom padding exists only while the list is open, so the collapsed control
                // keeps the 46.dp header height.
                item{
                    Spacer(modifier = Modifier.height(25.dp))
                }
            }
        }

    }
}

// Header row of the drop-down: caption with the current selection, an optional "+N" chip and the arrow icon.
@Composable
private fun ItemsFilterDropDownBody(
    width: Dp,
    expanded: MutableState<Boolean>,
    useWidthForText: Boolean,
    selectedItems: List<DdlItem>,
    items: List<DdlItem>,
    caption: String,
    allCaption: String?
) {
    Row(
        modifier = Modifier.height(46.dp).width(width),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val icon = if (expanded.value) "icons/arrow-up-filled.png" else "icons/arrow-down-filled.png"
        Column(
            modifier = Modifier.height(46.dp).padding(start = 19.dp),
            verticalArrangement = Arrangement.Center
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                val textModifier = if (useWidthForText) {
                    // The text is narrower once more than one item is selected, to leave room for
                    // the chip.
                    Modifier.width(if (selectedItems.size > 1) 160.dp else 190.dp)
                } else {
                    Modifier
                }
                Column {
                    Text(
                        text = buildAnnotatedString {
                            withStyle(
                                SpanStyle(
                                    color = Color(0xFFC1C1C1),
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.W500,
                                    fontFamily = Roboto.regular
                                )
                            ) {
                                append("$caption: ")
                            }
                            withStyle(
                                SpanStyle(
                                    color = Color(0xFF777777),
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.W500,
                                    fontFamily = Roboto.regular
                                )
                            ) {
                                append(
                                    if (selectedItems.isNotEmpty()) {
                                        // Only sizes are compared, so selecting every option reads
                                        // the same as selecting none. For example, with 3 options,
                                        // 3 selected shows allCaption or "any" plus the caption,
                                        // while 2 selected shows the first selected item's text
                                        // and a "+1" chip.
                                        if (selectedItems.size == items.size) {
                                            allCaption ?: (stringResource(AR.strings.any) + " " + caption)
                                        } else {
                                            // Items are appended on click, so this is the earliest
                                            // item still selected.
                                            selectedItems[0].text
                                        }
                                    } else {
                                        allCaption ?: (stringResource(AR.strings.any) + " " + caption)
                                    }
                                )
                            }
                        },
                        modifier = textModifier,
                        lineHeight = 19.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                // The chip counts the selected items not named in the text. For example, 4 of 6
                // selected shows "+3". It is hidden when all options are selected because the text
                // already reads as "all".
                if (selectedItems.size > 1 && selectedItems.size != items.size) {
                    Column {
                        ChipComposable(
                            "+" + (selectedItems.size - 1),
                            Color(0xFF626FF5),
                            Color(0xFF626FF5),
                            Color(0xFFE7EAFF),
                            Color(0xFFE7EAFF)
                        )
                    }
                }
            }
        }
        Column(
            modifier = Modifier.height(46.dp),
            verticalArrangement = Arrangement.Center
        ) {
            // The icon holder is excluded from focus so it does not take focus away from the
            // control.
            Surface(
                modifier = Modifier
                    .focusable(false)
                    .padding(end = 20.dp)
                    .size(10.dp),
                shape = RoundedCornerShape(13.dp),
                color = Color.Transparent,
                contentColor = Color.Transparent
            ) {
                ItemsFilterDropDownIcon(icon)
            }
        }
    }
}
