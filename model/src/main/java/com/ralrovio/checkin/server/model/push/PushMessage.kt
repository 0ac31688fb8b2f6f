/*
 * Common sealed root implemented by the serializable global and user push message hierarchies.
 */
package com.ralrovio.checkin.server.model.push

sealed interface PushMessage
