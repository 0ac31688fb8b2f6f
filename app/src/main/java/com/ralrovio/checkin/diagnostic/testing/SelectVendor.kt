/*
 * Loads the chosen vendor by id and stores it in the component data; a failed load emits an error
 * output and leaves data unchanged.
 */
package com.ralrovio.checkin.diagnostic.testing

import com.adcentral.localization.MR
import com.ralrovio.checkin.model.SearchItem
import com.ralrovio.checkin.server.model.vendor.VendorResult

internal suspend fun TestingBatchComponentImpl.selectVendor(
    vendorId: Int,
    selected: SearchItem,
    actualVendorId: Int,
) {
    when (val result = vendorRepository.get(vendorId = vendorId)) {
        is VendorResult.Success -> {
            // Clears the search suggestions and flags newVendor when actualVendorId differs from
            // the looked-up id, e.g. 7 versus 5 gives true.
            data = data.copy(
                batchVendor = result.vendor.copy(
                ),
                vendorId = selected.id,
                vendors = emptyList(),
                vendor = result.vendor,
                newVendor = actualVendorId != vendorId,
            )
        }

        is VendorResult.Error -> {
            // A missing error body yields an empty message.
            output(
                TestingBatchComponent.Output.Error(
                    title = MR.strings.unexpected_error.localized(),
                    message = result.data?.message ?: "",
                ),
            )
        }
    }
}
