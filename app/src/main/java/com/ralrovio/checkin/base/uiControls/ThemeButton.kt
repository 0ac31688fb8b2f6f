/*
 * Buttons and clickable controls in the app's theme colour, with no state of their own beyond
 * hover and a focus requester. Most parameters come in several synonyms, folded into one value by
 * elvis chains where the leftmost non-null wins and the plain default comes last. The
 * CustomColors-based buttons turn their look into a TextStyle through the private textStyle
 * helper, and icons are passed to svgResource as path strings. IconButtonUI tracks hover through
 * one interaction source and can wrap itself in a tooltip.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.CustomColors

/**
 * Shared by ThemeButton's fill, outline and outlined text, and by the default text of the flat and
 * link buttons.
 */
private val ThemeBlue = Color(0xFF626FF5)

/**
 * Copies the text attributes of a CustomColors into a TextStyle; background is not part of it and
 * is applied by each button itself.
 */
private fun CustomColors.textStyle() =
    TextStyle(color = textColor, fontSize = fontSize, fontWeight = fontWeight, fontFamily = fontFamily, lineHeight = lineHeight)

/** Main filled (or outlined) call-to-action button of the app. */
@Composable
fun ThemeButton(
    onClick: () -> Unit = {},
    text: String = "",
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    width: Dp? = null,
    height: Dp = 44.dp,
    textStyle: TextStyle? = null,
    isOutlined: Boolean = false,
    cornerRadius: Dp = 8.dp,
    leadingIcon: String? = null,
    leadingIconSize: Dp = 20.dp,
    leadingIconSpacing: Dp = 8.dp,
    title: String? = null,
    isEnabled: Boolean? = null,
    allowContinue: Boolean? = null,
    enable: Boolean? = null,
    isOutline: Boolean? = null,
    buttonHeight: Dp? = null,
    onClickListener: (() -> Unit)? = null,
    textAlign: TextAlign? = null,
    leadingIconDisableColor: String? = null,
    onFocusRequest: ((FocusRequester) -> Unit)? = null,
) {
    // The nullable flags win over the defaulted enabled, in this order: isEnabled = false with
    // enabled = true gives a disabled button.
    val active = isEnabled ?: allowContinue ?: enable ?: enabled
    val outlined = isOutline ?: isOutlined
    val shape = RoundedCornerShape(cornerRadius)
    val focus = remember { FocusRequester() }
    // Hands the requester to the caller once, on first composition, so a form can move focus to
    // this button later; it is attached through the modifier built below.
    if (onFocusRequest != null) LaunchedEffect(Unit) { onFocusRequest(focus) }
    // Caller's modifier first, then the height (buttonHeight over height), then a width only when
    // one is given, so an unset width lets the button size to its content.
    val size = modifier.height(buttonHeight ?: height).let { if (width != null) it.width(width) else it }.focusRequester(focus)
    val content: @Composable () -> Unit = {
        if (leadingIcon != null) {
            // A disabled button shows leadingIconDisableColor as the icon path when given,
            // otherwise the same icon; the elvis binds inside the else branch only.
            Image(svgResource(if (active) leadingIcon else leadingIconDisableColor ?: leadingIcon), null, Modifier.size(leadingIconSize))
            Spacer(Modifier.width(leadingIconSpacing))
        }
        Text(
            text = title ?: text,
            textAlign = textAlign,
            style = textStyle ?: TextStyle(
                color = if (outlined) ThemeBlue else Color.White,
                fontSize = 16.sp, fontWeight = FontWeight.W500, fontFamily = Roboto.regular
            )
        )
    }
    // onClickListener replaces onClick; the button ignores clicks while active is false.
    val click = onClickListener ?: onClick
    if (outlined) {
        OutlinedButton(click, size, active, shape = shape, border = BorderStroke(1.dp, ThemeBlue)) { content() }
    } else {
        // Filled variant: theme blue, grey while disabled. A given textStyle replaces the default
        // white text entirely, colour included.
        Button(
            click, size, active, shape = shape,
            colors = ButtonDefaults.buttonColors(backgroundColor = ThemeBlue, disabledBackgroundColor = Color(0xFFC4C4C4))
        ) { content() }
    }
}

/** Flat text button; [customColors] (or [colors]) set background and text look. */
@Composable
fun NoBorderButton(
    text: String = "",
    onClick: () -> Unit = {},
    modifier: Modifier = Modifier,
    customColors: CustomColors? = null,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    enabled: Boolean = true,
    colors: CustomColors? = null,
    buttonText: String? = null,
    colorProperties: CustomColors? = null,
) {
    // Falls back to theme-blue 16sp text when none of the three look parameters is set; the button
    // background comes from the chosen look.
    val look = customColors ?: colors ?: colorProperties ?: CustomColors(textColor = ThemeBlue, fontFamily = Roboto.regular, fontSize = 16.sp)
    TextButton(
        onClick = onClick, modifier = modifier, enabled = enabled, contentPadding = contentPadding,
        colors = ButtonDefaults.textButtonColors(backgroundColor = look.background)
    ) { Text(buttonText ?: text, style = look.textStyle()) }
}

/** Outlined button; a focused button ([isFocused]) gets a thicker border. */
@Composable
fun BorderButton(
    text: String = "",
    onClick: () -> Unit = {},
    modifier: Modifier = Modifier,
    customColors: CustomColors? = null,
    isFocused: Boolean = false,
    enabled: Boolean = true,
    cornerRadius: Dp = 8.dp,
    height: Dp? = null,
    width: Dp? = null,
    shape: Shape? = null,
    colors: CustomColors? = null,
    action: (() -> Unit)? = null,
    radius: Dp? = null,
    title: String? = null,
    backgroundBorder: Color? = null,
    disabledBackground: Color? = null,
    background: Color? = null,
    imageRes: String? = null,
    sizeImage: Dp = 20.dp,
) {
    val look = customColors ?: colors ?: CustomColors(textColor = Color(0xFF434343), fontFamily = Roboto.regular, fontSize = 16.sp)
    // An explicit backgroundBorder wins; otherwise white text borrows the look's background as
    // border colour (white on blue gives a blue border), and any other text colour is reused for
    // the border.
    val borderColor = backgroundBorder ?: if (look.textColor == Color.White) look.background else look.textColor
    var m = modifier
    if (height != null) m = m.height(height)
    if (width != null) m = m.width(width)
    // Background is background while enabled and disabledBackground while disabled, with the
    // look's background when the chosen one is null; shape overrides the radius, and radius
    // overrides cornerRadius.
    OutlinedButton(
        onClick = action ?: onClick, modifier = m, enabled = enabled,
        shape = shape ?: RoundedCornerShape(radius ?: cornerRadius),
        border = BorderStroke(if (isFocused) 2.dp else 1.dp, borderColor),
        colors = ButtonDefaults.outlinedButtonColors(backgroundColor = (if (enabled) background else disabledBackground) ?: look.background)
    ) {
        if (imageRes != null) {
            Image(svgResource(imageRes), null, Modifier.size(sizeImage))
            Spacer(Modifier.width(8.dp))
        }
        Text(title ?: text, style = look.textStyle())
    }
}

/** Underlined text that acts as a link. */
@Composable
fun LinkButtonComposable(
    onClick: () -> Unit = {},
    text: String = "",
    underlineVisible: Boolean = true,
    style: TextStyle? = null,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    textStyle: TextStyle? = null,
    styleText: TextStyle? = null,
    title: String? = null,
    height: Dp? = null,
    customTextStyle: TextStyle? = null,
    focusable: Boolean = false,
    onFocusChanged: ((Boolean) -> Unit)? = null,
) {
    // The first non-null of four style parameters, else theme-blue 14sp text; the underline is
    // then set on a copy, so a given style keeps its other attributes.
    val base = style ?: textStyle ?: styleText ?: customTextStyle ?: TextStyle(color = ThemeBlue, fontSize = 14.sp, fontFamily = Roboto.regular)
    // The focus observer sits before focusable so it reports that node's focus; with focusable
    // false by default, the link takes keyboard focus only when asked to.
    Text(
        text = title ?: text,
        style = base.copy(textDecoration = if (underlineVisible) TextDecoration.Underline else TextDecoration.None),
        modifier = modifier.let { if (height != null) it.height(height) else it }.onFocusChanged { onFocusChanged?.invoke(it.isFocused) }
            .focusable(focusable).clickable(enabled = enabled, onClick = onClick)
    )
}

/** Square button showing an svg icon, swapped for [hoverIcon] while the pointer is over it; [showTooltip] adds a hover tooltip. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun IconButtonUI(
    onClick: () -> Unit = {},
    icon: String = "",
    description: String = "",
    hoverIcon: String? = null,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    iconSize: Dp = 24.dp,
    buttonSize: Dp = 40.dp,
    backgroundColor: Color = Color.Transparent,
    contentScale: ContentScale = ContentScale.Fit,
    iconTint: Color? = null,
    paddingLeft: Dp = 0.dp,
    action: (() -> Unit)? = null,
    click: (() -> Unit)? = null,
    onClickAction: (() -> Unit)? = null,
    iconPath: String? = null,
    iconDefault: String? = null,
    hoverIconPath: String? = null,
    iconHover: String? = null,
    iconPressed: String? = null,
    size: Dp? = null,
    iconWidth: Dp? = null,
    iconContentDescription: String? = null,
    disabledIcon: String? = null,
    colorFilter: ColorFilter? = null,
    showTooltip: Boolean = false,
    tooltipText: String? = null,
    tooltipColor: Color = Color(0xFFF9F9F9),
    colorHoverBg: Color? = null,
) {
    // One interaction source is shared by hoverable, which emits hover events, and
    // collectIsHoveredAsState, which turns them into the hovered value read below.
    val source = remember { MutableInteractionSource() }
    val hovered by source.collectIsHoveredAsState()
    // disabledIcon is used only while disabled; otherwise, or when it is null, the first non-null
    // of iconPath, iconDefault and icon.
    val normal = (if (!enabled) disabledIcon else null) ?: iconPath ?: iconDefault ?: icon
    // Falls back to normal, so with no hover path hovering changes only the background.
    val over = hoverIconPath ?: iconHover ?: iconPressed ?: hoverIcon ?: normal
    val side = iconWidth ?: iconSize
    // Padding comes before size, so paddingLeft widens the layout beyond the button size; clip
    // precedes background so the hover fill gets rounded corners.
    val button = @Composable {
        Box(
            modifier = modifier.padding(start = paddingLeft).size(size ?: buttonSize).clip(RoundedCornerShape(8.dp))
                .background(if (hovered && enabled) colorHoverBg ?: backgroundColor else backgroundColor).hoverable(source)
                .clickable(enabled = enabled, onClick = action ?: click ?: onClickAction ?: onClick),
            contentAlignment = Alignment.Center
        ) {
            // With every icon parameter empty the button is a blank clickable box.
            if (normal.isNotEmpty()) {
                Image(
                    svgResource(if (hovered && enabled) over else normal), iconContentDescription ?: description,
                    Modifier.size(side), contentScale = contentScale, colorFilter = colorFilter ?: iconTint?.let { ColorFilter.tint(it) }
                )
            }
        }
    }
    val tip = tooltipText ?: iconContentDescription ?: description
    // No tooltip when showTooltip is false or when tooltipText, iconContentDescription and
    // description all resolve to empty; the button is then emitted alone.
    if (!showTooltip || tip.isEmpty()) return button()
    TooltipArea(tooltip = {
        Surface(color = tooltipColor, shape = RoundedCornerShape(4.dp), elevation = 4.dp) {
            Text(tip, Modifier.padding(8.dp), color = Color(0xFF434343), fontSize = 12.sp, fontFamily = Roboto.regular)
        }
    }) { button() }
}
