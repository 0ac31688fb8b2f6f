/*
 * Turns a palette click into a batch status update: whatever Color is clicked, it passes its own
 * StatusColors value to batchCustomizeStatusOnColorClick, along with the shared selection and
 * update callback.
 */
package com.ralrovio.checkin.diagnostic.table

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.ralrovio.checkin.model.StatusColors
import com.ralrovio.checkin.server.model.diagnostic.BatchStatus

class BatchCustomizeStatusColorClick1(
    private val color: StatusColors,
    private val selectedItem: MutableState<BatchStatus>,
    private val onUpdateStatus: (BatchStatus) -> Unit,
) : (Color) -> Unit {
    override fun invoke(clicked: Color) {
        // The clicked argument is ignored, so only the constructor's color decides the result.
        batchCustomizeStatusOnColorClick(selectedItem, onUpdateStatus, color.value)
    }
}
