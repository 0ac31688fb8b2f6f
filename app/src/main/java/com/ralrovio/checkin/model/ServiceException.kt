/*
 * A sealed error type that splits failures into HTTP responses and network faults.
 */
package com.ralrovio.checkin.model

sealed class ServiceException(message: String?, cause: Throwable?) :
    Throwable(message, cause) {
    /**
     * Only statusCode is required; body, message and cause default to null.
     */
    class Http(
        val statusCode: Int,
        val body: String? = null,
        message: String? = null,
        cause: Throwable? = null
    ) : ServiceException(message, cause)

    /**
     * Has no status code, so statusCode() returns null for it.
     */
    class Network(message: String? = null, cause: Throwable? = null) : ServiceException(message, cause)
}
