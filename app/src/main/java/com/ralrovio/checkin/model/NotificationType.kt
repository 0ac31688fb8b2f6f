/*
 * Lists notification kinds and looks one up by exact, case-sensitive name, yielding null when no
 * entry matches.
 */
package com.ralrovio.checkin.model

enum class NotificationType {
    SUCCESS, WARNING, ERROR, WAIT;

    companion object {
        fun valueOfOrNull(name: String): NotificationType? {
            return entries.find { it.name == name }
        }
    }
}
