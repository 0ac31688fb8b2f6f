/*
 * Checks which of the given emails already belong to customers of the store, querying the
 * repository concurrently within batches and returning the matches lowercased.
 */
package com.ralrovio.checkin.checkIn.device

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal class ExistingCustomerEmailsLookup(
    private val emails: List<String>,
    private val component: CheckInDeviceSelectionComponentImpl,
) {
    suspend operator fun invoke(): Set<String> = coroutineScope {
        val existingEmails = mutableSetOf<String>()

        // Emails are checked case-insensitively, in concurrent batches of 25.
        emails
            .distinctBy { it.lowercase() }
            .chunked(25)
            .forEach { chunk ->
                val results = chunk.map { email ->
                    async {
                        // awaitAll finishes each chunk before the next starts; inside
                        // coroutineScope a failing lookup cancels the others and is rethrown.
                        email to component.customerRepository.existsCustomerEmail(
                            component.data.store.id,
                            email,
                        )
                    }
                }.awaitAll()
                existingEmails += results
                    .filter { it.second != null }
                    .map { it.first.lowercase() }
            }

        // An empty input list yields an empty set.
        existingEmails
    }
}
