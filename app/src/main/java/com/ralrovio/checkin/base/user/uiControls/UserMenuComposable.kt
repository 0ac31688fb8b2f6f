/*
 * Builds the user menu for the check-in screen: a toggle row showing the current store, a dropdown
 * of account actions, a bug-report popup and the smaller row and log-out widgets. UserMenu owns
 * all the remembered state and passes it to userMenuContent, which builds the option list for
 * DropdownMenuCheckin; focus on the toggle row writes `open`, which in turn colours the
 * surrounding Surface. When testing mode or a file upload is active, choosing an action does not
 * run it. Instead it raises that action's deferred flag and shows ChangeFeatureAlert, and UserMenu
 * runs the flagged callbacks only on confirm, then clears the flags. The bug popup's text goes out
 * through onReportBug, and the popup is hidden once the callback returns.
 */
package com.ralrovio.checkin.base.user.uiControls

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.ralrovio.checkin.base.views.ChangeFeatureAlert
import com.ralrovio.checkin.model.ChangeFeatureEnum
import androidx.compose.foundation.clickable
import androidx.compose.material.Text
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.foundation.Image
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import com.ralrovio.checkin.base.compose.PopupUI
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.util.Roboto
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.ui.text.style.TextAlign
import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.ralrovio.environment.Environment
import com.ralrovio.environment.OS
import dev.icerock.moko.resources.compose.stringResource
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent

/**
 * Entry point of the menu. The caller supplies the data and the callbacks, and this function keeps
 * every piece of UI state in remembered MutableStates so that userMenuContent and the alert below
 * share the same instances across recompositions. A null optional callback hides its option in
 * userMenuContent. isTesting and isUploadingFiles decide whether a chosen action runs at once or
 * waits for confirmation.
 */
@Composable
fun UserMenu(
    user: User,
    store: Store,
    organization: Organization,
    totalStores: Int,
    isTesting: Boolean = false,
    isUploadingFiles: Boolean = false,
    appVersion: String,
    onLogOut: () -> Unit,
    onChangeStore: (() -> Unit)? = null,
    onAccountInfo: (() -> Unit)? = null,
    onStatusAutomation: (() -> Unit)? = null,
    onPrintingSettings: (() -> Unit)? = null,
    menuWidth: Dp = 280.dp,
    menuHeight: Dp = 63.dp,
    onTerminalSettings: (() -> Unit)? = null,
    onReportBug: (String) -> Unit,
    showStatusAutomation: Boolean
) {
    // True while the toggle row holds focus. It switches the Surface between white with a grey
    // border and fully transparent.
    val open = remember { mutableStateOf(false) }
    val showChangeFeatureAlert = remember { mutableStateOf(false) }
    // Deferred-action flags, together with isTerminalSettings below: a click made during testing
    // or upload sets one of them, and the alert's confirm handler later reads them to decide which
    // callbacks to run.
    val isChangeStore = remember { mutableStateOf(false) }
    val isAccountInfo = remember { mutableStateOf(false) }
    val isStatusAutomation = remember { mutableStateOf(false) }
    val isPrintingSettings = remember { mutableStateOf(false) }
    val isLogOut = remember { mutableStateOf(false) }
    // Shared with the focusable toggle row so that its focus interactions are reported to one
    // stable source across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    // Read together with `open` when deciding whether the toggle row gets its highlighted border.
    val focusedDelegate = remember { mutableStateOf(false) }
    val isTerminalSettings = remember { mutableStateOf(false) }
    // Visibility of ReportBugPopup. The "Reportar un bug" option sets it, and submitting or
    // dismissing the popup clears it.
    val showBugPopup = remember { mutableStateOf(false) }

    // Fondo blanco y borde solo mientras el menú está abierto
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = if (open.value) Color.White else Color.Transparent,
        border = BorderStroke(1.dp, color = if (open.value) Color(0xFFE0E0E0) else Color.Transparent), // Borde gris si está abierto
        content = {
            userMenuContent(
                menuWidth,
                menuHeight,
                interactionSource,
                open,
                focusedDelegate,
                organization,
                store,
                user,
                totalStores,
                isTesting,
                isUploadingFiles,
                onChangeStore,
                onAccountInfo,
                showStatusAutomation,
                onStatusAutomation,
                onPrintingSettings,
                onTerminalSettings,
                onLogOut,
                isChangeStore,
                isStatusAutomation,
                isPrintingSettings,
                isAccountInfo,
                isLogOut,
                showChangeFeatureAlert,
                isTerminalSettings,
                showBugPopup,
                appVersion
            )
        }
    )

    // Only reached after an option click while testing or uploading, because that is the only path
    // in userMenuContent that sets showChangeFeatureAlert.
    if (showChangeFeatureAlert.value) {
        // Uploading wins when both modes are on. For example, isTesting = true and
        // isUploadingFiles = true produce UPLOADING_FILES.
        val changeFeature = if (isUploadingFiles) ChangeFeatureEnum.UPLOADING_FILES else ChangeFeatureEnum.TESTING_MODE
        // On confirm, each callback whose flag is set runs, and null optional callbacks are
        // skipped by the safe calls. Both confirm and cancel clear every flag, so a later alert
        // cannot replay an action chosen earlier.
        ChangeFeatureAlert(
            onConfirm = {
                if (isChangeStore.value) onChangeStore?.invoke()
                if (isAccountInfo.value) onAccountInfo?.invoke()
                if (isStatusAutomation.value) onStatusAutomation?.invoke()
                if (isPrintingSettings.value) onPrintingSettings?.invoke()
                if (isLogOut.value) onLogOut.invoke()
                if (isTerminalSettings.value) onTerminalSettings?.invoke()
                clearDeferredFlags(isChangeStore, isAccountInfo, isStatusAutomation, isPrintingSettings, isLogOut, isTerminalSettings)
                showChangeFeatureAlert.value = false
            },
            modalType = changeFeature,
            onCancel = {
                clearDeferredFlags(isChangeStore, isAccountInfo, isStatusAutomation, isPrintingSettings, isLogOut, isTerminalSettings)
                showChangeFeatureAlert.value = false
            }
        )
    }

    // Composed on every pass but draws nothing unless showBugPopup is true. onContact hides the
    // popup only after onReportBug has returned.
    ReportBugPopup(
        show = showBugPopup.value,
        onContact = { text ->
            reportBugAndHide(
                onReportBug = { onReportBug(it) },
                showBugPopup = showBugPopup,
                text = text
            )
        },
        onDismissRequest = { showBugPopup.value = false }
    )
}

/**
 * Draws the bug-report dialog while `show` is true. Visibility belongs to the caller: neither
 * button hides the popup itself, and both report through the callbacks instead.
 */
@Composable
fun ReportBugPopup(
    show: Boolean,
    onContact: (String) -> Unit,
    onDismissRequest: () -> Unit,
) {
    if (show) {
        // Remembered inside the `if`, so the typed text leaves the composition when the popup
        // hides, and the field starts empty the next time it opens.
        val text = remember { mutableStateOf("") }
        // The right button passes the current text as typed, including an empty string. The left
        // button reuses onDismissRequest, so cancelling and dismissing from outside behave the
        // same.
        CheckinPopup(
            onDismissRequest = onDismissRequest,
            width = 280.dp,
            borderRadius = 12.dp,
            rightButton = ButtonD(
                text = "Reportar",
                onClick = { onContact(text.value) }
            ),
            leftButton = ButtonD(
                text = "Cancelar",
                onClick = onDismissRequest
            ),
            content = {
                Column(
                    modifier = Modifier.padding(horizontal = 8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "Reportar un bug",
                        style = MaterialTheme.typography.headlineSmall.copy(
                            fontWeight = FontWeight.Medium,
                            color = Color(0xFF434343)
                        )
                    )
                    Spacer(modifier = Modifier.height(8.dp))

                    // Fixed at 130 dp high so that a multi-line comment has room without resizing
                    // the dialog.
                    TextField(
                        value = text.value,
                        onValueChange = { text.value = it },
                        modifier = Modifier.fillMaxWidth().height(130.dp),
                        label = { Text(
                            text = "Comentarios",
                        ) }
                    )
                }
            }
        )
    }
}

/**
 * Forwards the text first and hides the popup second. If onReportBug throws, showBugPopup stays
 * true and the popup remains open.
 */
private fun reportBugAndHide(
    onReportBug: (String) -> Unit,
    showBugPopup: MutableState<Boolean>,
    text: String
) {
    onReportBug(text)
    showBugPopup.value = false
}

/**
 * Resets every flag passed in, so one call clears all pending deferred actions. Calling it with no
 * arguments does nothing.
 */
private fun clearDeferredFlags(vararg flags: MutableState<Boolean>) {
    flags.forEach { it.value = false }
}




/**
 * Builds the dropdown option list and the toggle row that opens it. All the state it writes comes
 * from UserMenu, so the alert there sees the flags set here.
 */
@Composable
private fun userMenuContent(
    menuWidth: Dp,
    menuHeight: Dp,
    interactionSource: MutableInteractionSource,
    open: MutableState<Boolean>,
    focusedDelegate: MutableState<Boolean>,
    organization: Organization,
    store: Store,
    user: User,
    totalStores: Int,
    isTesting: Boolean,
    isUploadingFiles: Boolean,
    onChangeStore: (() -> Unit)?,
    onAccountInfo: (() -> Unit)?,
    showStatusAutomation: Boolean,
    onStatusAutomation: (() -> Unit)?,
    onPrintingSettings: (() -> Unit)?,
    onTerminalSettings: (() -> Unit)?,
    onLogOut: () -> Unit,
    isChangeStore: MutableState<Boolean>,
    isStatusAutomation: MutableState<Boolean>,
    isPrintingSettings: MutableState<Boolean>,
    isAccountInfo: MutableState<Boolean>,
    isLogOut: MutableState<Boolean>,
    showChangeFeatureAlert: MutableState<Boolean>,
    isTerminalSettings: MutableState<Boolean>,
    showBugPopup: MutableState<Boolean>,
    appVersion: String
) {

    // The first entry is a section header with the user's name and the upper-cased store name.
    // Each action entry follows one pattern: during testing or upload it sets its own flag and
    // showChangeFeatureAlert, and otherwise it calls its callback directly. Terminal is hidden
    // when the store is not a device terminal. The other actions are hidden when their callback is
    // null, and status automation also needs showStatusAutomation. The bug-report and log-out
    // entries pass no hidden value.
    val options = listOf<MenuDropdownOption>(
        MenuDropdownOption(
            isSection = true,
            label = "Tienda actual",
            sectionTitle = user.name,
            sectionValue = store.name.uppercase(),
        ),
        MenuDropdownOption(
            text = "Terminal",
            iconSrc = "icons/terminal-menu-icon.svg",
            hidden = !store.isDeviceTerminal,
            onClick = {
                if (isTesting || isUploadingFiles) {
                    // Example: with isTesting = true, clicking Terminal sets isTerminalSettings
                    // and opens the alert, and onTerminalSettings runs only if the user confirms
                    // there.
                    isTerminalSettings.value = true
                    showChangeFeatureAlert.value = true
                    // Leaves only this click lambda. The else branch already covers the direct
                    // call.
                    return@MenuDropdownOption
                } else {
                    // Visibility here depends on the store flag rather than on the callback, so a
                    // null onTerminalSettings makes this click a no-op.
                    onTerminalSettings?.invoke()
                }
            }
        ),
        MenuDropdownOption(
            text = "Datos de la cuenta",
            iconSrc = "icons/user.svg",
            hidden = onAccountInfo == null,
            onClick = {
                if (isTesting || isUploadingFiles) {
                    // Deferred path for account data. UserMenu calls onAccountInfo on confirm.
                    isAccountInfo.value = true
                    showChangeFeatureAlert.value = true
                    return@MenuDropdownOption
                } else {
                    // The entry is hidden when onAccountInfo is null, and the safe call keeps the
                    // nullable type satisfied.
                    onAccountInfo?.invoke()
                }
            }
        ),
        MenuDropdownOption(
            text = "Medios de impresión",
            iconSrc = "icons/printing-settings-v2.svg",
            hidden = onPrintingSettings == null,
            onClick = {
                if (isTesting || isUploadingFiles) {
                    // Deferred path for printing settings. UserMenu calls onPrintingSettings on
                    // confirm.
                    isPrintingSettings.value = true
                    showChangeFeatureAlert.value = true
                    return@MenuDropdownOption
                } else {
                    onPrintingSettings?.invoke()
                }
            }
        ),
        MenuDropdownOption(
            text = "Cambiar tienda",
            iconSrc = "icons/store-details.svg",
            iconEndSrc = "icons/next-gray-disabled.svg",
            hidden = onChangeStore == null,
            onClick = {
                if (isTesting || isUploadingFiles) {
                    // Deferred path for changing store. UserMenu calls onChangeStore on confirm.
                    isChangeStore.value = true
                    showChangeFeatureAlert.value = true
                    return@MenuDropdownOption
                } else {
                    onChangeStore?.invoke()
                }
            }
        ),
        MenuDropdownOption(
            text = "Estados automáticos",
            hidden = !showStatusAutomation || onStatusAutomation == null,
            iconSrc = "icons/status-automation-v2.svg",
            onClick = {
                if (isTesting || isUploadingFiles) {
                    // Deferred path for status automation. The entry is only visible when the
                    // callback is non-null and showStatusAutomation is true.
                    isStatusAutomation.value = true
                    showChangeFeatureAlert.value = true
                    return@MenuDropdownOption
                } else {
                    onStatusAutomation?.invoke()
                }
            }
        ),
        MenuDropdownOption(
            text = "Reportar un bug",
            iconSrc = "icons/flag-bug.svg",
            onClick = { showBugPopup.value = true }
        ),
        MenuDropdownOption(
            text = "Log out",
            iconSrc = "icons/logout.svg",
            onClick = {
                if (isTesting || isUploadingFiles) {
                    // No early return is needed here because this branch is the last statement of
                    // the lambda.
                    isLogOut.value = true
                    showChangeFeatureAlert.value = true
                } else {
                    // onLogOut is non-nullable, so log out always has a direct path when neither
                    // mode is active.
                    onLogOut()
                }
            }
        )
    )

    // Gaining focus sets open to true, and losing focus sets it back to false.
    DropdownMenuCheckin(
        options = options,
        toggleContent = { modifier ->
            Row(
                modifier = modifier
                    .fillMaxWidth()
                    .height(menuHeight)
                    .background(
                        color = Color.White,
                        shape = RoundedCornerShape(8.dp)
                    )
                    .focusable(interactionSource = interactionSource)
                    .onFocusChanged { focusState ->
                        open.value = focusState.isFocused
                    }
                    .then(
                        if (focusedDelegate.value || open.value)
                            modifier.border(
                                width = 1.dp,
                                color = Color(0xFFD6D628),
                                shape = RoundedCornerShape(8.dp)
                            )
                        else modifier
                    )
                    .padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Columna para la tienda actual
                Column(
                    modifier = Modifier.fillMaxHeight().background(Color.White),
                    verticalArrangement = Arrangement.Center
                ) {
                    // Fixed caption above the store name in the collapsed toggle row.
                    Text(
                        text = "Tienda actual:",
                        color = Color.Black,
                        fontSize = 10.sp
                    )
                    // The width is capped so that the dropdown icon keeps its space. For example,
                    // with the default menuWidth of 280 dp the name may use at most 236 dp and is
                    // cut to one line with an ellipsis beyond that.
                    Text(
                        modifier = Modifier
                            .padding(end = 1.dp)
                            .widthIn(max = menuWidth - 44.dp),
                        text = store.name.uppercase(),
                        color = Color.Black,
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.Bold,
                        fontSize = 12.sp,
                        maxLines = 1, // Limitar a una línea
                        overflow = TextOverflow.Ellipsis, // Agregar elipsis si el texto excede la línea
                        softWrap = true // Permitir el ajuste de línea si el texto es demasiado largo
                    )
                }

                // Icono de dropdown
                Icon(
                    painter = svgResource("icons/up.svg"),
                    contentDescription = "Profile",
                    tint = Color(0xFFFDC300),
                    modifier = Modifier.background(Color(0xFFF3F3F3), shape = CircleShape)
                        .size(17.dp)
                        .padding(3.dp)
                        .rotate(360f)
                )
            }
        }
    )
}

/**
 * A large "LOG OUT" button. A click calls onLogOut directly with no ripple, because indication is
 * null. Text and background colours switch on isFocused: 0xFF626FF5 behind white text when
 * focused, light grey behind dark grey text otherwise.
 */
@Composable
fun LogOutComposable(
    onLogOut: () -> Unit
) {

    val isFocused = remember { mutableStateOf(false) }
    val textColor = if (isFocused.value) Color.White else Color(0xFF434343)
    // Read from the composition locals at this point. The click handler does not move focus.
    val focusManager = LocalFocusManager.current
    val interactionSource = remember { MutableInteractionSource() }
    val backgroundColor = if (isFocused.value) Color(0xFF626FF5) else Color(0xFFF6F6F6)

    // The hand cursor and the clickable are both set on the Surface, so the whole padded label
    // area reacts to the pointer.
    Surface(
        modifier = Modifier
            .pointerHoverIcon(PointerIcon.Hand)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = { onLogOut() }
            ),
        color = backgroundColor,
        elevation = 0.dp
    ) {
        Text(
            modifier = Modifier.padding(16.dp, 8.dp),
            text = "LOG OUT",
            fontSize = 28.sp,
            color = textColor
        )
    }
}

/**
 * A 40 dp menu row with an icon and a single-line label. Pointer enter and exit drive isFocused,
 * which gives the hover background and the 0xFF626FF5 tint. When `enabled` is false the row keeps
 * the default cursor, shows no hover background, draws at 40% alpha and ignores clicks.
 */
@Composable
fun UserMenuRow(
    icon: String, text: String,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    var isFocused by remember {
        mutableStateOf(false)
    }
    val interactionSource = remember { MutableInteractionSource() }
    val disabledColor = Color(0xFF434343).copy(alpha = 0.4f)
    // The background and the clickable come before the horizontal padding, so the hover colour and
    // the click area both span the full row width, including the 24 dp insets.
    Row(
        modifier = Modifier
            .pointerHoverIcon(PointerIcon.Hand)
            .height(40.dp)
            .fillMaxWidth()
            .pointerHoverIcon(
                if (enabled) {
                    PointerIcon.Hand
                } else {
                    PointerIcon.Default
                }
            )
            .onPointerEvent(PointerEventType.Enter) {
                isFocused = true
            }
            .onPointerEvent(PointerEventType.Exit) {
                isFocused = false
            }
            .background(
                if (isFocused && enabled) Color(0xFFF7F8FC)
                else Color.Transparent
            )
            .clickable(interactionSource, null, onClick = remember(key1 = enabled, key2 = onClick) {
                {
                    if (enabled) {
                        onClick()
                    }
                }
            })
            .padding(horizontal = 24.dp),
        horizontalArrangement = Arrangement.spacedBy(15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Tint order: a disabled row uses the faded colour, an enabled row under the pointer uses
        // 0xFF626FF5, and any other enabled row uses 0xFF434343.
        Image(
            svgResource(icon),
            contentDescription = "row icon",
            modifier = Modifier
                .size(16.dp),
            contentScale = ContentScale.Fit,
            colorFilter = ColorFilter.tint(
                if (enabled) {
                    if (isFocused) Color(0xFF626FF5)
                    else Color(0xFF434343)
                } else {
                    disabledColor
                }
            )
        )
        // Uses the same colour choice as the icon. The font weight depends on isFocused alone, so
        // hovering also turns a disabled row's label SemiBold.
        androidx.compose.material.Text(
            text,
            color =
            if (enabled) {
                if (isFocused) Color(0xFF626FF5)
                else Color(0xFF434343)
            } else disabledColor,
            fontSize = 14.sp,
            fontWeight = if (isFocused) FontWeight.SemiBold else FontWeight.Normal,
            fontFamily = Roboto.regular,
            letterSpacing = (-0.2).sp,
            lineHeight = 16.41.sp,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
    }
}

// Dropdown content of the user menu: user info, the menu rows with their
// divider lines, the version label and the log-out entry.
@Composable
private fun ColumnScope.userMenuDropdownContent(
    user: User,
    store: Store,
    organization: Organization,
    totalStores: Int,
    isTesting: Boolean,
    isUploadingFiles: Boolean,
    appVersion: String,
    onLogOut: () -> Unit,
    onChangeStore: (() -> Unit)?,
    onAccountInfo: (() -> Unit)?,
    onStatusAutomation: (() -> Unit)?,
    onPrintingSettings: (() -> Unit)?,
    onTerminalSettings: (() -> Unit)?,
    showStatusAutomation: Boolean,
    onShowBugPopup: () -> Unit,
    isChangeStore: MutableState<Boolean>,
    isStatusAutomation: MutableState<Boolean>,
    isPrintingSettings: MutableState<Boolean>,
    isAccountInfo: MutableState<Boolean>,
    isLogOut: MutableState<Boolean>,
    isTerminalSettings: MutableState<Boolean>,
    open: MutableState<Boolean>,
    setShowChangeFeatureAlert: (Boolean) -> Unit
) {
    // Fixed 352 dp wide. Each action row follows one pattern: during testing or upload it raises
    // its own flag, lowers the other flags and asks for the alert through
    // setShowChangeFeatureAlert; otherwise it runs its callback and sets open to false to close
    // the menu.
    Column(
        modifier = Modifier
            .width(352.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // User info section
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // First and last name joined by a space and cut to one line. Empty names still leave
            // the separating space.
            Text(
                text = "${user.firstName} ${user.lastName}",
                fontSize = 20.sp,
                lineHeight = 23.44.sp,
                fontFamily = Roboto.medium,
                fontWeight = FontWeight(600),
                color = Color(0xFF434343),
                textAlign = TextAlign.Center,
                letterSpacing = (-0.5).sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // The email is cut to one line with an ellipsis.
            Text(
                text = user.email,
                fontSize = 14.sp,
                lineHeight = 16.sp,
                fontFamily = Roboto.regular,
                fontWeight = FontWeight(400),
                color = Color(0xFF434343),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }

        // Menu items section
        if (totalStores > 1) {
            // The change-store row and the dividers around it appear only when totalStores is
            // greater than 1. For example, with totalStores = 1 neither the row nor its dividers
            // are drawn.
            Divider(color = Color(0xFFE3E3E3), thickness = 1.dp)

            // Change Store
            UserMenuRow(
                icon = "icons/change-store-hover.svg",
                text = stringResource(MR.strings.change_store),
                onClick = {
                    if (isTesting || isUploadingFiles) {
                        // Setting this flag and lowering the others leaves change store as the
                        // only pending action when the alert confirms.
                        isChangeStore.value = true
                        isStatusAutomation.value = false
                        isPrintingSettings.value = false
                        isAccountInfo.value = false
                        isLogOut.value = false
                        isTerminalSettings.value = false
                        setShowChangeFeatureAlert(true)
                    } else {
                        // The safe call covers a null onChangeStore. The menu closes either way.
                        onChangeStore?.invoke()
                        open.value = false
                    }
                }
            )

            Divider(color = Color(0xFFE3E3E3), thickness = 1.dp)
        }

        // Account Information
        if (organization.allowUpdateSettings) {
            // Shown only when organization.allowUpdateSettings is true, and it does not check
            // whether onAccountInfo is null.
            UserMenuRow(
                icon = "icons/account_information_v2.svg",
                text = stringResource(MR.strings.base_account),
                onClick = {
                    if (isTesting || isUploadingFiles) {
                        isAccountInfo.value = true
                        isStatusAutomation.value = false
                        isPrintingSettings.value = false
                        isChangeStore.value = false
                        isLogOut.value = false
                        isTerminalSettings.value = false
                        setShowChangeFeatureAlert(true)
                    } else {
                        onAccountInfo?.invoke()
                        open.value = false
                    }
                }
            )

        }

        // Status Automation Settings
        if (showStatusAutomation) {
            UserMenuRow(
                icon = "icons/status-automation-v2.svg",
                text = stringResource(MR.strings.base_status),
                onClick = {
                    if (isTesting || isUploadingFiles) {
                        // Deferred path for status automation: raises its own flag and lowers the
                        // other flags it lists here.
                        isStatusAutomation.value = true
                        isPrintingSettings.value = false
                        isAccountInfo.value = false
                        isChangeStore.value = false
                        isLogOut.value = false
                        setShowChangeFeatureAlert(true)
                    } else {
                        onStatusAutomation?.invoke()
                        open.value = false
                    }
                }
            )
        }

        // Printing Settings
        UserMenuRow(
            icon = "icons/printing-settings-v2.svg",
            text = stringResource(MR.strings.base_printing),
            onClick = {
                if (isTesting || isUploadingFiles) {
                    // The printing row has no visibility condition. With a null
                    // onPrintingSettings, the direct path only closes the menu.
                    isPrintingSettings.value = true
                    isStatusAutomation.value = false
                    isAccountInfo.value = false
                    isChangeStore.value = false
                    isLogOut.value = false
                    isTerminalSettings.value = false
                    setShowChangeFeatureAlert(true)
                } else {
                    onPrintingSettings?.invoke()
                    open.value = false
                }
            }
        )

        // Terminal Settings only for US market country
        if (store.country?.code == "US") {
            // Added only when the store's country code is exactly "US", so a null country skips
            // it. The row is disabled when onTerminalSettings is null.
            UserMenuRow(
                icon = "icons/terminal-menu-icon.svg",
                text = stringResource(AR.strings.terminal_settings),
                enabled = onTerminalSettings != null,
                onClick = {
                    onTerminalSettings?.let {
                        // Nested inside `let`, so with a null callback nothing happens even during
                        // testing, and the row's disabled state already ignores the click.
                        if (isTesting || isUploadingFiles) {
                            isPrintingSettings.value = false
                            isStatusAutomation.value = false
                            isAccountInfo.value = false
                            isChangeStore.value = false
                            isLogOut.value = false
                            isTerminalSettings.value = true
                            setShowChangeFeatureAlert(true)
                        } else {
                            it.invoke()
                            open.value = false
                        }
                    }
                }
            )
        }

        // Report a Bug
        UserMenuRow(
            icon = "icons/flag-bug.svg",
            text = stringResource(AR.strings.report_a_bug),
            onClick = {
                onShowBugPopup()
                open.value = false
            }
        )

        // Footer row carrying the platform and version label.
        Row(
            modifier = Modifier
                .background(Color.Transparent)
                .padding(horizontal = 0.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Shows "macOS" when Environment.os is DARWIN and "Windows" for every other value,
            // followed by " v." and appVersion unchanged.
            Text(
                text = "${if (Environment.os == OS.DARWIN) "macOS" else "Windows" } v.$appVersion",
                fontSize = 14.sp,
                lineHeight = 16.sp,
                fontFamily = Roboto.regular,
                fontWeight = FontWeight(500),
                color = Color(0xFFB0B0B0),
                letterSpacing = (-0.2).sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }

        // Log Out
        LogOutComposable(
            onLogOut = {
                if (isTesting || isUploadingFiles) {
                    // Deferred log out: only isLogOut stays raised, so confirming runs only the
                    // log-out callback.
                    isAccountInfo.value = false
                    isStatusAutomation.value = false
                    isPrintingSettings.value = false
                    isChangeStore.value = false
                    isLogOut.value = true
                    isTerminalSettings.value = false
                    setShowChangeFeatureAlert(true)
                } else {
                    onLogOut()
                    open.value = false
                }
            }
        )

    }
}

/**
 * Forwards the text to onReportBug and then hides the popup, the same two steps in the same order
 * as reportBugAndHide.
 */
private fun onReportBugSubmit(
    onReportBug: (String) -> Unit,
    showBugPopup: MutableState<Boolean>,
    it: String
) {
    onReportBug(it)
    showBugPopup.value = false
}

// Content of the log-out entry in the user menu: a full-width row that tracks pointer hover
// and shows the centred "log out" label.
@Composable
private fun logOutRow(focused: MutableState<Boolean>, focusManager: FocusManager, textColor: Color) {
            // Pointer enter and exit on the full-width row write the caller's `focused` state. The
            // label colour comes in as textColor, so the caller decides how that state shows.
            Row(
                modifier = Modifier.fillMaxWidth()
                    .onPointerEvent(PointerEventType.Enter) {
                        focused.value = true
                    }.onPointerEvent(PointerEventType.Exit) {
                        focused.value = false
                    }
                    .height(40.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(
                        modifier = Modifier.pointerHoverIcon(PointerIcon.Hand).onKeyEvent { keyEvent ->
                            // Tab moves focus on to the next element
                            if (keyEvent.key == Key.Tab) {
                                // Consumes Tab and moves focus to the next element. Returning true
                                // stops the event here, and any other key returns false so it is
                                // passed on.
                                focusManager.moveFocus(FocusDirection.Next)
                                true
                            } else {
                                false
                            }
                        },
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Localized log-out label kept to one line with an ellipsis.
                        Text(
                            text = stringResource(MR.strings.base_log_out),
                            color = textColor,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.W500,
                            fontFamily = Roboto.bold,
                            lineHeight = 13.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }
                }
            }
}

// Pointer handlers that track hover focus for the log-out control and the
// menu rows: entering sets the focus state, leaving clears it.
private fun AwaitPointerEventScope.LogOutFocusEnter(
    isFocused: MutableState<Boolean>,
    event: PointerEvent
) {
    // Sets the shared hover state on pointer enter. The event itself is not read.
    isFocused.value = true
}

private fun AwaitPointerEventScope.LogOutFocusExit(
    isFocused: MutableState<Boolean>,
    event: PointerEvent
) {
    // Clears the shared hover state on pointer exit.
    isFocused.value = false
}

/**
 * Same enter behaviour as the log-out handler, for a row's hover state.
 */
private fun AwaitPointerEventScope.UserMenuRowFocusEnter(
    isFocused: MutableState<Boolean>,
    event: PointerEvent
) {
    isFocused.value = true
}

/**
 * Clears a row's hover state when the pointer leaves.
 */
private fun AwaitPointerEventScope.UserMenuRowFocusExit(
    isFocused: MutableState<Boolean>,
    event: PointerEvent
) {
    isFocused.value = false
}
