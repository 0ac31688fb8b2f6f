package com.ralrovio.checkin.client.wrapper

import io.ktor.client.request.HttpRequestBuilder

/**
 * Default request block for get requests; leaves the builder unchanged.
 */
internal object NoOpGetBlock : GetBlock {
    /**
     * Being a stateless object, one instance can serve every get call that passes no block.
     */
    override fun invoke(builder: HttpRequestBuilder) {}

}
