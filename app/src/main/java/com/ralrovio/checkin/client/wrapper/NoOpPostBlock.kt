package com.ralrovio.checkin.client.wrapper

import io.ktor.client.request.HttpRequestBuilder

/**
 * Default request block for post requests; leaves the builder unchanged.
 */
internal object NoOpPostBlock : PostBlock {
    /**
     * Being a stateless object, one instance can serve every post call that passes no block.
     */
    override fun invoke(builder: HttpRequestBuilder) {}

}
