/*
 * Relationship kinds, each with a stored value and a display name; lookup matches stored values
 * ignoring case.
 */
package com.ralrovio.checkin.server.model.customer

enum class ContactRelationship(val dbValue: String, val displayName: String) {
    FAMILY_MEMBER("FAMILY_MEMBER", "Family"),
    SPOUSE("SPOUSE", "Spouse"),
    FRIEND("FRIEND", "Friend"),
    OTHER("OTHER", "Other"),
    NONE("NONE", "None");

    companion object {
        /**
         * Returns null when nothing matches, e.g. "spouse" gives SPOUSE, while "cousin" gives
         * null.
         */
        fun get(value: String): ContactRelationship? {
            return entries.firstOrNull { it.dbValue.lowercase() == value.lowercase() }
        }

        fun getValue(it: ContactRelationship): String = it.dbValue
    }
}
