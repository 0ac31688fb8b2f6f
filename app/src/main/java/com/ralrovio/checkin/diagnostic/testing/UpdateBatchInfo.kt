package com.ralrovio.checkin.diagnostic.testing

import com.adcentral.localization.MR
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.server.model.diagnostic.BatchByPoNumberRequest
import com.ralrovio.checkin.server.model.diagnostic.FindDeviceBatchResult
import kotlin.jvm.internal.Ref

internal suspend fun TestingBatchComponentImpl.updateBatchInfo(
    notificationReady: Ref.BooleanRef,
) {
    // Checks whether this vendor already has another batch with this PO number. An Error result is
    // reported and leaves data and the flag untouched.
    when (
        val result = diagnosticRepository.findBatchByVendorPoNumber(
            request = BatchByPoNumberRequest(
                vendorId = data.vendorId,
                poNumber = data.batchInformation.poNumber,
            ),
        )
    ) {
        is FindDeviceBatchResult.Success -> {
            if (result.deviceBatch != null && result.deviceBatch?.id != data.batchInformation.id) {
                // Another batch with this PO number already exists for the vendor (the edited
                // batch itself keeping its PO is no duplicate)
                data = data.copy(poNumberIsValid = ErrorStatus.FAIL)
            } else {
                // The flag is set before updateBatchInformation runs, so it stays true even if
                // that call fails.
                notificationReady.element = true
                data = data.copy(poNumberIsValid = ErrorStatus.NONE)
                updateBatchInformation()
            }
        }

        is FindDeviceBatchResult.Error -> {
            output(TestingBatchComponent.Output.Error(title = MR.strings.unexpected_error.localized(), message = result.data?.message ?: ""))
        }
    }
}
