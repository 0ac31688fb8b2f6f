package com.ralrovio.checkin.client.wrapper

import io.ktor.client.request.HttpRequestBuilder

/**
 * Default request block for multipart form submissions; leaves the builder unchanged.
 */
internal object NoOpSubmitFormWithBinaryDataBlock : SubmitFormWithBinaryDataBlock {
    /**
     * Being a stateless object, one instance can serve every form submission that passes no block.
     */
    override fun invoke(builder: HttpRequestBuilder) {}

}
