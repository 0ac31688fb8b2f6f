/*
 * Provides three toggle controls built with Compose Material: a two-segment switch that keeps its
 * own on/off state, and two icon switches whose state belongs to the caller. The segmented switch
 * remembers a Boolean and draws each half with one of the two private button styles, swapping
 * which half gets the raised white style; it reports every flip through onSwitch. SwitchUI and
 * SwitchExpandedUI only show the value they are given and pass clicks to onClick, so the caller
 * must change value for the icon and label to update. Both icon switches share one scheme: a
 * rounded border that lights up on hover or focus, and Tab handling that either skips ahead or
 * keeps focus in place.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Surface
import androidx.compose.material.Text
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.util.Roboto

/**
 * enabledText always sits on the left half and disabledText on the right; only the styling moves
 * with state. Each click on either half inverts state and passes the new value to onSwitch. For
 * example, with state false, a tap on the right half sets state to true and calls onSwitch(true);
 * a tap on the left half does the same.
 */
@Composable
fun switchComposable(
    enabledText: String,
    disabledText: String,
    onSwitch: (Boolean) -> Unit,
    initialValue: Boolean = false,
    roundedPercent:Int = 25,
    height: Dp = 32.dp,
    width: Dp = 145.dp,
    textSize: TextUnit = 14.sp
) {
    // remember has no key, so initialValue is read only on first composition; later changes to
    // that argument do not reset the switch.
    var state by remember { mutableStateOf(initialValue) }
    // The card colour equals the flat button fill, so the unselected half blends into this track
    // and only the selected half stands out.
    Card(
        shape = RoundedCornerShape(roundedPercent),
        backgroundColor = Color(0xFFF3F3F4)
    ) {
        // Both columns take weight 1f, so the default 145dp width splits into two halves of about
        // 72.5dp each, whatever the label lengths.
        Row(
            modifier = Modifier
                .height(height)
                .width(width),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {

            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // When state is true the left half gets the raised selected look; otherwise it is
                // drawn flat.
                if (state) {
                    buttonSwitchEnabled(enabledText, {
                        state = !state
                        onSwitch.invoke(state)
                    }, roundedPercent, textSize)
                } else {
                    buttonSwitchDisabled(enabledText, {
                        state = !state
                        onSwitch.invoke(state)
                    }, roundedPercent, textSize)
                }
            }

            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // This mirrors the left column: the right half is flat while state is true and
                // raised while it is false, so exactly one half looks selected at any time.
                if (state) {
                    buttonSwitchDisabled(disabledText, {
                        state = !state
                        onSwitch.invoke(state)
                    }, roundedPercent, textSize)
                } else {
                    buttonSwitchEnabled(disabledText, {
                        state = !state
                        onSwitch.invoke(state)
                    }, roundedPercent, textSize)
                }
            }

        }
    }
}

/**
 * Raised look for the selected half: white fill, the default Button elevation, and a 1dp padding
 * that insets the button inside the card edge.
 */
@Composable
private fun buttonSwitchEnabled(
    text: String,
    onClick: () -> Unit,
    roundedPercent: Int,
    textSize: TextUnit
) {
    val shape = RoundedCornerShape(roundedPercent)
    // A white contentColor would hide default content, but the Text below sets its own grey
    // colour, so the label stays readable.
    val colors = ButtonDefaults.buttonColors(
        backgroundColor = Color(0xFFFFFFFF),
        contentColor = Color(0xFFFFFFFF)
    )

    val modifier: Modifier = Modifier
        .padding(1.dp)
        .pointerHoverIcon(PointerIcon.Hand)
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = shape,
        colors = colors
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = text,
                color = Color(0xFF434343),
                fontSize = textSize,
                fontWeight = FontWeight.W300,
                fontFamily = Roboto.regular,
                letterSpacing = (-0.084).sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

/**
 * Flat look for the unselected half: its fill equals the card background, its elevation is zero,
 * and its border is transparent and zero width, so only the label shows.
 */
@Composable
private fun buttonSwitchDisabled(
    text: String,
    onClick: () -> Unit,
    roundedPercent: Int,
    textSize: TextUnit
) {
    val shape = RoundedCornerShape(roundedPercent)
    val colors = ButtonDefaults.buttonColors(
        backgroundColor = Color(0xFFf3f3f4),
        contentColor = Color(0xFFf3f3f4)
    )
    // All five elevation values are zero, so the flat half never lifts on press, hover or focus.
    val elevation = ButtonDefaults.elevation(0.dp, 0.dp, 0.dp, 0.dp, 0.dp)
    val stroke = BorderStroke(0.dp, color = Color.Transparent)

    val modifier: Modifier = Modifier
        .pointerHoverIcon(PointerIcon.Hand)
    Button(
        onClick = onClick,
        modifier = modifier,
        elevation = elevation,
        shape = shape,
        border = stroke,
        colors = colors
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = text,
                color = Color(0xFF434343),
                fontSize = textSize,
                fontWeight = FontWeight.W300,
                fontFamily = Roboto.light,
                textAlign = TextAlign.Left,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

/**
 * The caller owns value; this composable picks the icon and one label from it and never changes
 * it, only calling onClick.
 */
@Composable
fun SwitchUI(value:Boolean, textOn:String, textOff:String, enabled:Boolean = true, textSize: TextUnit = 13.sp, showBorder:Boolean = true, onClick: () -> Unit){
    val icon =
        if (value) "images/switch_on.png" // value = true
        else "images/switch_off.png" // value = false

    val text = if (value) textOn else textOff
    val interactionSource = remember { MutableInteractionSource() }
    // The FocusRequester is kept by remember so the same instance stays attached across
    // recompositions and can be targeted from the Tab handler.
    val focusRequester = remember { mutableStateOf(FocusRequester());}
    val focusManager = LocalFocusManager.current
    // A single border colour state, written by the hover and focus handlers below; writing it
    // recomposes the border.
    var color by remember { mutableStateOf(Color.Transparent) }
    val isFocused = remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(50)
    // With showBorder false the stroke is null and no border is drawn, although color still
    // updates on hover and focus.
    val stroke = if (showBorder) BorderStroke(1.5.dp, color) else null
    val modifierXX = Modifier
        .focusRequester(focusRequester = focusRequester.value)
        .onKeyEvent {
            if (it.key == Key.Tab && it.type == KeyEventType.KeyDown) {

                if (enabled) {
                    // When enabled, a Tab key-down moves focus forward two steps from this
                    // control.
                    focusManager.moveFocus(FocusDirection.Next)
                    focusManager.moveFocus(FocusDirection.Next)
                } else {
                    // When not enabled, Tab requests focus back onto this control, so keyboard
                    // focus cannot leave it by Tab.
                    focusRequester.value.requestFocus()
                }
            }
            true
        }
        .onPointerEvent(PointerEventType.Enter) {
            color = Color(0xFF626FF5)
        }
        .onPointerEvent(PointerEventType.Exit) {
            // Leaving with the pointer keeps the accent only while focused. For example, if the
            // control is focused and the pointer enters and then exits, the border stays accented.
            color = if (isFocused.value) {
                Color(0xFF626FF5)
            } else {
                Color.Transparent
            }
        }
        .onFocusChanged {
            // Losing focus clears the border even if the pointer is still over the control; the
            // next Enter event restores the accent.
            if (it.isFocused) {
                isFocused.value = true
                color = Color(0xFF626FF5)
            } else {
                isFocused.value = false
                color = Color.Transparent
            }
        }
    // The whole pill is clickable with indication null, so there is no ripple; hover and focus
    // feedback come only from the border colour.
    Surface(
        modifier = modifierXX
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick),
        shape = shape,
        color = Color.Transparent,
        contentColor = Color.Transparent,
        border = stroke,
        elevation = 0.dp
    ) {
        Row(
            modifier = Modifier.padding(10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {

            // The icon column has its own clickable with the same interactionSource and onClick,
            // so a tap on the icon is handled here rather than by the Surface, with the same
            // effect.
            Column(
                modifier = Modifier.pointerHoverIcon(PointerIcon.Hand)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = onClick
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Loads the painter through svgResource using the path chosen from value above.
                val svgImage = svgResource(icon)
                Image(
                    painter = svgImage,
                    contentDescription = "",
                    modifier = Modifier.pointerHoverIcon(PointerIcon.Hand)
                        .width(37.dp),
                    contentScale = ContentScale.FillWidth
                )
            }

            //OPEN TEXT
            Column(
                modifier = Modifier.padding(start = 5.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Shows textOn or textOff according to value; textSize defaults to 13sp.
                Text(
                    text = text,
                    color = Color(0xFF434343),
                    fontSize = textSize,
                    fontWeight = FontWeight.W400,
                    fontFamily = Roboto.regular,
                    letterSpacing = (-0.32).sp,
                    lineHeight = 9.sp,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

/**
 * An expanded variant: textOff on the left, the icon in the middle and textOn on the right, both
 * labels always visible at a fixed 16sp. Here value only chooses the icon, and enabled only
 * affects Tab handling.
 */
@Composable
fun SwitchExpandedUI(value:Boolean, textOn:String, textOff:String, enabled:Boolean = true, onClick: () -> Unit){
    val icon =
        if (value) "images/switch_on.png" // value = true
        else "images/switch_off.png" // value = false
    val interactionSource = remember { MutableInteractionSource() }
    val focusRequester = remember { mutableStateOf(FocusRequester());}
    val focusManager = LocalFocusManager.current
    var color by remember { mutableStateOf(Color.Transparent) }
    val isFocused = remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(50)
    // There is no showBorder option here; the border is always drawn and is invisible only while
    // color is transparent.
    val stroke = BorderStroke(1.5.dp, color)
    val modifierXX = Modifier
        .focusRequester(focusRequester = focusRequester.value)
        .onKeyEvent {
            // Same Tab rule as SwitchUI: when enabled, focus moves forward two steps; otherwise it
            // is pulled back onto this control. Every key event is consumed.
            if (it.key == Key.Tab && it.type == KeyEventType.KeyDown) {

                if (enabled) {
                    focusManager.moveFocus(FocusDirection.Next)
                    focusManager.moveFocus(FocusDirection.Next)
                } else {
                    focusRequester.value.requestFocus()
                }
            }
            true
        }
        .onPointerEvent(PointerEventType.Enter) {
            color = Color(0xFF626FF5) }
        .onPointerEvent(PointerEventType.Exit) {
            // Same rule as SwitchUI: the accent stays after the pointer leaves only if the control
            // is focused.
            color = if (isFocused.value){ Color(0xFF626FF5) }else{Color.Transparent } }
        .onFocusChanged {
            if (it.isFocused) {
                isFocused.value = true
                color = Color(0xFF626FF5)
            } else {
                isFocused.value = false
                color = Color.Transparent
            }
        }

    // Clicking anywhere on the pill calls onClick with no ripple; the caller must flip value for
    // the icon to change.
    Surface(
        modifier = modifierXX.clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = onClick
        ),
        shape = shape,
        color = Color.Transparent,
        contentColor = Color.Transparent,
        border = stroke,
        elevation = 0.dp
    ) {

        Row(
            modifier = Modifier.padding(10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            //OPEN TEXT
            Column(
                modifier = Modifier.padding(end = 5.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The off label is always on the left, whatever value is.
                Text(
                    text = textOff, color = Color(0xFF434343), fontSize = 16.sp, fontWeight = FontWeight.W400,
                    fontFamily = Roboto.regular, letterSpacing = (-0.32).sp, lineHeight = 26.sp,
                    overflow = TextOverflow.Ellipsis
                )
            }


            Column(
                modifier = Modifier.pointerHoverIcon(PointerIcon.Hand)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = onClick
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                // The icon is the only part of this layout that reflects value.
                val svgImage = svgResource(icon)
                Image(
                    painter = svgImage, contentDescription = "",
                    modifier = Modifier.pointerHoverIcon(PointerIcon.Hand).width(37.dp),
                    contentScale = ContentScale.FillWidth
                )
            }

            //OPEN TEXT
            Column(
                modifier = Modifier.padding(start = 5.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The on label is always on the right, styled the same as the off label, so
                // neither label is visually marked as active.
                Text(
                    text = textOn, color = Color(0xFF434343), fontSize = 16.sp,
                    fontWeight = FontWeight.W400,
                    fontFamily = Roboto.regular,
                    letterSpacing = (-0.32).sp, lineHeight = 26.sp,
                    overflow = TextOverflow.Ellipsis
                )
            }


        }

    }

}
