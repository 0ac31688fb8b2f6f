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
import androidx.compose.material3.Text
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

/**
 * A store/user menu in which every navigation action, except bug reporting, must be confirmed
 * through ChangeFeatureAlert while testing or uploading files. onLogOut and onReportBug are
 * required, and the other actions are optional.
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
    // Open drives the Surface background and border as well as the toggle border.
    val open = remember { mutableStateOf(false) }
    val showChangeFeatureAlert = remember { mutableStateOf(false) }
    val isChangeStore = remember { mutableStateOf(false) }
    val isAccountInfo = remember { mutableStateOf(false) }
    val isStatusAutomation = remember { mutableStateOf(false) }
    val isPrintingSettings = remember { mutableStateOf(false) }
    val isLogOut = remember { mutableStateOf(false) }
    // This same instance is passed to the toggle's focusable, so focus interactions are tracked on
    // one source.
    val interactionSource = remember { MutableInteractionSource() }
    val focusedDelegate = remember { mutableStateOf(false) }
    val isTerminalSettings = remember { mutableStateOf(false) }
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

    // Confirming runs every action whose flag is true, in this fixed order: change store, account
    // info, status automation, printing, log out, terminal. Each menu handler sets its own flag
    // before opening the alert, and that is how the tapped action is carried to this point.
    if (showChangeFeatureAlert.value) {
        // When testing and uploading are both true, the alert shows the uploading variant.
        val changeFeature = if (isUploadingFiles) ChangeFeatureEnum.UPLOADING_FILES else ChangeFeatureEnum.TESTING_MODE
        ChangeFeatureAlert(
            onConfirmChange = {
                if (isChangeStore.value) onChangeStore?.invoke()
                if (isAccountInfo.value) onAccountInfo?.invoke()
                if (isStatusAutomation.value) onStatusAutomation?.invoke()
                if (isPrintingSettings.value) onPrintingSettings?.invoke()
                if (isLogOut.value) onLogOut.invoke()
                if (isTerminalSettings.value) onTerminalSettings?.invoke()
                showChangeFeatureAlert.value = false
            },
            changeFeature = changeFeature,
            onCancelChange = { showChangeFeatureAlert.value = false }
        )
    }

    // This is composed on every pass but draws nothing unless showBugPopup is true.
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
 * Shows a comment field with Reportar and Cancelar buttons. Cancel and outside dismissal both call
 * onDismissRequest, and Reportar hands over the raw text.
 */
@Composable
fun ReportBugPopup(
    show: Boolean,
    onContact: (String) -> Unit,
    onDismissRequest: () -> Unit,
) {
    if (show) {
        // This state lives inside the show branch, so it leaves composition when the popup hides.
        // Each reopen starts with empty text.
        val text = remember { mutableStateOf("") }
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
                            color = DhshColors.greyLv0
                        )
                    )
                    Spacer(modifier = Modifier.height(8.dp))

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
 * Report before hiding so the callback gets the text while the popup is still marked shown. An
 * empty string is passed through as is.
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
 * Receives the parent's MutableStates so that menu clicks can set deferred-action flags and open
 * the alert or bug popup owned by UserMenu.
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

    // The list is rebuilt on each recomposition from the current callbacks and flags. Most entries
    // are hidden when their callback is null. Terminal depends only on store.isDeviceTerminal, and
    // status automation also needs showStatusAutomation.
    val options = listOf<MenuDropdownOption>(
        MenuDropdownOption(
            isSection = true,
            label = "Tienda actual",
            sectionTitle = user.name,
            sectionValue = store.name.uppercase(),
        ),
        MenuDropdownOption(
            text = "Terminal",
            iconSrc = R.drawable.ic_terminal,
            hidden = !store.isDeviceTerminal,
            onClick = {
                if (isTesting || isUploadingFiles) {
                    // The flag has to be set before the alert opens, because onConfirmChange reads
                    // it to pick the action. The return only ends this click lambda, so the
                    // terminal callback is deferred until the user confirms.
                    isTerminalSettings.value = true
                    showChangeFeatureAlert.value = true
                    return@MenuDropdownOption
                } else {
                    // This entry is visible whenever the store is a device terminal, even if
                    // onTerminalSettings is null. In that case a tap does nothing.
                    onTerminalSettings?.invoke()
                }
            }
        ),
        MenuDropdownOption(
            text = "Datos de la cuenta",
            iconSrc = R.drawable.ic_empleado,
            hidden = onAccountInfo == null,
            onClick = {
                if (isTesting || isUploadingFiles) {
                    isAccountInfo.value = true
                    showChangeFeatureAlert.value = true
                    return@MenuDropdownOption
                } else {
                    onAccountInfo?.invoke()
                }
            }
        ),
        MenuDropdownOption(
            text = "Medios de impresión",
            iconSrc = R.drawable.ic_devices,
            hidden = onPrintingSettings == null,
            onClick = {
                if (isTesting || isUploadingFiles) {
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
            iconSrc = R.drawable.ic_store,
            iconEndSrc = R.drawable.ic_arrow_right,
            hidden = onChangeStore == null,
            onClick = {
                if (isTesting || isUploadingFiles) {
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
            iconSrc = R.drawable.ic_reload,
            onClick = {
                if (isTesting || isUploadingFiles) {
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
            iconSrc = R.drawable.ic_bug,
            onClick = { showBugPopup.value = true }
        ),
        MenuDropdownOption(
            text = "Log out",
            iconSrc = R.drawable.ic_logout,
            onClick = {
                if (isTesting || isUploadingFiles) {
                    // There is no early return here since this is the last statement. The behavior
                    // matches the other deferred entries.
                    isLogOut.value = true
                    showChangeFeatureAlert.value = true
                } else {
                    onLogOut()
                }
            }
        )
    )

    // Gaining focus sets open to true. This handler never sets it back to false.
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
                        if (focusState.isFocused) open.value = true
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
                    Text(
                        text = "Tienda actual:",
                        color = Color.Black,
                        fontSize = 10.sp
                    )
                    // With the default 280.dp menu width, the name is capped at 236.dp and then
                    // cut with an ellipsis on one line.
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
                    painter = painterResource(R.drawable.ic_arrow_up),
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
