package com.ralrovio.checkin.client.service

// This file holds part 6 of 24 of the DiagnosticService class. This part contains only
// the default-argument handling for the batch lookup by store. The other parts declare the rest.
// Members used here, declared in other parts:
//   suspend fun findBatchesForStore(query: String, date: DateFilter, statuses: Set<String>, storeId: Int, limit: Int = 20, offset: Int = 0): FindBatchesForStoreResponse
class DiagnosticService {
}
