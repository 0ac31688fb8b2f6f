/*
 * Exception whose message names the resource path that was not found.
 */
package com.ralrovio.checkin.base.compose

class MissingResourceException(path: String) : Exception("Missing resource: $path")
