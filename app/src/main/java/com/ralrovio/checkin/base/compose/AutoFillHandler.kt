/*
 * Groups an autofill node and its service with request and cancel actions and a modifier that
 * reports field bounds.
 */
package com.ralrovio.checkin.base.compose

import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.Autofill
import androidx.compose.ui.autofill.AutofillNode

interface AutoFillHandler {
    val autoFill: Autofill?
    val autoFillNode: AutofillNode
    fun request()
    fun cancel()

    fun Modifier.fillBounds(): Modifier
}
