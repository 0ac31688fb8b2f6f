package com.ralrovio.checkin.client.wrapper

import io.ktor.client.request.HttpRequestBuilder

/**
 * Default request block for put requests; leaves the builder unchanged.
 */
internal object NoOpPutBlock : PutBlock {
    /**
     * Being a stateless object, one instance can serve every put call that passes no block.
     */
    override fun invoke(builder: HttpRequestBuilder) {}

}
