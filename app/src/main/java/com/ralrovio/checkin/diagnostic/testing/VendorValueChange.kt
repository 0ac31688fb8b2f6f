/*
 * Refreshes vendor suggestions as the user types: input of one character or fewer clears the list,
 * while longer input searches the store's vendors from offset 0 and replaces the list.
 */
package com.ralrovio.checkin.diagnostic.testing

import com.adcentral.localization.MR
import com.ralrovio.checkin.diagnostic.DiagnosticComponent
import com.ralrovio.checkin.model.SearchItem
import com.ralrovio.checkin.server.model.vendor.VendorsResult
import com.ralrovio.checkin.diagnostic.verifiedId

internal suspend fun TestingBatchComponentImpl.vendorValueChange(
    value: String,
    stateBase: DiagnosticComponent.State,
) {
    // Input like "a" or an empty string never reaches the repository.
    if (value.length <= 1) {
        data = data.copy(vendors = emptyList())
        return
    }
    when (
        val result = vendorRepository.search(
            storeId = stateBase.store.verifiedId(),
            query = value,
            offset = 0,
        )
    ) {
        is VendorsResult.Success -> {
            data = data.copy(
                vendors = result.vendors.map {
                    // The vendor's mobile phone code goes into the item's title.
                    SearchItem(
                        id = it.id,
                        name = it.name,
                        title = it.mobilePhoneCode,
                        mobilePhoneNumber = it.mobilePhoneNumber,
                        email = it.email,
                    )
                },
            )
        }

        is VendorsResult.Error -> {
            // On failure the previous suggestions stay in data and only an error output is
            // emitted.
            output(
                TestingBatchComponent.Output.Error(
                    title = MR.strings.unexpected_error.localized(),
                    message = result.data?.message ?: "",
                ),
            )
        }
    }
}
