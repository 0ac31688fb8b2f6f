/*
 * Wires Compose fields to the platform autofill service. getAutoFillRequestHandler keeps one
 * AutofillNode, registers it in the autofill tree and returns a handler bound to it. connectNode
 * keeps the node's window bounds current. defaultFocusChangeAutoFill requests autofill when the
 * field gains focus and cancels it when focus is lost.
 */
package com.ralrovio.checkin.base.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.Autofill
import androidx.compose.ui.autofill.AutofillNode
import androidx.compose.ui.autofill.AutofillType
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalAutofill
import androidx.compose.ui.platform.LocalAutofillTree

fun Modifier.connectNode(
    handler: AutoFillHandler
) = with(handler) { this@connectNode.fillBounds() }

fun Modifier.defaultFocusChangeAutoFill(handler: AutoFillHandler): Modifier {
    return then(Modifier.onFocusChanged {
        if (it.isFocused) {
            handler.request()
        } else {
            handler.cancel()
        }
    })
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun getAutoFillRequestHandler(
    autofillTypes: List<AutofillType> = emptyList(),
    onFill: (String) -> Unit,
): AutoFillHandler {
    // Built once per composition, so autofillTypes or onFill values passed on later recompositions
    // are not applied.
    val node = remember {
        AutofillNode(
            autofillTypes = autofillTypes,
            onFill = onFill,
        )
    }

    val autofill = LocalAutofill.current
    val autofillTree = LocalAutofillTree.current
    // Runs on every recomposition and re-adds the same remembered node each time.
    autofillTree += node
    // The handler keeps the autofill value from the first composition.
    return remember {
        object : AutoFillHandler {
            override val autoFill: Autofill?
                get() = autofill
            override val autoFillNode: AutofillNode
                get() = node

            override fun request() {
                // Does nothing when LocalAutofill provides null.
                autofill?.requestAutofillForNode(node)
            }

            override fun cancel() {
                autofill?.cancelAutofillForNode(node)
            }

            override fun Modifier.fillBounds() = then(
                Modifier.onGloballyPositioned {
                    // Refreshed after each layout pass, in window coordinates.
                    node.boundingBox = it.boundsInWindow()
                }
            )
        }
    }
}
