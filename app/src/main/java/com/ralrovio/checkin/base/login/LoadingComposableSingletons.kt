/*
 * Supplies composable content, run inside an AnimatedVisibilityScope, that only shows
 * LoadingComposableUI.
 */
package com.ralrovio.checkin.base.login

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import com.ralrovio.checkin.base.uiControls.LoadingComposableUI

val loadingLambda: @Composable AnimatedVisibilityScope.() -> Unit =
    { LoadingComposableUI() }
