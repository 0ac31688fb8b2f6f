
package com.ralrovio.checkin.keyvalue

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.navigator.CurrentScreen
import cafe.adriel.voyager.navigator.Navigator

// Navigator content that shows the screen on top of the stack
private val currentScreenContent: @Composable (Navigator) -> Unit = { CurrentScreen() }
