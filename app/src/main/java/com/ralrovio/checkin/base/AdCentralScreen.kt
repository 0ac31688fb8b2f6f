/*
 * Sealed root for Voyager screen providers, so its subclasses must be declared in this package and
 * module.
 */
package com.ralrovio.checkin.base

import cafe.adriel.voyager.core.registry.ScreenProvider

sealed class AdCentralScreen: ScreenProvider
