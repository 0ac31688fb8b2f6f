/*
 * Exception whose message names the path that could not be decoded.
 */
package com.ralrovio.checkin.base.compose

class FailedToDecodeException(path: String) : Exception("Failed to decode: $path")
