package com.ralrovio.checkin.base.user.uiControls

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.DropdownMenuV2
import com.ralrovio.checkin.base.util.Roboto
import org.koin.compose.koinInject

// User menu: a clickable header with the store and user name that opens a dropdown with the account actions.
@Composable
fun UserMenu(
    width: Dp = 280.dp,
    height: Dp = 63.dp,
    showStatusAutomation: Boolean,
    userViewModel: UserViewModel = koinInject(),
    onChangeStore: () -> Unit,
    onAccountInfo: () -> Unit,
    onStatusAutomation: () -> Unit,
    onTerminalSettings: () -> Unit,
    onPrintingSettings: () -> Unit,
    onLogOut: () -> Unit,
    isChangeStore: MutableState<Boolean>,
    isStatusAutomation: MutableState<Boolean>,
    isAccountInfo: MutableState<Boolean>,
    isTerminalSettings: MutableState<Boolean>,
    isPrintingSettings: MutableState<Boolean>,
    isLogOut: MutableState<Boolean>,
    showChangeFeatureAlert: MutableState<Boolean>,
    showBugPopup: MutableState<Boolean>,
) {
    val focusedDelegate = remember { mutableStateOf(false) }
    var isFocused by focusedDelegate
    val interactionSource = remember { MutableInteractionSource() }
    // Kept across recompositions; the menu starts closed each time this enters composition.
    val open = remember { mutableStateOf(false) }  // initial value
    var expanded by open         // getter and setter
    // Read straight from the view model on every recomposition rather than remembered.
    val organization = userViewModel.getUserSelectedOrganization()
    val store = userViewModel.getUserSelectedStore()
    val user = userViewModel.getUserData()
    val totalStores = userViewModel.getAllUserStoresList().size
    val isTesting = PlatformContext.INSTANCE.getDeviceMode() == DeviceMode.TEST
    val isUploadingFiles = AppState.isUploadingFiles
    val appVersion = getAppName() + " V" + getAppVersion()

    // The whole header toggles the menu; indication null turns off the press ripple.
    Column(modifier = Modifier.width(width).height(height).pointerHoverIcon(PointerIcon.Hand)
            .onPointerEvent(PointerEventType.Enter) {
                isFocused = true
            }
            .onPointerEvent(PointerEventType.Exit) {
                isFocused = false
            }
            .clickable(interactionSource = interactionSource, indication = null, onClick = {
                expanded = !expanded
            }), horizontalAlignment = Alignment.End) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically, modifier = Modifier.width(280.dp).height(63.dp).padding(horizontal = 10.dp)) {
            Image(
                    painter = svgResource("images/rocket-user.png"),
                    contentDescription = "",
                    modifier = Modifier.height(47.dp),
                    contentScale = ContentScale.FillHeight
            )

            // Weight 1 gives the texts the space left between the two icons, so long names
            // ellipsize instead of pushing the arrow out.
            Column(horizontalAlignment = Alignment.Start, modifier = Modifier.weight(1f)) {
                // The organization name is prefixed only when the organization allows it; either
                // way the line is cut to one line with an ellipsis.
                Text(if (organization.allowNameInTitle) "${organization.name} - ${store.name}" else store.name, color = Color(0xFF777777), fontFamily = Roboto.medium, fontWeight = FontWeight(500), fontSize = 14.sp, letterSpacing = (-0.5).sp, lineHeight = 16.41.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                Text("${user.firstName} ${user.lastName}", color = Color(0xFF777777), fontFamily = Roboto.regular, fontWeight = FontWeight(500), fontSize = 12.sp, letterSpacing = (-0.5).sp, lineHeight = 14.06.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
            }

            Image(
                    painter = svgResource("icons/arrow-down-filter-grey.png"),
                    contentDescription = "",
                    modifier = Modifier.height(23.dp),
                    contentScale = ContentScale.FillHeight
            )
        }


    }

    // Placed beside the header, not inside it, and driven by the same expanded state; the offset
    // shifts it 70 dp right and 10 dp up.
    DropdownMenuV2(
        expanded = expanded,
        onDismissRequest = {
            expanded = false
        },
        modifier = Modifier.background(Color.White),
        offset = DpOffset(70.dp, -10.dp),
    ) {
        // Shared styling for the action items; the two header lines and the version use their own.
        val fontSize = 12.sp
        val textAlign = TextAlign.Start
        val fontFamily = Roboto.medium
        val fontColor = ColorTextLight

        Column(horizontalAlignment = Alignment.Start, modifier = Modifier.padding(bottom = 20.dp, start = 0.dp)) {
            // TEST takes precedence over UPLOADING; when neither applies the label ends with a
            // trailing space.
            Text("${organization.name} ${if (isTesting) "TEST" else if (isUploadingFiles) "UPLOADING" else ""}", color = ColorText, fontFamily = Roboto.medium, fontSize = 16.sp, modifier = Modifier.fillMaxWidth(), overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1, textAlign = TextAlign.Center)
            Text("${user.firstName} ${user.lastName}", color = ColorText, fontFamily = Roboto.regular, fontSize = 12.sp, modifier = Modifier.fillMaxWidth().padding(top = 8.dp), overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1, textAlign = TextAlign.Center)
            // Change Store appears only when the user has more than one store; with one or none
            // there is nothing to switch to.
            if (totalStores > 1) Text("Change Store", modifier = Modifier.fillMaxWidth().padding(top = 20.dp).clickable {
                onChangeStore()
            }, fontSize = fontSize, textAlign = textAlign, fontFamily = fontFamily, color = fontColor)
            Text("Account Info", modifier = Modifier.fillMaxWidth().padding(top = 8.dp).clickable {
                onAccountInfo()
            }, fontSize = fontSize, textAlign = textAlign, fontFamily = fontFamily, color = fontColor)
            if (showStatusAutomation) Text("Status Automation", modifier = Modifier.fillMaxWidth().padding(top = 8.dp).clickable {
                onStatusAutomation()
            }, fontSize = fontSize, textAlign = textAlign, fontFamily = fontFamily, color = fontColor)
            Text("Printing Settings", modifier = Modifier.fillMaxWidth().padding(top = 8.dp).clickable {
                onPrintingSettings()
            }, fontSize = fontSize, textAlign = textAlign, fontFamily = fontFamily, color = fontColor)
            // Terminal Settings is offered only when the selected store has a non-null, non-empty
            // localdeviceid.
            if (store.localdeviceid.isNullOrEmpty().not()) Text("Terminal Settings", modifier = Modifier.fillMaxWidth().padding(top = 8.dp).clickable {
                onTerminalSettings()
            }, fontSize = fontSize, textAlign = textAlign, fontFamily = fontFamily, color = fontColor)
            // Unlike the other items, this one closes the menu here before raising the bug popup;
            // the rest leave closing to their callbacks.
            Text("Report bug", modifier = Modifier.fillMaxWidth().padding(top = 8.dp).clickable {
                expanded = false
                showBugPopup.value = true
            }, fontSize = fontSize, textAlign = textAlign, fontFamily = fontFamily, color = fontColor)
            Text("Logout", modifier = Modifier.fillMaxWidth().padding(top = 8.dp).clickable {
                onLogOut()
            }, fontSize = fontSize, textAlign = textAlign, fontFamily = fontFamily, color = fontColor)
            // Only digits and dots survive the final regex, so the app name's letters and both "V"
            // prefixes never show; digits in the app name would stay. The platform words go first
            // so a "-." they leave behind is dropped whole: "2.1-mac.5" becomes "2.1-.5", then
            // "2.15".
            Text("V $appVersion". replace("mac","").replace("win","").replace("android","")
                .replace("ios","").replace("web","").replace("ext","")
                .replace("tablet","").replace("des","").replace("-.","").replace("[^.\\d]".toRegex(), ""), fontSize = 12.sp, color = ColorTextLight, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth().padding(top = 8.dp))

        }

    }
}
