/*
 * Builds Compose popups and popup bodies for the check-in flow. They cover a simple icon alert
 * with skip and continue buttons, a configurable alert shell that wraps caller content, IMEI
 * history views, and label/value rows for a PrologMobileContentResponse. Every PopupUI call here
 * passes visible = true, so a popup shows while the caller composes it and goes away when the
 * caller stops. Skip, continue, close and link actions are callbacks passed in; the composables
 * keep no state of their own beyond remembered click wrappers. The prolog rows each pair a
 * fixed-width bold label column with a value column read from one field of the response.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.compose.PopupUI
import com.ralrovio.gsm.client.ImeiHistory
import kotlinx.datetime.Instant
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import com.ralrovio.gsm.client.PrologMobileContentResponse
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.ui.text.font.FontWeight
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.formatBasic
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.CardWithScrollbarItem
import com.ralrovio.checkin.model.CustomColors
import dev.icerock.moko.resources.compose.stringResource
import androidx.compose.material.Divider
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.style.TextDecoration
import com.ralrovio.checkin.base.compose.svgResource

// Popup with an icon, a title, a description and a skip and a continue action.
@Composable
fun AlertComposable(
    iconPath: String,
    title: String,
    description: String,
    skipText: String,
    continueText: String,
    onSkip: () -> Unit,
    onContinue: () -> Unit,
    showSkip: Boolean,
    width: Dp = 287.dp,
    height: Dp = 421.dp,
    isSkipFocused: Boolean = false,
    isContinueFocused: Boolean = true,
    spacing: Dp = 170.dp,
) {
    // The popup's dismiss request is wired to onSkip, so a dismiss runs the skip callback even
    // when showSkip is false and no skip button is drawn.
    PopupUI(
        visible = true,
        onDismissRequest = onSkip,
        width = width,
        height = height
    ) {
        // SpaceBetween spreads the icon, title, description and button row over the height left
        // inside the 30dp padding; with the default 421dp height that is 361dp. focusable() lets
        // the column itself take focus.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(30.dp)
                .focusable(),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            // The icon is painted in a fixed 60dp square and FillBounds stretches it to that box
            // whatever its own aspect ratio; the title doubles as its content description.
            Image(
                painter = svgResource(iconPath),
                contentDescription = title,
                modifier = Modifier.size(60.dp),
                contentScale = ContentScale.FillBounds
            )
            Text(title, fontSize = 22.sp)
            // Only the description is centred; the icon, title and button row keep the column's
            // default start alignment.
            Text(text = description, lineHeight = 28.sp, fontSize = 16.sp, textAlign = TextAlign.Center)
            // Children are placed in order, so when both are shown skip sits to the left of
            // continue.
            Row {
                if (showSkip)
                    // Focus comes only from the isSkipFocused and isContinueFocused parameters; by
                    // default continue is focused and skip is not.
                    PrimaryButton(title = skipText, focused = isSkipFocused, onClickCallback = onSkip)
                // The spacer is added only with the skip button, so a lone continue button gets no
                // leading gap; it shrinks to what the popup leaves, so the continue button stays in it.
                if (showSkip) Spacer(modifier = Modifier.weight(1f, fill = false).width(spacing))
                // Continue is drawn whatever showSkip is, so this alert always offers at least one
                // button.
                PrimaryButton(title = continueText, focused = isContinueFocused, onClickCallback = onContinue)
            }
        }
    }
}

// Popup with the IMEI, its status and its history.
@Composable
fun ImeiHistoryAlertComposable(
    imei: String,
    imeiStatus: String,
    imeiHistory: List<ImeiHistory>,
    onClose: () -> Unit,
    creationDate: Instant,
    withDefaultTemplate: Boolean = true,
) {
    // A history whose first entry has the action "NA" counts as no history.
    val history = if (imeiHistory.isNotEmpty() && imeiHistory[0].action != "NA") imeiHistory else emptyList()
    // The height is fixed; only the width depends on whether any history is left after the filter.
    val height = 421.dp
    // For example, a list whose first action is "NA" becomes empty above and gives a 400dp wide
    // popup, while any other non-empty list gives 520dp.
    val width = if (history.isEmpty()) 400.dp else 520.dp
    // The dismiss callback is a remembered no-op, so a dismiss request does nothing and onClose
    // runs only from the OK button; remember keeps one lambda instance across recompositions.
    PopupUI(
        visible = true,
        onDismissRequest = remember { {} },
        width = width,
        height = height
    ) {
        // Derived from the same filtered list as the width, so the popup size and the history
        // lines always agree.
        val hasHistory = history.isNotEmpty()
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(30.dp),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(imei, fontSize = 22.sp)
            Text(text = imeiStatus, fontSize = 16.sp)
            // Instant.toString() yields the ISO-8601 UTC text of the instant, so the date appears
            // unformatted here; withDefaultTemplate false hides the line.
            if (withDefaultTemplate) Text(text = creationDate.toString(), fontSize = 16.sp)
            if (hasHistory) {
                // One text line per entry with only its action; the column does not scroll, so all
                // lines share the fixed 421dp height with the other texts.
                history.forEach { entry ->
                    Text(text = "${entry.action}", fontSize = 16.sp)
                }
            }
            // The label is the literal "OK" rather than a string resource, and the button is
            // always focused.
            PrimaryButton(title = "OK", focused = true, onClickCallback = onClose)
        }
    }
}

/**
 * Popup whose icon goes either above the centred column or inside it, followed by an uppercased
 * title, caller content, an optional bottom link and either a skip link or a row with continue and
 * skip buttons. The popup size comes from maxWidth and maxHeight.
 */
@Composable
fun AlertContentComposable(
    iconPath: String,
    iconOnTop: Boolean = false,
    title: String,
    description: String,
    skipText: String,
    buttonColor: Color = Color(0xFF434343),
    continueText: String,
    onSkip: () -> Unit,
    isSkipFocused: Boolean = false,
    onContinue: () -> Unit,
    allowContinue: Boolean = true,
    isContinueFocused: Boolean = true,
    showContinue: Boolean = true,
    showSkip: Boolean,
    skipAsTextButton: Boolean = false,
    maxWidth: Dp = 277.dp,
    maxHeight: Dp = 421.dp,
    topPadding: Dp = 90.dp,
    iconSize: Dp = 50.dp,
    spaceBetweenIconAndTitle: Dp = 170.dp,
    spaceBetweenTitleAndTopButtons: Dp = 170.dp,
    spaceBetweenButtonAndSkipButton: Dp = 50.dp,
    continueButtonWidth: Dp = 50.dp,
    iconHeight: Dp = 30.dp,
    lineHeight: Dp = 20.dp,
    lightGray: Color = Color.LightGray,
    white: Color = Color.White,
    accentColor: Color = Color(0xFF626FF5),
    iconColorFilter: ColorFilter? = null,
    bottomTextButton: String? = "",
    onBottomTextButtonClick: (() -> Unit)? = null,
    content: @Composable () -> Unit
){
    // As in AlertComposable, a dismiss request runs onSkip.
    PopupUI(visible = true, onDismissRequest = onSkip, width = maxWidth, height = maxHeight) {
        Column() {
            // This column sits above the main column.
            if (iconOnTop){
                // With iconOnTop the icon and the topPadding spacer sit in their own column above
                // the centred one, so the icon keeps start alignment instead of being centred, and
                // topPadding falls below it.
                Column(
                    Modifier.padding(0.dp)
                ) {
                    // The description string, not the title, is passed as the icon's description.
                    GetIconImage(
                        iconPath, description = description, colorFilter = iconColorFilter,
                        width = iconSize, height = iconHeight
                    )
                    Spacer(modifier = Modifier.height(topPadding))
                }
            }

            // Everything from here on is centred horizontally.
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // Without iconOnTop, topPadding goes above the icon rather than below it.
                if (!iconOnTop){
                    Spacer(modifier = Modifier.height(topPadding))
                }
                if (!iconOnTop) GetIconImage(iconPath, description = description, colorFilter = iconColorFilter,
                    width = iconSize, height = iconHeight)
                // This gap is kept even when the title is empty, so the space before the content
                // is then 170dp + 170dp = 340dp with the defaults.
                Spacer(modifier = Modifier.height(spaceBetweenIconAndTitle))
                if (title.isNotEmpty()) {
                    // The title is uppercased with Kotlin's locale-invariant uppercase(), so
                    // callers pass it in normal case.
                    TitleText(title.uppercase(), style = MaterialTheme.typography.headlineMedium, textAlign = TextAlign.Center)
                }
                Spacer(modifier = Modifier.height(spaceBetweenTitleAndTopButtons))
                // Caller content sits between the title gap and the link or button area.
                content()
                Spacer(modifier = Modifier.height(spaceBetweenButtonAndSkipButton))
                // A null or empty text or a null click handler hides the link.
                if (!bottomTextButton.isNullOrEmpty() && onBottomTextButtonClick != null) {
                    // isNullOrEmpty lets bottomTextButton smart-cast to non-null here; this link
                    // always comes before the skip link or button row.
                    LinkText(bottomTextButton, onClick = onBottomTextButtonClick, buttonColor = buttonColor)
                }
                // The skip link replaces the button row only when showSkip is also true;
                // skipAsTextButton with showSkip false falls through to the row, where skip is
                // hidden and only continue can show.
                if (skipAsTextButton && showSkip){
                    LinkText(skipText, onClick = onSkip, buttonColor = buttonColor)
                }
                else{
                    // IntrinsicSize.Max makes the row as tall as its tallest child, which lets the
                    // skip button's fillMaxHeight match the continue button. The bottom padding
                    // comes from allowContinue.ifTrue(0.dp), with 8.dp used when that yields null.
                    Row (
                        Modifier
                            .defaultMinSize(minHeight = Dp.Unspecified)
                            .fillMaxWidth()
                            .height(IntrinsicSize.Max)
                            .padding(PaddingValues(bottom = allowContinue.ifTrue(0.dp) ?: 8.dp)),
                        horizontalArrangement = Arrangement.spacedBy(0.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Weights 2 and 3 split the width 2:3 when both buttons show; in a 250dp
                        // row continue gets 100dp and skip 150dp. The second weight argument is
                        // fill, so while allowContinue is false continue may be narrower than its
                        // share. The 8dp end padding separates it from skip only when skip is
                        // shown.
                        if (showContinue) DialogButton(text = continueText, onClick = onContinue, modifier = Modifier.weight(2f, allowContinue).wrapContentHeight()
                            .padding(end = showSkip.ifTrue(8f.dp) ?: 0.dp),
                            isFocus = isContinueFocused,
                            enabled = allowContinue,
                            buttonColor = buttonColor)
                        // Skip uses the inverse colours of continue: buttonColor for its text and
                        // the white parameter as background.
                        if (showSkip) DialogButton(text = skipText, onClick = onSkip,
                            modifier = Modifier.weight(3f).fillMaxHeight(),
                            isFocus = isSkipFocused,
                            textColor = buttonColor,
                            backgroundColor = white,
                            buttonColor = buttonColor
                        )
                    }
                }
            }
        }
    }
}

// Popup content of the IMEI history alert: header, message, IMEI info card,
// the history list (or the empty-state rows) and the close button.
@Composable
internal fun ColumnScope.ImeiHistoryAlertComposable(
    history: List<ImeiHistory>,
    imei: String,
    imeiStatus: String,
    withDefaultTemplate: Boolean,
    creationDate: Instant,
    onClose: () -> Unit
){
    // Unlike the top-level function of the same name, this one takes the history as given and
    // centres everything vertically; an empty list selects the status, action and date rows
    // instead of the scrolling card.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally){
        Row (
            modifier = Modifier.padding(top = 30.dp)
        ) {
           // Header and message texts come from the shared MR string resources, so they follow the
           // app's localisation.
           Text(
               text = stringResource(MR.strings.base_alert_imei_history),
               color = Color(0xFF434343),
               fontSize = 19.sp,
               fontFamily = Roboto.regular,
               fontWeight = FontWeight.W500,
               textAlign = TextAlign.Center)
       }
        Row (
            modifier = Modifier.padding(top = 10.dp)
        ) {
            Text(
                text = stringResource(MR.strings.base_alert_imei_history_msg),
                color = Color(0xFF777777),
                fontSize = 15.sp,
                fontFamily = Roboto.regular,
                fontWeight = FontWeight.W400,
                textAlign = TextAlign.Center)
        }
        Row(
            Modifier.padding(top = 15.dp)
        ) {
            // The rounded card holds the IMEI details rendered by ImeiHistoryAlertContent; its
            // contentColor is set equal to its background colour.
            Surface(
                shape = RoundedCornerShape(16.dp),
                color = Color(0xFFF8F8FF),
                contentColor = Color(0xFFF8F8FF)) {

                ImeiHistoryAlertContent(history, imei, imeiStatus)
            }
        }

        // The area below is 150dp tall for the three empty-state rows and 240dp for the scrolling
        // list.
        val heightMod =  if (history.isEmpty()) 150.dp else 240.dp

        // The fixed width applies only outside the default template
        val mod = Modifier
            .fillMaxWidth()
            .padding(vertical = 15.dp)
            .height(heightMod)
            .let { if (withDefaultTemplate) it else it.width(240.dp) }
        // Horizontally centres either the empty-state column or the list card inside the area
        // sized above.
        Row(modifier = mod,
            horizontalArrangement = Arrangement.Center) {

            if (history.isEmpty()) {
                // A fixed 230dp column of three label/value rows; every label column is 80dp wide
                // so the values line up.
                Column(modifier = Modifier.width(230.dp)){
                    Row {
                        Column(modifier = Modifier.width(80.dp)){
                            Text(text = "${stringResource(MR.strings.status)}:",
                                color = Color(0xFF777777),
                                fontSize = 15.sp,
                                fontFamily = Roboto.regular,
                                fontWeight = FontWeight.W500,
                                letterSpacing = -0.15.sp)
                        }
                        Column(){
                            // With no history the status always shows the uppercased clean string,
                            // whatever imeiStatus holds.
                            Text(text = stringResource(MR.strings.clean).uppercase(),
                                color = Color(0xFF18A900),
                                fontSize = 15.sp,
                                fontFamily = Roboto.bold,
                                fontWeight = FontWeight.W500,
                                letterSpacing = -0.15.sp)
                        }
                    }
                    Row(modifier = Modifier.padding(top = 10.dp)) {
                        Column(modifier = Modifier.width(80.dp)){
                            Text(text = "${stringResource(MR.strings.action)}:",
                                color = Color(0xFF777777),
                                fontSize = 15.sp,
                                fontFamily = Roboto.regular,
                                fontWeight = FontWeight.W500,
                                letterSpacing = -0.15.sp)
                        }
                        Column(){
                            Text(text = stringResource(MR.strings.no_action_recorded),
                                color = Color(0xFF777777),
                                fontSize = 15.sp,
                                fontFamily = Roboto.light,
                                fontWeight = FontWeight.W500,
                                letterSpacing = -0.15.sp)
                        }
                    }
                    Row(modifier = Modifier.padding(top = 10.dp)) {
                        Column(modifier = Modifier.width(80.dp)){
                            Text(text = "${stringResource(MR.strings.date)}:",
                                color = Color(0xFF777777),
                                fontSize = 15.sp,
                                fontFamily = Roboto.regular,
                                fontWeight = FontWeight.W500,
                                letterSpacing = -0.15.sp)
                        }
                        Column(){
                            // With no entries to date, the date row shows the alert's creationDate
                            // through formatBasic.
                            Text(text = creationDate.formatBasic(),
                                color = Color(0xFF777777),
                                fontSize = 15.sp,
                                fontFamily = Roboto.light,
                                fontWeight = FontWeight.W500,
                                letterSpacing = -0.15.sp)
                        }
                    }
                }
            }else{
                // Each history entry becomes one scrollbar card item rendered by
                // ImeiHistoryActionRow, and the trailing lambda passed to CardUIWithScrollbar is
                // empty. The card is 220dp wide, and 305dp or 240dp tall depending on
                // withDefaultTemplate.
                CardUIWithScrollbar(
                    height = if(withDefaultTemplate) 305.dp else 240.dp,
                    width = (220).dp,
                    items = history.map { imeiHistoryInfo ->
                        CardWithScrollbarItem {
                            ImeiHistoryActionRow(imeiHistoryInfo, withDefaultTemplate)
                        }
                    },
                ) { }
            }
        }

        // Transparent background, text colour and 13sp font for the close button.
        val customColors = CustomColors(
            background = Color.Transparent,
            textColor = Color(0xFF434343),
            fontSize = 13.sp)

        Row(
            modifier = Modifier.padding(bottom = 20.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically){
            // onClose is the only action this content builds in; the popup around it decides how a
            // dismiss behaves.
            BorderButton(
                text = stringResource(MR.strings.base_alert_imei_history_close),
                onClick = onClose,
                colors = customColors,
                height = 50.dp
            )
        }
    }
}

/**
 * Renders one history entry with its action text mapped for display, followed by a divider that
 * separates it from the next entry.
 */
@Composable
private fun ImeiHistoryActionRow(item: ImeiHistory, withDefaultTemplate: Boolean) {
    Column {
        Row(modifier = Modifier.padding(top = 5.dp)) {
            // Insert/remove actions are shown as blocked/unblocked; others keep their raw text
            val action = when {
                // Matching is case-insensitive and by substring, and insert is tested first:
                // "SIM_INSERT" shows as blocked, "Remove" as unblocked, and an action containing
                // both words as blocked.
                item.action.lowercase().contains("insert") -> stringResource(MR.strings.blocked)
                item.action.lowercase().contains("remove") -> stringResource(MR.strings.unblocked)
                else -> item.action
            }

            // copy leaves the passed entry unchanged and hands ImeiHistoryItem an entry whose
            // action holds the display text.
            ImeiHistoryItem(item.copy(action = action), withDefaultTemplate)
        }
        Row {
            // The 15dp padding on every side insets the divider and spaces consecutive entries
            // apart.
            Divider(
                modifier = Modifier.padding(15.dp),
                color = Color(0xFFC4C4C4)
            )
        }
    }
}

// Content of the alert popup: icon or spacer, title, optional description, custom content,
// the skip and continue actions, and the optional bottom text button.
@Composable
private fun ColumnScope.alertContentLayout(
    iconOnTop:Boolean,
    iconPath: String,
    iconSize: Dp,
    iconColorFilter: ColorFilter?,
    title: String,
    description: String,
    content: @Composable () -> Unit,
    rowPadding: Dp,
    onBottomTextButtonClick: (() -> Unit)?,
    bottomTextButton: String,
    skipPadding: Dp,
    skipAsTextButton: Boolean,
    showContinue: Boolean,
    continueText: String,
    onContinue: () -> Unit,
    isContinueFocused: Boolean,
    allowContinue: Boolean,
    continueWidth: Dp,
    continueHeight: Dp,
    continueBorderColor: Color,
    continueDisabledColor: Color,
    continueColor: Color,
    showSkip: Boolean,
    skipText: String,
    onSkip: () -> Unit,
    skipColor: Color,
    isSkipFocused: Boolean,
    skipWidth: Dp,
    skipHeight: Dp,
) {
    // Children are centred both ways, so short content leaves the whole block in the vertical
    // middle of the available space.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // With iconOnTop the icon is not drawn in this layout at all; a 35dp spacer takes its
        // place.
        if (iconOnTop.not()) {
            val painter = svgResource(iconPath)
            // Only the height is fixed: FillHeight scales the SVG to iconSize tall and lets its
            // width follow the aspect ratio, with 20dp above and 10dp below.
            Image(
                painter = painter,
                contentDescription = "",
                modifier = Modifier
                    .padding(top = 20.dp, bottom = 10.dp)
                    .height(iconSize),
                contentScale = ContentScale.FillHeight,
                colorFilter = iconColorFilter
            )
        } else {
            Spacer(Modifier.height(35.dp))
        }

        // The title is drawn even when empty, so its 20dp bottom padding still applies.
        Text(
            text = title,
            modifier = Modifier.padding(start = 40.dp, end = 40.dp, bottom = 20.dp),
            color = Color(0xFF434343),
            fontSize = 21.sp,
            fontWeight = FontWeight.W500,
            fontFamily = Roboto.bold,
            textAlign = TextAlign.Center
        )

        // An empty description is skipped entirely, padding included.
        if (description.isNotEmpty()) {
            Text(
                text = description,
                modifier = Modifier.padding(start = 40.dp, end = 40.dp, bottom = 10.dp),
                color = Color(0xFF777777),
                fontSize = 18.sp,
                fontWeight = FontWeight.W500,
                fontFamily = Roboto.regular,
                textAlign = TextAlign.Center
            )
        }

        content()

        // rowPadding is applied both above and below the action row.
        Row(modifier = Modifier.padding(top = rowPadding, bottom = rowPadding), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            // This column is always composed, so skipPadding adds end spacing even when showSkip
            // is false and the column is empty.
            Column(modifier = Modifier.padding(end = skipPadding), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start){
                if (showSkip) {
                    // The wrapper is remembered per onSkip instance, so BorderButton receives the
                    // same lambda across recompositions until a different onSkip is passed; the
                    // other remembered wrappers below work the same way.
                    val skipClick = remember(onSkip) {{ onSkip()}}
                    // Skip is a filled BorderButton with white text on skipColor; its 5dp padding
                    // falls inside the skipWidth by skipHeight box because padding follows width
                    // and height in the chain.
                    BorderButton(text = skipText, action = skipClick, colors = CustomColors(fontFamily = Roboto.regular, textColor = Color.White, background = skipColor, fontSize = 17.sp, lineHeight = 26.sp), isFocused = isSkipFocused, modifier = Modifier.width(skipWidth).height(skipHeight).padding(5.dp), radius = 10.dp)
                }
            }

            // In this mode continue is drawn regardless of showContinue, with an underlined skip
            // link under it in the same centred column.
            if (skipAsTextButton) {
                Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                    val continueClick = remember(onContinue) {{ onContinue()}}
                    // This continue button takes its background only from CustomColors and does
                    // not receive continueBorderColor, continueDisabledColor or continueColor;
                    // enabled follows allowContinue.
                    BorderButton(text = continueText, action = continueClick, colors = CustomColors(fontFamily = Roboto.regular, textColor = Color.White, background = Color(0xFF434343), fontSize = 17.sp, lineHeight = 26.sp), isFocused = isContinueFocused, enabled = allowContinue, modifier = Modifier.width(continueWidth).height(continueHeight).padding(5.dp), radius = 10.dp)
                    val skipTextClick = remember(onSkip) {{ onSkip() }}
                    // The hand cursor on hover and clickable make the underlined skip text act as
                    // a link to onSkip.
                    Text(
                        text = skipText,
                        modifier = Modifier
                            .padding(start = 40.dp, top = 10.dp, end = 40.dp, bottom = 10.dp)
                            .pointerHoverIcon(PointerIcon.Hand)
                            .clickable(onClick = skipTextClick),
                        color = Color(0xFF626FF5),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W500,
                        fontFamily = Roboto.regular,
                        textDecoration = TextDecoration.Underline,
                        textAlign = TextAlign.Center
                    )
                }
            } else if (showContinue) {
                // Reached only when skipAsTextButton is false; with showContinue also false the
                // row holds just the skip column.
                val continueClick = remember(onContinue) {{ onContinue()}}
                // Here the border, disabled and normal background colours are passed through, and
                // enabled follows allowContinue.
                BorderButton(text = continueText, action = continueClick, colors = CustomColors(fontFamily = Roboto.regular, textColor = Color.White, background = Color(0xFF434343), fontSize = 17.sp, lineHeight = 26.sp), isFocused = isContinueFocused, enabled = allowContinue, modifier = Modifier.width(continueWidth).height(continueHeight).padding(5.dp), radius = 10.dp, backgroundBorder = continueBorderColor, disabledBackground = continueDisabledColor, background = continueColor)
            }
        }

        // Both a handler and non-empty text are needed; either one alone shows nothing.
        if (onBottomTextButtonClick != null && bottomTextButton.isNotEmpty()) {
            // The parameter was null-checked just above and is a stable value, so the remembered
            // wrapper can call it directly.
            val textAction = remember(onBottomTextButtonClick) {{ onBottomTextButtonClick() }}
            Text(
                text = bottomTextButton,
                modifier = Modifier
                    .padding(start = 40.dp, end = 40.dp, top = 10.dp, bottom = 10.dp)
                    .pointerHoverIcon(PointerIcon.Hand)
                    .clickable(onClick = textAction),
                color = Color(0xFF626FF5),
                fontSize = 16.sp,
                fontWeight = FontWeight.W500,
                fontFamily = Roboto.regular,
                textDecoration = TextDecoration.Underline,
                textAlign = TextAlign.Center
            )
        }
    }
}

// Row with the "Intended Carrier" label and the carrier value of the Prolog response.
@Composable
private fun PrologAlertDetails(prolog: PrologMobileContentResponse) {
    // The label column is 100dp wide and the value column 130dp with 10dp start padding inside
    // that width, leaving 120dp for the value.
    Row(
        modifier = Modifier
            .fillMaxSize(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Column(
            modifier = Modifier
                .width(100.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Intended Carrier",
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.bold,
                textAlign = TextAlign.Center,
            )

        }
        Column(
            modifier = Modifier
                .width(130.dp)
                .padding(start = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // intendedCarrier is shown as it is, with no null fallback, unlike the status rows.
            Text(
                text = prolog.intendedCarrier,
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.regular,
                textAlign = TextAlign.Center,
            )

        }
    }

}

// Lays out a fixed "SIM Lock" label beside the SIM lock value from the response.
@Composable
private fun prologAlertSimLockContent(prolog: PrologMobileContentResponse) {
    // Same two-column layout as the other prolog rows: a 100dp label column and a 130dp value
    // column.
    Row(modifier = Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Column(
            modifier = Modifier.width(100.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "SIM Lock",
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontFamily = Roboto.bold,
                fontWeight = FontWeight.W400,
                textAlign = TextAlign.Center
            )
        }
        Column(
            modifier = Modifier
                .width(130.dp)
                .padding(start = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = prolog.simLock,
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontFamily = Roboto.regular,
                fontWeight = FontWeight.W400,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Label/value row for the response's number field, with a 90dp label column instead of 100dp.
 */
@Composable
private fun PrologAlertContent(prolog: PrologMobileContentResponse) {
    Row(
        modifier = Modifier
            .fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.width(90.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The label is fixed text, not a string resource.
            Text(
                text = "Anumber",
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontWeight = FontWeight(400),
                fontFamily = Roboto.bold,
                textAlign = TextAlign.Center
            )
        }

        Column(
            modifier = Modifier
                .width(130.dp)
                .padding(start = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = prolog.number,
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontWeight = FontWeight(400),
                fontFamily = Roboto.regular,
                textAlign = TextAlign.Center
            )
        }

    }
}

// AT&T status row of the prolog alert: a label column beside a column showing the status text.
@Composable
private fun PrologAlertStatusRow(prolog: PrologMobileContentResponse) {
    Row(
        modifier = Modifier
            .fillMaxSize(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Column(
            modifier = Modifier
                .width(100.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "AT&T Status",
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontFamily = Roboto.bold,
                fontWeight = FontWeight.W400,
                textAlign = TextAlign.Center
            )
        }
        Column(
            modifier = Modifier
                .width(130.dp)
                .padding(start = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A null attStatus is shown as the literal text "Null".
            Text(
                text = prolog.attStatus ?: "Null",
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontFamily = Roboto.regular,
                fontWeight = FontWeight.W400,
                textAlign = TextAlign.Center
            )
        }
    }
}

// Lays out a colour label beside the colour value of a prolog response,
// in a row of two columns.
@Composable
private fun PrologColorRow(prolog: PrologMobileContentResponse) {
    // Uses the 90dp label column, like the number row.
    Row(
        modifier = Modifier
            .fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier
                .width(90.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Color",
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.bold,
                textAlign = TextAlign.Center
            )
        }
        Column(
            modifier = Modifier
                .width(130.dp)
                .padding(start = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = prolog.color,
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.regular,
                textAlign = TextAlign.Center
            )
        }
    }
}

// Status row of the prolog alert: a label column and a column with the T-Mobile status.

@Composable
private fun PrologStatusRow(prolog: PrologMobileContentResponse) {
    // Its value column sets no arrangement or alignment, so it takes the Column defaults of top
    // and start, matching the explicit settings in the other rows.
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.width(100.dp)) {
            Text(
                text = "T-Moble Status",
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontWeight = FontWeight(400),
                fontFamily = Roboto.bold,
                textAlign = TextAlign.Center
            )
        }

        Column(modifier = Modifier
            .width(130.dp)
            .padding(start = 10.dp)) {
            // A null tmoStatus falls back to the literal text "Null".
            Text(
                text = prolog.tmoStatus ?: "Null",
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontWeight = FontWeight(400),
                fontFamily = Roboto.regular,
                textAlign = TextAlign.Center
            )
        }
    }
}

// Tracfone status row of the prolog alert: a label column beside a value column.
@Composable
fun PrologAlertComposable(prolog: PrologMobileContentResponse, modifier: Modifier) {
        // The caller's modifier sizes this column; it holds a single status row, centred
        // horizontally.
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
                    // fillMaxSize makes the row take the whole column, so CenterVertically puts
                    // the label and value in its vertical middle.
                    Row(
                        modifier = Modifier.fillMaxSize(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(
                            modifier = Modifier.width(100.dp)) {
                            Text(
                                text = "Tracfone Status",
                                textAlign = TextAlign.Center,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.W400,
                                color = Color(0xFF434343),
                                fontFamily = Roboto.bold
                            )

                        }
                        Column(
                            modifier = Modifier.width(130.dp).padding(start = 10.dp)) {

                            // A null tracfoneStatus becomes the literal text "Null" before
                            // display.
                            val prologStatus = prolog.tracfoneStatus ?: "Null"
                            Text(
                                text = prologStatus,
                                textAlign = TextAlign.Center,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.W400,
                                color = Color(0xFF434343),
                                fontFamily = Roboto.regular
                            )

                        }
                    }
        }
    }
