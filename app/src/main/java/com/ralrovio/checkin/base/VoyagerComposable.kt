/*
 * Hosts a Voyager navigator that starts at the model's root screen, hands the model's callbacks
 * and the session's store, user and organization data to every screen through composition locals,
 * and animates screen changes with paired scale-and-fade transitions. The root pop handler walks
 * back through the navigator's stack first and only calls the model's onPop once the stack cannot
 * pop. withLocalPop lets a nested navigator chain its own back step onto the handler above it, so
 * it must sit inside a LocalPop provider.
 */
package com.ralrovio.checkin.base

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import cafe.adriel.voyager.transitions.ScreenTransition
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User

/**
 * The pop lambda captures the navigator passed into the Navigator content, so screens calling
 * LocalPop go back within this stack before leaving it.
 */
@Composable
fun VoyagerComponent.Model.VoyagerComposable(
    store: Store,
    user: User,
    organization: Organization,
    totalStores: Int,
    appVersion: String,
    enableTerminalSettings: Boolean,
    showStatusAutomation: Boolean,
) =
    Navigator(rootScreen) { navigator ->
        CompositionLocalProvider(
            LocalPop provides { if (navigator.canPop) navigator.pop() else onPop() },
            LocalLogOut provides ::onLogOut,
            LocalSetLanguage provides ::onSetLanguage,
            LocalGoToSettings provides goToSettings,
            LocalStore provides store,
            LocalUser provides user,
            LocalTotalStores provides totalStores,
            LocalAppVersion provides appVersion,
            LocalOrganization provides organization,
            LocalGetUserInfo provides ::getUserInfo,
            LocalChangeStore provides ::onChangeStore,
            LocalUpdateStore provides ::onUpdateStore,
            LocalEnableTerminalSettings provides enableTerminalSettings,
            LocalShowStatusAutomation provides showStatusAutomation,
            LocalReportBug provides ::onReportBug
        ) {
            AdCentralScreenTransition(navigator)
        }
    }

// Pops within the given navigator first, otherwise falls back to the enclosing pop handler.
@Composable
fun withLocalPop(navigator: Navigator, content: @Composable () -> Unit) {
    // Read during composition and throws if no LocalPop is provided above, so the outer handler
    // captured is the one in scope where this call is placed.
    val onPop = LocalPop.currentOrThrow
    CompositionLocalProvider(
        LocalPop provides { if (navigator.canPop) navigator.pop() else onPop() },
        content = content
    )
}

/**
 * A null content falls back to rendering each screen's own Content.
 */
@Composable
fun AdCentralScreenTransition(
    navigator: Navigator,
    content: @Composable (AnimatedVisibilityScope.(Screen) -> Unit)? = ComposableSingletonsVoyagerComposable.screenContent,
) {
    ScreenTransition(
        navigator, {
            // The incoming screen shrinks from 1.15 to full size while fading in, and the outgoing
            // one fades out while shrinking to 0.95.
            with(
                scaleIn(initialScale = 1.15f).plus(
                    fadeIn(initialAlpha = 0f)
                )
            ) {
                togetherWith(
                    fadeOut(targetAlpha = 0f).plus(
                        scaleOut(targetScale = 0.95f)
                    )
                )
            }
        }, {
            // Mirrors the first transform: the incoming screen grows from 0.95 and the outgoing
            // one grows to 1.15 while fading.
            with(
                scaleIn(initialScale = 0.95f).plus(
                    fadeIn(initialAlpha = 0f)
                )
            ) {
                togetherWith(
                    fadeOut(targetAlpha = 0f).plus(
                        scaleOut(targetScale = 1.15f)
                    )
                )
            }
        }, content = content ?: { it.Content() }
    )
}
