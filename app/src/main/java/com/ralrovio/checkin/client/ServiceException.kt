package com.ralrovio.checkin.client

/**
 * Typed HTTP exception hierarchy for API errors.
 *
 * HTTP errors from the server map to [Http], providing typed access to
 * status code, raw result body, and optional exception data. Network-level failures (no internet,
 * DNS failure, etc.) map to [Network] with no server status code.
 */
sealed class ServiceException(
    message: String?,
    cause: Throwable?,
) : RuntimeException(message, cause) {

    /**
     * HTTP error returned by the server.
     */
    class Http(
        /** HTTP status code returned by the server. */
        val statusCode: Int,
        /** Raw response body, if any. */
        val body: String?,
        message: String? = null,
        cause: Throwable? = null,
    ) : ServiceException(message, cause)

    /**
     * Network-level failure with no server response (no internet, DNS failure, etc.).
     */
    class Network(
        message: String? = null,
        cause: Throwable? = null,
    ) : ServiceException(message, cause)
}

/**
 * Extracts the [ServiceException.Http.statusCode], or returns null if the
 * exception is not an [ServiceException.Http].
 */
fun ServiceException.exceptionStatusCode(): Int? = when (this) {
    is ServiceException.Http -> statusCode
    else -> null
}
