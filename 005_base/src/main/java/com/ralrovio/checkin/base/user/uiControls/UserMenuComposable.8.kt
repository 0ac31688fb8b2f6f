package com.ralrovio.checkin.base.user.uiControls

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.DropdownMenu
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.compose.TextAreaWithScrollbar
import com.ralrovio.checkin.base.uiControls.BorderButton
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.CustomColors
import dev.icerock.moko.resources.compose.stringResource

/**
 * Drop-down user menu, shown while menuVisible is true; dismissing it hides it. The header appears
 * only for a ready user, the leader entries only when leaderDetails is set, and "return as admin"
 * only while a backup organization ID exists.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun BoxScope.UserMenu(modifier: Modifier,
                      user: UserDomain,
                      createInquire: (String) -> Unit) {
    DropdownMenu(
        expanded = menuVisible.value,
        onDismissRequest = { setMenuVisibility(false) },
        modifier = modifier  
    ) {
        Column {
            if (user.isReady) {
                val level = user.leaderDetails?.level
                val headerHeight = 150

                // matchParentSize makes the header take the Column's size without adding to it.
                // The four items below are stacked, and each later one is drawn above the earlier
                // ones.
                Box(modifier = Modifier.matchParentSize()) {
                    // Background circle. Its text is only blanks, so just the level-based fill
                    // shows. Both colours come from the same level lookup, and level is null for
                    // users without leaderDetails.
                    OutlinedMenuItem(
                        modifier = Modifier.padding(25.dp)
                            .padding(vertical = 20.dp)
                            .clip(CircleShape)
                            .requiredHeight(headerHeight.dp)
                            .fillMaxSize()
                            .align(Alignment.TopEnd),
                        text = "                                                                 ",

                        bgColor = level.let { MenuItemCircleShape.letterBgColorByLevel(it) },
                        textColor = level.let { MenuItemCircleShape.letterBgColorByLevel(it) },
                        border = BorderStroke(0.dp, Color.Transparent),
                        cornerRadius = 20.dp,
                        clickedOverlayColor = Color.Transparent,
                        clickAction = { _ -> })
                    {
                    }

                    // Initials layer: a fixed 76dp width at 48sp, centred at the end edge over the
                    // circle.
                    OutlinedMenuItem(
                        modifier = Modifier.padding(50.dp)
                            .padding(top = 20.dp)
                            .fillMaxSize()
                            .requiredWidth(76.dp)
                            .align(Alignment.CenterEnd),
                        text = user.getNameInitials(),
                        border = BorderStroke(0.dp, Color.Transparent),
                        bgColor = Color.Transparent,
                        textColor = Colors.white,
                        cornerRadius = 40.dp,
                        isBold = true,
                        fontSize = 48.sp,
                        clickedOverlayColor = Color.Transparent,
                        clickAction = { _ -> })
                    {
                    }

                    // The full name may wrap to two lines. The "" + prefix turns the value into a
                    // String.
                    OutlinedMenuItem(
                        modifier = Modifier.padding(vertical = 25.dp)
                            .padding(top = 20.dp, start = 50.dp)
                            .fillMaxSize()
                            .offset(y = (headerHeight / 2).dp)
                            .align(Alignment.TopStart),
                        text = "" + user.getFullName(),
                        border = BorderStroke(0.dp, Color.Transparent),
                        maxLines = 2,
                        bgColor = headerTextBackgroundRolor,
                        textColor = Colors.white,
                        cornerRadius = 0.dp,
                        isBold = true,
                        fontSize = 20.sp,
                        clickedOverlayColor = Color.Transparent,
                        clickAction = { _ -> })
                    {
                    }

                    // Transparent top layer with the same geometry as the circle. Its click does
                    // nothing.
                    OutlinedMenuItem(
                        modifier = Modifier.padding(25.dp)
                            .padding(vertical = 20.dp)
                            .clip(CircleShape)
                            .requiredHeight(headerHeight.dp)
                            .fillMaxSize()
                            .align(Alignment.TopEnd),
                        text = " ",
                        border = BorderStroke(0.dp, Color.Transparent),
                        bgColor = Color.Transparent,
                        textColor = Colors.white,
                        cornerRadius = 0.dp,
                        clickedOverlayColor = Color.Transparent,
                        clickAction = { _ -> })
                    {
                    }

                }
            }

            Column(modifier = Modifier.padding(vertical = 50.dp)) {
                val menuItemModifier = Modifier.padding(horizontal = 50.dp).padding(bottom = 7.dp)
                val menuItemHeight = 60

                // menuItem is reassigned for every entry. Each result is invoked with the BoxScope
                // of its own fixed-height Box. The key passed to the click lambda is used as the
                // navigation route.
                var menuItem = GroupMenuItem(menuItemModifier.requiredHeight(menuItemHeight.dp),
                    localization.menuStringResource(MR.strings.menu_user_info), "menu-user", "info")
                { key ->
                    navController.navigate(key)
                }
                // The Box height equals the item height, so the edit button overlays the item's
                // end instead of adding a row.
                Box(modifier = Modifier.requiredHeight(menuItemHeight.dp)
                    .clip(RectangleShape)) {
                    menuItem(this)
                    // Keeps the menu open and sets the submenu flags to (true, false). Dismissing
                    // either dialog below resets both to false.
                    IconButton(onClick = {
                        setMenuVisibility(true)
                        setSubmenuVisibilityFlags(true, false)
                    },
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .padding(end = 20.dp)) {
                        Image(painter = svgResource("images/edit.svg"),
                            contentDescription = "",
                            modifier = Modifier
                                .requiredWidth(20.dp),)
                    }
                    // Dialogs are placed inside the row's Box but are composed only while their
                    // flag is set.
                    if(submenuVisible.value.contact) {
                        Dialog(
                            onDismissRequest = { setSubmenuVisibilityFlags(false, false) }
                        ) {
                            Card(
                                shape = RoundedCornerShape(15.dp),
                            ) {
                            UserMenu(modifier, user, createInquire)
                            }
                        }
                    }
                    if(submenuVisible.value.reportBug) {
                        Dialog(
                            onDismissRequest = { setSubmenuVisibilityFlags(false, false) }
                        ) {
                            Card(
                                shape = RoundedCornerShape(15.dp),
                                modifier = Modifier.height(460.dp).width(400.dp)
                            ) {
                                // A submitted message is forwarded unchanged to createInquire.
                                ReportBugPopup(
                                    onDismissRequest = { setSubmenuVisibilityFlags(false, false) },
                                    onContact = { message ->
                                        createInquire(message)
                                    }
                                )
                            }
                        }
                    }
                }

                // Entries only for users with leaderDetails.
                if(user.leaderDetails != null) {

                    menuItem = GroupMenuItem(menuItemModifier.requiredHeight(menuItemHeight.dp),
                        localization.menuStringResource(MR.strings.menu_leader_clients), "menu-user", "clients")
                    { key ->
                        navController.navigate(key)
                    }
                    Box(modifier = Modifier.requiredHeight(menuItemHeight.dp)
                        .clip(RectangleShape)) {
                        menuItem(this)
                    }

                    menuItem = GroupMenuItem(menuItemModifier.requiredHeight(menuItemHeight.dp),
                        localization.menuStringResource(MR.strings.menu_leader_client_inquiry), "menu-user", "inquiry")
                    { key ->
                        navController.navigate(key)
                    }
                    Box(modifier = Modifier.requiredHeight(menuItemHeight.dp)
                        .clip(RectangleShape)) {
                        menuItem(this)
                    }
                }

                menuItem = GroupMenuItem(menuItemModifier.requiredHeight(menuItemHeight.dp),
                    localization.menuStringResource(MR.strings.menu_user_leaders), "menu-user", "leaders")
                { key ->
                    navController.navigate(key)
                }
                Box(modifier = Modifier.requiredHeight(menuItemHeight.dp)
                    .clip(RectangleShape)) {
                    menuItem(this)
                }

                if(organizationViewModel.backupOrganizationID.value != null) {
                    menuItem = GroupMenuItem(
                        menuItemModifier.requiredHeight(menuItemHeight.dp),
                        localization.menuStringResource(MR.strings.return_as_admin),
                        "menu-user",
                        "return_as_admin"
                    )
                    { _ ->
                        organizationViewModel.backupOrganizationID.value = null

                        // Navigation runs inside the callback given to loadProfileData, so the
                        // admin screen is opened from there rather than right after the click.
                        userViewModel.loadProfileData {
                            navController.navigate("menu-admin/main")
                        }
                    }
                    Box(
                        modifier = Modifier.requiredHeight(menuItemHeight.dp)
                            .clip(RectangleShape)
                    ) {
                        menuItem(this)
                    }
                }

                // Gap between the navigation entries and the outlined password and logout buttons.
                Spacer(modifier = Modifier.requiredHeight(40.dp).padding(bottom = 15.dp))

                OutlinedMenuItem(
                    modifier = Modifier.padding(horizontal = 50.dp).padding(bottom = 7.dp)
                        .fillMaxWidth()
                        .requiredHeight(40.dp),
                    text = localization.menuStringResource(MR.strings.menu_user_password),
                    border = BorderStroke(1.dp, Colors.Light.grey),
                    cornerRadius = 10.dp,
                    fontSize = 16.sp
                ) { _ ->
                    navController.navigate("menu-user/change_password")
                }

                // Navigation to the login screen runs in the logout callback, not right after the
                // click.
                OutlinedMenuItem(
                    modifier = Modifier.padding(horizontal = 50.dp).padding(bottom = 7.dp)
                        .fillMaxWidth()
                        .requiredHeight(40.dp),
                    text = localization.menuStringResource(MR.strings.menu_user_logout),
                    bgColor = Color.Transparent,
                    textColor = Colors.Light.red,
                    border = BorderStroke(1.dp, Colors.Light.red),
                    cornerRadius = 10.dp,
                    fontSize = 16.sp
                ) { _ -> userViewModel.logout { navController.navigate("menu-main/login") } }
            }
        }
    }
}

/**
 * Support message popup. Submit stays disabled until the text has a non-whitespace character, so
 * "" and "   " cannot be sent. The text is sent as typed, untrimmed.
 */
@Composable
fun ReportBugPopup(onDismissRequest: () -> Unit, onContact: (String) -> Unit) {
    PopupUI(onDismissRequest = onDismissRequest) {
        // Both states are remembered inside the popup content. When the hosting dialog leaves
        // composition they are dropped, and reopening starts empty and disabled.
        val inquireText = remember { mutableStateOf("") }
        val allowSubmit = remember { mutableStateOf(false) }

        Column(
            modifier = Modifier.padding(30.dp).fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = svgResource("images/paper-plane.png"),
                contentDescription = "",
                modifier = Modifier.width(112.dp),
                contentScale = ContentScale.Fit
            )
            Spacer(modifier = Modifier.height(20.dp))
            Text(
                text = stringResource(MR.strings.contact_support_title),
                color = Color(0xFF434343),
                fontSize = 21.sp,
                fontWeight = FontWeight.W500,
                fontFamily = Roboto.Regular
            )
            Spacer(modifier = Modifier.height(20.dp))
            TextAreaWithScrollbar(
                value = inquireText.value,
                modifier = Modifier.border(0.dp, Color.Transparent).fillMaxSize().padding(10.dp),
                placeholder = stringResource(MR.strings.contact_support_placeholder),
                textStyle = TextStyle(
                    color = Color(0xFF434343),
                    fontSize = 18.sp,
                    fontWeight = FontWeight(500),
                    fontFamily = Roboto.Regular
                ),
                enabled = true,
                height = 202.dp,
                backgroundColor = Color.White,
                // the border turns to the accent color once the text can be submitted
                border = BorderStroke(1.dp, if (allowSubmit.value) Color(0xFF626FF5) else Color(0xFFE0E0E0)),
                onValueChange = {
                    inquireText.value = it
                    allowSubmit.value = it.isNotBlank()
                }
            )
            Spacer(modifier = Modifier.height(20.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Closing discards the typed text.
                BorderButton(
                    text = stringResource(MR.strings.contact_support_close),
                    onClick = onDismissRequest,
                    colors = CustomColors(
                        backgroundColor = Color.Transparent,
                        contentColor = Color(0xFF434343)
                    )
                )
                // The message is handed over first, then the popup is dismissed, so the text is
                // read before the dialog and its state go away.
                BorderButton(
                    text = stringResource(MR.strings.contact_support_submit),
                    onClick = {
                        onContact(inquireText.value)
                        onDismissRequest()
                    },
                    colors = CustomColors(
                        backgroundColor = Color(0xFF626FF5),
                        contentColor = Color.White
                    ),
                    isBold = true,
                    enabled = allowSubmit.value,
                    disabledTextColor = Color.White,
                    disabledBackgroundColor = Color(0xFFC1C1C1)
                )
            }
        }
    }
}
