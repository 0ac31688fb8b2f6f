/*
 * Draws a country picker: a bordered field showing the item whose text equals value, and a
 * dropdown holding a search box above a scrollable list of StringItem entries. Clicking the field
 * or its arrow button opens the menu, typing filters items into list, and the up and down keys
 * move selectedCountryIndex, which drives the row highlight. Enter or a click on a row reports the
 * item through onItemSelected, closes the menu and moves focus two steps forward. The label is
 * recomputed from value on every recomposition, so the caller must pass the new text back for the
 * field to change. One colour state drives both the border and the arrow tint, and hover and focus
 * change it.
 */
package com.ralrovio.checkin.base.views

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.BoxWithScrollBarComposable
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.CustomTextField
import com.ralrovio.checkin.base.compose.DropdownMenuUI
import com.ralrovio.checkin.base.uiControls.ToolBarButtonComposable
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.StringItem
import dev.icerock.moko.resources.compose.stringResource

// Key codes of the up and down arrow keys
const val KeyUpCode = 163745628160
const val KeyDownCode = 172335562752

/**
 * alternativeStyle switches to an 8.dp radius, a white surface, a 1.dp border in borderColor, the
 * given elevation and a static arrow image. The default style uses a 12.dp radius, a 2.dp border
 * in the hover/focus colour state, no elevation and a hoverable arrow button. height and width
 * size the field row only; the menu below has its own fixed size.
 */
@Composable
fun CountryDropDown(
    value: String,
    items: List<StringItem>,
    height: Dp = 60.dp,
    alternativeStyle: Boolean = false,
    elevation: Dp = 8.dp,
    borderColor: Color = Color(0xFFC1C1C1),
    textStyle: TextStyle = TextStyle(
        fontFamily = Roboto.regular,
        fontSize = 14.sp,
        fontWeight = FontWeight.W500,
        textAlign = TextAlign.Left
    ),
    width: Dp = 329.dp,
    onItemSelected: (StringItem) -> Unit
) {
    // A single flag drives the menu visibility and which arrow is shown.
    var expanded by remember { mutableStateOf(false) }
    // Only the initial value; the assignment below replaces it on every recomposition.
    var selectedItem by remember { mutableStateOf(items.firstOrNull { it.text == value }) }
    // Shared by the default-style border and the arrow tint, so both change together on hover and
    // focus.
    var color by remember { mutableStateOf(Color(0xFFC1C1C1)) }
    // The filtered view shown in the menu. It is remembered from the first items passed in and is
    // refreshed from the current items only by the field clicks and by each search edit.
    var list by remember { mutableStateOf(items) }
    // Position in list, not in items; it starts at 0 and goes back to 0 after every search edit.
    val selectedCountryIndex = remember { mutableStateOf(0) }
    val focusRequester by remember {mutableStateOf( FocusRequester())}
    // Mirrors the surface's focus so that a pointer Exit does not clear the focus colour while the
    // field is still focused.
    var isFocused by remember {mutableStateOf(false)}

    // Runs on every recomposition, so the assignments made on selection last only until the next
    // pass. What is shown always follows value: if no item's text equals value, this is null and
    // the placeholder appears.
    selectedItem = items.firstOrNull { it.text == value }
    val icon = if (expanded) {
        Icons.Filled.KeyboardArrowUp
    } else {
        Icons.Filled.KeyboardArrowDown
    }

    val focusManager = LocalFocusManager.current

    Box(contentAlignment = Alignment.TopStart) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top,) {

            val surfaceShape = RoundedCornerShape(
                if (alternativeStyle) {
                    8.dp
                } else {
                    12.dp
                }
            )
            val surfaceColor = if(alternativeStyle) Color.White else Color(0xFFF4F5F6)
            val contentColor = if(alternativeStyle) Color.White else Color(0xFFF4F5F6)

            val stroke = if(alternativeStyle){
                BorderStroke(1.dp, borderColor)
            } else {
                BorderStroke(2.dp, color)
            }

            // Elevation applies only in the alternative style.
            val surfaceElevation = if(alternativeStyle) elevation else 0.dp

            Surface(
                modifier = Modifier
                    .focusRequester(focusRequester)
                    .pointerHoverIcon(PointerIcon.Hand)
                    .onPointerEvent(PointerEventType.Enter) {
                        // Entering with the pointer sets the highlight colour whether or not the
                        // field is focused.
                        color = Color(0xFF626FF5)

                    }
                    .onPointerEvent(PointerEventType.Exit) {
                        // Leaving with the pointer restores the idle colour only when the field
                        // has no focus.
                        if (!isFocused) {
                            color = if (alternativeStyle) {
                                Color(0xFF000000CF)
                            } else {
                                Color(0xFFC1C1C1)
                            }
                        }
                    }
                    .onFocusChanged {
                        // Gaining focus sets the highlight colour; losing it restores the idle
                        // colour for the current style.
                        if (it.isFocused) {
                            isFocused = true
                            color = Color(0xFF626FF5)
                        } else {
                            isFocused = false
                            color = if (alternativeStyle) {
                                Color(0xFF000000CF)
                            } else {
                                Color(0xFFC1C1C1)
                            }
                        }
                    }
                    .onKeyEvent {
                        // Tab on key-down moves focus two steps forward. The handler returns true
                        // for every key, so any key event that reaches the field stops here.
                        if(it.key == Key.Tab && it.type ==  KeyEventType.KeyDown){
                            focusManager.moveFocus(FocusDirection.Next)
                            focusManager.moveFocus(FocusDirection.Next)
                        }
                        true
                    }
                    .clickable {
                        // Toggles the menu and takes focus. Clicks inside the inner row are
                        // handled by that row's own clickable first, and it only opens the menu.
                        expanded = !expanded
                        focusRequester.requestFocus()
                    },
                shape = surfaceShape,
                color = surfaceColor,
                contentColor = contentColor,
                border = stroke,
                elevation = surfaceElevation
            ) {
                // Background of the default-style arrow button, switched by hover below.
                var colorButton = remember { mutableStateOf(Color(0xFFF4F5F6)) }
                Row(
                    modifier = Modifier.width(width).height(height)
                        .clickable {
                            // Always opens rather than toggles, and resets list to the full items
                            // so an earlier search no longer limits the menu.
                            expanded = true
                            list = items
                            focusRequester.requestFocus()
                        },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween

                ) {

                    Column{
                        // An item matches by equality with selectedItem. For example, with value
                        // "Chile" not among items, item is null and the text is "Select Country".
                        val item = items.firstOrNull {it == selectedItem}
                        val text = item?.text ?: "Select Country"
                        // Selected text gets the darker colour and the placeholder the lighter
                        // one.
                        val textColor = if(items.any { it == selectedItem }) Color(0xFF434343) else Color(0xFF8C8C8C)
                        Text(
                            text = text,
                            modifier = Modifier.padding(start = 20.dp),
                            color = textColor,
                            fontSize = textStyle.fontSize,
                            fontStyle = textStyle.fontStyle,
                            fontWeight = textStyle.fontWeight,
                            fontFamily = textStyle.fontFamily,
                        )
                    }

                    // In this style the arrow is a plain image with no click handler, so a click
                    // on it opens the menu through the row's clickable.
                    if(alternativeStyle){
                        Column(modifier = Modifier.height(height), verticalArrangement = Arrangement.Center) {
                            val shape = RoundedCornerShape(13.dp)
                            Surface(
                                modifier = Modifier
                                    .focusable()
                                    .padding(end = 20.dp)
                                    .size(10.dp),
                                shape = shape,
                                color = Color.Transparent,
                                contentColor = Color.Transparent,
                                elevation = 0.dp,
                            ){
                                // The arrow direction follows expanded.
                                val iconArrow =
                                    if(expanded) "icons/arrow-up-filled.png"
                                    else "icons/arrow-down-filled.png"

                                Image(
                                    painter = svgResource(iconArrow),
                                    contentDescription = "arrow icon",
                                    contentScale = ContentScale.Fit
                                )
                            }
                        }
                    } else{
                        // The default style shows a hoverable icon button whose background comes
                        // from colorButton.
                        Column( modifier = Modifier.focusable().padding(end = 10.dp)) {
                            val shape = RoundedCornerShape(13.dp)
                            Surface(
                                modifier = Modifier
                                    .focusable()
                                    .pointerHoverIcon(PointerIcon.Hand)
                                    .onPointerEvent(PointerEventType.Enter) {
                                        colorButton.value = Color(0xFFE3E6FC)
                                    }
                                    .onPointerEvent(PointerEventType.Exit) {
                                        colorButton.value = Color(0xFFF4F5F6)
                                    },
                                shape = shape,
                                color = colorButton.value,
                                contentColor = colorButton.value,
                                elevation = 0.dp
                            ) {
                                IconButton(
                                    onClick = {expanded = !expanded
                                        list = items
                                        focusRequester.requestFocus() },
                                    modifier = Modifier
                                        .focusable()
                                        .pointerHoverIcon(PointerIcon.Hand)
                                        .onPointerEvent(PointerEventType.Enter) {
                                            // These hover handlers write the shared colour state,
                                            // so they recolour the field border as well as the
                                            // icon. The Exit handler always sets the idle colour
                                            // and does not check focus.
                                            color = Color(0xFF626FF5)
                                        }
                                        .onPointerEvent(PointerEventType.Exit) {
                                            color = Color(0xFFC1C1C1)
                                        }
                                ) {
                                    Icon(
                                        imageVector = icon,
                                        contentDescription = "",
                                        tint = color
                                    )

                                }
                            }
                        }
                    }
                }
            }
        }

        Row(){
            // The fixed 60.dp top padding matches the default height and does not follow the
            // height parameter.
            Box(modifier = Modifier.padding(top = 60.dp)) {
                DropdownMenuUI(
                    expanded = expanded,
                    onDismissRequest =  { expanded = false }
                ) {

                    // The menu has a fixed 280x200 size, and rows past that height scroll inside
                    // the list below.
                    Column(
                        modifier = Modifier
                            .width(280.dp)
                            .height(200.dp)
                            .padding(start = 7.5.dp, top = 9.5.dp, end = 7.5.dp, bottom = 9.5.dp)
                    ) {


                        Surface(
                            modifier = Modifier.padding(bottom = 10.dp),
                            shape = RoundedCornerShape(57.dp),
                            color = Color.White,
                            contentColor = Color.White,
                            border = BorderStroke(1.dp, Color(0xFFE9E9E9)),
                            elevation = 0.dp
                        ){

                            Row(modifier = Modifier
                                .height(40.dp)
                                .fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Start

                            ){

                                Column( modifier = Modifier.height(20.dp).padding(start = 15.dp, end = 10.dp),
                                    verticalArrangement = Arrangement.Center
                                ) {
                                    Image(
                                        painter = svgResource("icons/search.svg"),
                                        modifier = Modifier
                                            .width(16.dp)
                                            .height(16.dp),
                                        contentDescription = "",
                                        contentScale = ContentScale.Fit)
                                }

                                Column() {

                                    // The search text is remembered inside the menu content, not
                                    // at the top of the function.
                                    var searchText by remember { mutableStateOf("") }
                                   val searchCountryHint = stringResource(MR.strings.base_country_search)

                                    CustomTextField(
                                        value = searchText,
                                        modifier = Modifier,
                                        onValueChange = {
                                            searchText = it
                                            list = items.filter {item ->
                                                item.text.lowercase().contains(it.lowercase())
                                            }.distinct()
                                            selectedCountryIndex.value = 0
                                        },
                                        hint = searchCountryHint,
                                        style = TextStyle(
                                            color = Color(0xFF777777),
                                            fontSize = 15.sp,
                                            fontWeight = FontWeight.Normal,
                                            fontFamily = Roboto.light,
                                            lineHeight = 18.sp
                                        ),
                                        onEnterClicked = {
                                            if(list.isNotEmpty()) {
                                                // Picks the highlighted entry of the filtered list,
                                                // so with a search of "an" and index 1 the second
                                                // match is chosen. It reports the item, closes the
                                                // menu and moves focus two steps forward, the same
                                                // as Tab on the field.
                                                val item = list[selectedCountryIndex.value]
                                                onItemSelected(item)
                                                selectedItem = item
                                                expanded = false
                                                focusManager.moveFocus(FocusDirection.Next)
                                                focusManager.moveFocus(FocusDirection.Next)
                                            }
                                        },
                                        onKeyEvent = {
                                            // Arrow keys move the highlighted country within the filtered list
                                            if (it.type == KeyEventType.KeyDown) {
                                                // Returns false, so the text field still receives
                                                // these keys.
                                                when (it.key) {
                                                    Key.DirectionUp -> {
                                                        // The index stops at 0 going up.
                                                        if (selectedCountryIndex.value > 0) {
                                                            selectedCountryIndex.value -= 1
                                                        }
                                                    }
                                                    Key.DirectionDown -> {
                                                        // The index stops at list.lastIndex going down. With
                                                        // three matches at index 2, Down leaves it at 2.
                                                        if (selectedCountryIndex.value < list.lastIndex) {
                                                            selectedCountryIndex.value += 1
                                                        }
                                                    }
                                                }
                                            }
                                            false
                                        }
                                    )
                                }
                            }
                        }

                        // Row highlighting through isSelected follows the arrow-key index.
                        BoxWithScrollBarComposable(items = list) { index, item ->
                            val selected = mutableStateOf(false)
                            // selected is created again on each composition of a row, so it holds
                            // only this comparison between the row index and selectedCountryIndex.
                            if (selectedCountryIndex.value == index) {
                                selected.value = true
                            }
                            ToolBarButtonComposable(
                                title = item.text,
                                isSelected = selected.value
                            ) {
                                // A row click does the same as Enter, using the clicked item
                                // instead of the highlighted index.
                                onItemSelected(item)
                                selectedItem = item
                                expanded = false
                                focusManager.moveFocus(FocusDirection.Next)
                                focusManager.moveFocus(FocusDirection.Next)

                            }
                        }


                    }
                }
            }
        }

    }
}
