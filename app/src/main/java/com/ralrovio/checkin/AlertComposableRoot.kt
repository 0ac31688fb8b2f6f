package com.ralrovio.checkin

import androidx.compose.runtime.Composable

/**
 * The root alerts name their texts and actions this way: the secondary action belongs to the one
 * button shown (with [primaryButtonText]); the primary action runs when the alert is dismissed.
 */
@Composable
internal fun AlertComposable(
    icon: String,
    title: String,
    message: String,
    secondaryText: String,
    primaryButtonText: String,
    primaryButtonAction: () -> Unit,
    secondaryButtonAction: () -> Unit,
    showSecondary: Boolean,
) = com.ralrovio.checkin.base.uiControls.AlertComposable(
    iconPath = icon,
    title = title,
    description = message,
    skipText = secondaryText,
    continueText = primaryButtonText,
    onSkip = primaryButtonAction,
    onContinue = secondaryButtonAction,
    showSkip = showSecondary,
)
