/*
 * Captures a store id and item so that calling the instance as call() forwards both to
 * createReviewStore.
 */
package com.ralrovio.checkin.repository.replycentral

class CreateReviewStoreCall(
    private val repository: ReplyCentralRepository,
    private val storeId: Int, private val item: String) {

    suspend operator fun invoke() {
        repository.pgReviewClient.createReviewStore(storeId, item)
    }
}
