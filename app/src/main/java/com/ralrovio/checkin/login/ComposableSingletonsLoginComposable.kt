package com.ralrovio.checkin.login

import androidx.compose.runtime.Composable
import com.arkivanov.decompose.Child

/**
 * Renders the content of the active [LoginComponent.Screen] child.
 */
internal object ComposableSingletonsLoginComposable {
	/**
	 * Calls the child's stored composable, so the screen itself supplies no rendering.
	 */
	@Suppress("Unused")
	internal val childContent: @Composable (Child.Created<out LoginComponent.Screen, out @Composable () -> Unit>) -> Unit =
		{ it.instance() }
}
