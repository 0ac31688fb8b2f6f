/*
 * Provides two small UI pieces: a dropdown menu built from a list of option records, and a modal
 * card with up to two text buttons under caller content. In the dropdown, one remembered expanded
 * flag is shared by the toggle click, the dismiss request and each row click. Section entries
 * render as static text, while other rows close the menu and then run their action. The popup
 * never hides itself: button clicks only run their own action, so dismissal is left to the caller.
 */
package com.ralrovio.checkin.base.user.uiControls

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.ralrovio.checkin.base.compose.svgResource

/**
 * One entry of [DropdownMenuCheckin]: a section header ([isSection]: [label] over [sectionTitle]
 * and [sectionValue]) or a clickable row with an optional leading and trailing svg icon.
 */
data class MenuDropdownOption(
    val text: String = "",
    val iconSrc: String? = null,
    val iconEndSrc: String? = null,
    val hidden: Boolean = false,
    val isSection: Boolean = false,
    val label: String = "",
    val sectionTitle: String = "",
    val sectionValue: String = "",
    val onClick: () -> Unit = {},
)

/**
 * [toggleContent] opens a menu of the visible [options]; picking a row closes it and runs its action. The toggle
 * is as large as its content: one that fills what it gets (unspecified sizes) stays that size too.
 */
@Composable
fun DropdownMenuCheckin(options: List<MenuDropdownOption>, toggleContent: @Composable (Modifier) -> Unit) {
    // Each DropdownMenuCheckin call keeps its own open state, which starts closed again if the
    // call leaves composition.
    var expanded by remember { mutableStateOf(false) }
    // DropdownMenu places itself relative to this Box, so the intrinsic sizing here decides where
    // the menu anchors against the toggle.
    Box(Modifier.width(IntrinsicSize.Max).height(IntrinsicSize.Min)) {
        // The toggle must apply the Modifier it is given; a toggle that ignores it can never open
        // the menu. The click flips expanded, so clicking an open toggle closes it.
        toggleContent(Modifier.clickable { expanded = !expanded })
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }, modifier = Modifier.background(Color.White)) {
            // Hidden entries are dropped before rendering and take no space; if every option is
            // hidden the menu opens with no rows.
            options.filterNot { it.hidden }.forEach { option ->
                if (option.isSection) {
                    // Section headers get no click handler, so tapping one neither closes the menu
                    // nor runs its onClick.
                    Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                        Text(option.label, fontSize = 10.sp, color = Color.Gray)
                        Text(option.sectionTitle, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        Text(option.sectionValue, fontSize = 12.sp)
                    }
                } else {
                    // The menu is marked closed before the option's action runs, so it closes even
                    // when that action opens another window.
                    DropdownMenuItem(onClick = { expanded = false; option.onClick() }) {
                        option.iconSrc?.let { Image(svgResource(it), null, Modifier.size(20.dp)) }
                        // This 12dp spacer is added even when there is no leading icon, so
                        // icon-less rows are still indented by it.
                        Spacer(Modifier.width(12.dp))
                        // The weight takes all remaining width, which pushes any trailing icon to
                        // the row's end.
                        Text(option.text, modifier = Modifier.weight(1f))
                        option.iconEndSrc?.let { Image(svgResource(it), null, Modifier.size(16.dp)) }
                    }
                }
            }
        }
    }
}

/** A button of [CheckinPopup]: its caption and action. */
data class ButtonD(val text: String, val onClick: () -> Unit)

/** Modal card with [content] above a row of the left and right buttons. */
@Composable
fun CheckinPopup(
    onDismissRequest: () -> Unit,
    width: Dp = 280.dp,
    borderRadius: Dp = 12.dp,
    rightButton: ButtonD? = null,
    leftButton: ButtonD? = null,
    content: @Composable () -> Unit,
) {
    /**
     * Back presses and outside taps only call onDismissRequest; the card stays shown until the
     * caller stops composing it.
     */
    Dialog(onDismissRequest = onDismissRequest) {
        Surface(shape = RoundedCornerShape(borderRadius), color = Color.White, modifier = Modifier.width(width)) {
            Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                content()
                Row(Modifier.fillMaxWidth().padding(top = 16.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
                    // A null button is skipped, so zero, one or two captions appear, left before
                    // right; with none, the row still adds its 16dp top padding.
                    listOfNotNull(leftButton, rightButton).forEach { button ->
                        Text(button.text, color = Color(0xFF626FF5), fontWeight = FontWeight.Bold,
                            modifier = Modifier.clickable(onClick = button.onClick).padding(8.dp))
                    }
                }
            }
        }
    }
}
