/*
 * Provides the app's basic Compose controls: one-line and heading text, links, resource icons,
 * several button styles, dropdown and list rows, a hinted text field and a search box. Most of
 * them share the two private colours below and fonts from Roboto, and they load images through
 * svgResource by path. CustomButton keeps its own hover and focus state. SearchBarComposable keeps
 * its own text and reports each edit outward. Every other control is stateless: the caller passes
 * in its state and gets changes back through callbacks.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.util.Roboto

/**
 * Brand is the default fill, border, link and accent colour across these controls, and Ink below
 * is the default text colour.
 */
private val Brand = Color(0xFF626FF5)
private val Ink = Color(0xFF434343)

/** [value] when the receiver is true, else null (`flag.ifTrue(8.dp) ?: 0.dp`). */
fun <T> Boolean.ifTrue(value: T): T? = if (this) value else null

/** Text drawn with [style] on one line, cut with an ellipsis. */
@Composable
fun StyledText(text: String, style: TextStyle = TextStyle(color = Ink), modifier: Modifier = Modifier) {
    // Long text is cut at the end with an ellipsis instead of wrapping, so this text never grows
    // past one line.
    Text(text, modifier = modifier, style = style, maxLines = 1, overflow = TextOverflow.Ellipsis)
}

/** Heading text. */
@Composable
fun TitleText(text: String, style: TextStyle = TextStyle(fontSize = 24.sp, fontFamily = Roboto.bold), textAlign: TextAlign? = null) {
    // Ink goes in as Text's color argument, which takes precedence over any colour in style, so a
    // custom style cannot recolour the heading.
    Text(text, style = style, textAlign = textAlign, color = Ink)
}

/** Underlined clickable text in [buttonColor]. */
@Composable
fun LinkText(text: String, onClick: () -> Unit, buttonColor: Color = Brand) {
    // Only the colour can be changed here; the size and font are fixed.
    LinkButtonComposable(onClick = onClick, text = text, style = TextStyle(color = buttonColor, fontSize = 16.sp, fontFamily = Roboto.regular))
}

/** An svg/png resource image of the given size; nothing when [path] is empty. */
@Composable
fun GetIconImage(path: String?, description: String? = null, colorFilter: ColorFilter? = null, width: Dp = 24.dp, height: Dp = width) {
    // Both null and "" return before anything is composed, so the image takes no space in the
    // layout.
    if (path.isNullOrEmpty()) return
    // Height defaults to width, so a single size gives a square; for example, width 32.dp draws a
    // 32×32 dp image.
    Image(svgResource(path), description, Modifier.width(width).height(height), colorFilter = colorFilter)
}

/** Rounded filled button whose colours swap while hovered or focused. */
@Composable
fun CustomButton(
    onClick: () -> Unit,
    text: String,
    btnWidth: Dp = 120.dp,
    btnHeight: Dp = 40.dp,
    customStyle: TextStyle = TextStyle(fontSize = 16.sp, fontFamily = Roboto.bold),
    textColor: Color = Color.White,
    textColorFocused: Color = textColor,
    backgroundColor: Color = Brand,
    backgroundColorFocused: Color = backgroundColor,
    enabled: Boolean = true,
) {
    // The source is remembered so it survives recomposition. hoverable and clickable both report
    // into it, and the two collect calls on the next line read from it.
    val source = remember { MutableInteractionSource() }
    // Hover and focus count the same. The focused colours default to the normal ones, so the swap
    // shows only when the caller passes different *Focused values.
    val active = source.collectIsHoveredAsState().value || source.collectIsFocusedAsState().value
    // The border is always drawn in backgroundColorFocused, so by default it matches the fill.
    // Indication is null, so there is no ripple and the colour swap is the only feedback.
    // hoverable is not tied to enabled, so a disabled button still changes colour on hover.
    Box(
        modifier = Modifier.size(btnWidth, btnHeight).background(if (active) backgroundColorFocused else backgroundColor, RoundedCornerShape(8.dp))
            .border(1.dp, backgroundColorFocused, RoundedCornerShape(8.dp)).hoverable(source)
            .clickable(source, null, enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // copy keeps the caller's font and size and replaces only the colour.
        Text(text, style = customStyle.copy(color = if (active) textColorFocused else textColor))
    }
}

/** Main call-to-action button, filled in the brand colour; a focused one gets a darker border. */
@Composable
fun PrimaryButton(title: String, focused: Boolean = false, enabled: Boolean = true, onClickCallback: () -> Unit) {
    // The focus ring comes only from this modifier, so an unfocused button gets no border from
    // here.
    ThemeButton(text = title, onClick = onClickCallback, enabled = enabled,
        modifier = if (focused) Modifier.border(2.dp, Color(0xFF3F4BD1), RoundedCornerShape(8.dp)) else Modifier)
}

/** Button of the alert dialogs: filled with [buttonColor] unless [backgroundColor] is given. */
@Composable
fun DialogButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isFocus: Boolean = false,
    enabled: Boolean = true,
    textColor: Color = Color.White,
    backgroundColor: Color? = null,
    buttonColor: Color = Brand,
) {
    // clickable is chained after the caller's modifier, so the caller's size and padding also
    // define the click area. Only the fill fades to 40% alpha when disabled. The border stays in
    // buttonColor even when a backgroundColor is given, and it is 2.dp when focused and 1.dp
    // otherwise.
    Surface(
        modifier = modifier.clickable(enabled = enabled, onClick = onClick),
        shape = RoundedCornerShape(8.dp),
        color = (backgroundColor ?: buttonColor).copy(alpha = if (enabled) 1f else 0.4f),
        border = BorderStroke(if (isFocus) 2.dp else 1.dp, buttonColor)
    ) {
        // Without a size from the caller, the button's size is the text plus 12.dp on every side.
        Box(contentAlignment = Alignment.Center, modifier = Modifier.padding(12.dp)) {
            // The text colour is not dimmed when the button is disabled.
            Text(text, color = textColor, fontSize = 18.sp, fontFamily = Roboto.bold, fontWeight = FontWeight.W600)
        }
    }
}

/** Wide rounded outlined button of the promo pages. */
@Composable
fun ButtonAdCentral(text: String, onClick: () -> Unit) {
    // The height is fixed at 48.dp, and a 24.dp corner is half of that, which gives fully rounded
    // ends. The width comes from the text plus 32.dp on each side.
    Surface(
        modifier = Modifier.height(48.dp).clickable(onClick = onClick),
        shape = RoundedCornerShape(24.dp), color = Color.White, border = BorderStroke(1.dp, Brand)
    ) {
        Box(contentAlignment = Alignment.Center, modifier = Modifier.padding(horizontal = 32.dp)) {
            Text(text, color = Brand, fontSize = 18.sp, fontFamily = Roboto.bold)
        }
    }
}

/** Square bordered button showing an svg [icon], optionally tinted. */
@Composable
fun BorderButtonComposable(
    icon: String,
    color: Color = Color.White,
    width: Dp = 40.dp,
    height: Dp = 40.dp,
    enabled: Boolean = true,
    iconTint: Color? = null,
    onClick: () -> Unit,
) {
    // Disabling only blocks clicks and does not change how the button looks. clickable comes last,
    // so the whole box is clickable.
    Box(
        modifier = Modifier.size(width, height).background(color, RoundedCornerShape(4.dp))
            .border(1.dp, Color(0xFFE0E0E0), RoundedCornerShape(4.dp)).clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The icon takes 60% of the shorter side; for example, a 40×56 dp box gives a 24.dp icon.
        // With no iconTint, the svg keeps its own colours.
        Image(svgResource(icon), null, Modifier.size(minOf(width, height) * 0.6f), colorFilter = iconTint?.let { ColorFilter.tint(it) })
    }
}

/** Standard 40dp icon button for an svg [iconName]. */
@Composable
fun IconButtonUIStandard(iconName: String, enabled: Boolean = true, onClick: () -> Unit) {
    // Only the icon, click and enabled arguments are passed, so everything else comes from
    // IconButtonUI's defaults.
    IconButtonUI(onClick = onClick, icon = iconName, enabled = enabled)
}

/** Item of a small dropdown menu: full-width text row. */
@Composable
fun DdlButton(label: String, onClick: () -> Unit) {
    // clickable comes before padding, so the 20/12 dp padding is part of the click area and the
    // whole row responds.
    Text(
        label, color = Ink, fontSize = 16.sp, fontFamily = Roboto.regular,
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 12.dp)
    )
}

/** Row of a selection list; the selected row is shaded. */
@Composable
fun ToolBarButtonComposable(title: String, isSelected: Boolean = false, onClick: () -> Unit) {
    // The shading and the click area both include the padding, because background and clickable
    // come before it.
    Text(
        title, color = if (isSelected) Brand else Ink, fontSize = 15.sp, fontFamily = Roboto.regular,
        modifier = Modifier.fillMaxWidth().background(if (isSelected) Color(0xFFF0F1FE) else Color.Transparent)
            .clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp)
    )
}

/** Plain text field with a hint while empty; Enter calls [onEnterClicked], other keys go to [onKeyEvent]. */
@Composable
fun CustomTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    hint: String = "",
    style: TextStyle = TextStyle(color = Ink, fontSize = 15.sp),
    singleLine: Boolean = true,
    isEnabled: Boolean = true,
    onEnterClicked: (() -> Unit)? = null,
    onKeyEvent: ((KeyEvent) -> Boolean)? = null,
) {
    // value belongs to the caller, so onValueChange must feed it back or the field won't change.
    // The 8.dp padding is added after the caller's modifier. The hint is drawn beneath the text in
    // the same style, greyed, and only while value is empty.
    BasicTextField(
        value = value, onValueChange = onValueChange, enabled = isEnabled, singleLine = singleLine, textStyle = style,
        keyboardActions = KeyboardActions(onDone = { onEnterClicked?.invoke() }),
        modifier = modifier.padding(8.dp).onPreviewKeyEvent { e ->
            if (e.key == androidx.compose.ui.input.key.Key.Enter && e.type == androidx.compose.ui.input.key.KeyEventType.KeyDown && onEnterClicked != null) {
                // onPreviewKeyEvent runs before the field sees the key, so a consumed Enter never
                // reaches it. Key-up and every other key go to onKeyEvent, and a null onKeyEvent
                // gives false so the field handles them. With no onEnterClicked, Enter is passed
                // on too. The soft keyboard's Done action reaches the callback through
                // KeyboardActions instead.
                onEnterClicked(); true
            } else onKeyEvent?.invoke(e) ?: false
        },
        decorationBox = { inner ->
            Box { if (value.isEmpty()) Text(hint, style = style.copy(color = Color(0xFF9E9E9E))); inner() }
        }
    )
}

/**
 * Rounded search box, starting with [initialText]. Each edit goes to [onChange] (and [onValueChange]);
 * a true [clearText] empties it. The clear icon empties it too and calls [onClearFilter].
 */
@Composable
fun SearchBarComposable(
    width: Dp = 300.dp,
    height: Dp = 46.dp,
    placeholder: String = "",
    clearText: Boolean = false,
    singleLine: Boolean = true,
    maxPopupWidth: Dp = width,
    placeHolderStyle: TextStyle = TextStyle(color = Ink, fontSize = 14.sp, fontFamily = Roboto.light),
    onClearFilter: (() -> Unit)? = null,
    onValueChange: ((String) -> Unit)? = null,
    initialText: String = "",
    onChange: (String) -> Unit = {},
) {
    // remember has no key, so initialText is read only on first composition and later changes to
    // it are ignored.
    var text by remember { mutableStateOf(initialText) }
    // The effect reruns only when clearText changes, so text is cleared when it becomes true.
    // While clearText stays true, new typing is kept; it has to go false and then true again to
    // clear once more.
    LaunchedEffect(clearText) { if (clearText) text = "" }
    // Every change goes through edit: the local text is set first, then onChange runs, then
    // onValueChange if one is given.
    val edit = { new: String -> text = new; onChange(new); onValueChange?.invoke(new) }
    Surface(
        modifier = Modifier.width(width).height(height), shape = RoundedCornerShape(23.dp),
        border = BorderStroke(1.dp, Color(0xFFE0E0E0)), color = Color.White
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(horizontal = 16.dp)) {
            // weight(1f) gives the field all the width the clear icon leaves free.
            Box(Modifier.weight(1f)) {
                // Typed text and the placeholder share placeHolderStyle, and the placeholder is
                // drawn in grey.
                BasicTextField(text, { edit(it) }, singleLine = singleLine, textStyle = placeHolderStyle, modifier = Modifier.fillMaxWidth(),
                    decorationBox = { inner -> if (text.isEmpty()) Text(placeholder, style = placeHolderStyle.copy(color = Color(0xFF9E9E9E))); inner() })
            }
            // The clear icon appears only while there is text. edit("") sends "" to onChange and
            // onValueChange before onClearFilter runs.
            if (text.isNotEmpty()) Text("✕", color = Ink, modifier = Modifier.clickable { edit(""); onClearFilter?.invoke() }.padding(4.dp))
        }
    }
}
