// Stand-in for the outside library's API client (com.adcentral.client: the error its calls raise).
package com.adcentral.client

/** Raised by every API client call that fails: transport, answer decoding, or the server refusing it. */
open class AdCentralClientException(message: String? = null, cause: Throwable? = null) : Exception(message, cause) {
    /** The server answered with an HTTP error. */
    open class Server(message: String? = null, cause: Throwable? = null) : AdCentralClientException(message, cause) {
        /** The server answered with a JSON object carrying "errors". */
        class GraphQl(message: String? = null, cause: Throwable? = null) : Server(message, cause)
    }
}
