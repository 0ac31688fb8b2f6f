/*
 * Three status modes; DEFAULT is declared first, so its ordinal is 0.
 */
package com.ralrovio.checkin.server.model.device

enum class DeviceStatusMode {
    DEFAULT,
    ARCHIVE,
    MANAGER,
}
