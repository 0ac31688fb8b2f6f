/*
 * Shows a full-screen notice for an account blocked over a billing problem and gives the user two
 * ways out: opening an external contact page or running the caller's logout callback. The
 * composable keeps no state of its own, and its only inputs are the onLogout lambda and the
 * platform URI handler read from the composition. A centered white column wraps one elevated card,
 * whose content is stacked top-down with fixed spacers between the items.
 */
package com.ralrovio.checkin.login.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralrovio.checkin.base.uiControls.BorderButtonV2
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.util.Roboto

/**
 * The page is opened through the URI handler, so it loads outside the app and no result comes back
 * to this screen.
 */
private const val CONTACT_SALES_URL = "https://www.vendor-portal.example/contact-sales"

/**
 * The caller's sign-out and navigation, passed in as onLogout, are the only way this screen leads
 * back into the app.
 */
@Composable
fun AccountDisabledComposable(
    onLogout: () -> Unit
) {
    // The handler is read once during composition and reused by the contact button's click lambda.
    val uriHandler = LocalUriHandler.current

    // fillMaxSize with centered arrangement puts the card in the middle of the screen, and the
    // 48dp padding keeps it away from the edges.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .padding(48.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .widthIn(max = 590.dp),
            shape = RoundedCornerShape(20.dp),
            color = Color.White,
            elevation = 8.dp
        ) {
            // With Top arrangement and fixed spacers, the card is only as tall as its children
            // plus 48dp above and below.
            Column(
                modifier = Modifier.padding(horizontal = 42.dp, vertical = 48.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Surface(
                    shape = RoundedCornerShape(19.dp),
                    color = Color(0xFFEEEFFF)
                ) {
                }

                Spacer(Modifier.height(24.dp))

                Text(
                    text = "Your account needs attention",
                    color = Color(0xFF30303A),
                    fontSize = 30.sp,
                    fontWeight = FontWeight.W700,
                    fontFamily = Roboto.bold,
                    textAlign = TextAlign.Center
                )

                Spacer(Modifier.height(15.dp))

                Text(
                    text = "There seems to be an issue with your payment or billing at this time. " +
                        "Please contact our team so we can help bring your account back into " +
                        "good standing.",
                    color = Color(0xFF666574),
                    fontFamily = Roboto.regular,
                    fontSize = 17.sp,
                    lineHeight = 27.sp,
                    textAlign = TextAlign.Center
                )

                Spacer(Modifier.height(30.dp))

                // Both buttons are given the same 250 by 49dp size, so they stack as an
                // equal-width pair.
                ThemeButton(
                    onClick = {
                        uriHandler.openUri(CONTACT_SALES_URL)
                    },
                    text = "Contact our team",
                    enabled = true,
                    width = 250.dp,
                    height = 49.dp,
                    textAlign = TextAlign.Center
                )

                Spacer(Modifier.height(12.dp))

                // onLogout is handed over unchanged, so this screen does no sign-out work itself.
                BorderButtonV2(
                    name = "Log out",
                    buttonEnabled = true,
                    width = 250.dp,
                    height = 49.dp,
                    callback = onLogout
                )

                Spacer(Modifier.height(22.dp))

                // The screen has no refresh or retry action, so the user must log out and sign in
                // again before a restored account takes effect.
                Text(
                    text = "Already contacted us? Once your account is restored, sign in again to " +
                        "continue.",
                    color = Color(0xFF858391),
                    fontFamily = Roboto.regular,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
