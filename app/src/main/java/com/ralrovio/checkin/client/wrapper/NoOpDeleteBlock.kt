package com.ralrovio.checkin.client.wrapper

import io.ktor.client.request.HttpRequestBuilder

/**
 * Default request block for delete requests; leaves the builder unchanged.
 */
internal object NoOpDeleteBlock : DeleteBlock {
    /**
     * Being a stateless object, one instance can serve every delete call that passes no block.
     */
    override fun invoke(builder: HttpRequestBuilder) {}

}
