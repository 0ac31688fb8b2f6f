/*
 * Turns a receiver plus a receiver-scoped composable into a plain parameterless composable lambda.
 */
package com.ralrovio.checkin.base

import androidx.compose.runtime.Composable

fun <T : Any> T.asContent(content: @Composable T.() -> Unit): @Composable () -> Unit = {
    content(this)
}
