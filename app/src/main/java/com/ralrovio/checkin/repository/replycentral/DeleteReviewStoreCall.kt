/*
 * Same pattern as creation: calling the instance as call() passes the captured id and item to
 * deleteReviewStore.
 */
package com.ralrovio.checkin.repository.replycentral

class DeleteReviewStoreCall(
    private val repository: ReplyCentralRepository,
    private val storeId: Int, private val item: String) {

    suspend operator fun invoke() {
        repository.pgReviewClient.deleteReviewStore(storeId, item)
    }
}
