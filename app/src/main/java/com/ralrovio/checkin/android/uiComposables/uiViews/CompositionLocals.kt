/*
 * Declares composition locals that carry the Android data repository and the device data
 * presentation down the Compose tree to the composables that read them.
 */
package com.ralrovio.checkin.android.uiComposables.uiViews

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import com.ralrovio.checkin.presentation.android.AndroidDeviceDataPresentation
import com.ralrovio.checkin.repository.android.AndroidDataRepository

/**
 * Reading this without a provider above it throws IllegalStateException through error, and
 * changing the provided value recomposes the whole provided subtree.
 */
val LocalAndroidDataRepository: ProvidableCompositionLocal<AndroidDataRepository> = staticCompositionLocalOf { error("Not Provided") }
/**
 * Follows the same rule: it must be provided before any composable reads it.
 */
val LocalAndroidDeviceDataPresentation: ProvidableCompositionLocal<AndroidDeviceDataPresentation> = staticCompositionLocalOf { error("Not Provided") }
