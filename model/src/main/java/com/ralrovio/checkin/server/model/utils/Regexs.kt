/*
 * Holds shared, precompiled regular expressions for checking user-entered contact, location and
 * numeric fields.
 */
package com.ralrovio.checkin.server.model.utils

object Regexs {

    val EMAIL = Regex("^[\\w!#\$%&'*+/=?`{|}~^-]+(?:\\.[\\w!#\$%&'*+/=?`{|}~^-]+)*@(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,25}\$")
    val NAME = Regex("^[-@.\\/#&()=+!\$%^*_`~,<>?;':{}\\w\\s]+\$")
    /**
     * Same character set as NAME, but at least five characters.
     */
    val ADDRESS = Regex("^[-@.\\/#&()=+!\$%^*_`~,<>?;':{}\\w\\s]{5,}\$")
    val ZIP_CODE = Regex("[0-9]{4,}")
    val CITY = Regex(".{2,}")
    val STATE = Regex(".{2,}")
    val STORE_NAME = Regex("^[-@.\\/#&()=+!\$%^*_`~,<>?;':{}\\w\\s]{2,}")
    /**
     * Accepts "-3", ".5" and "2.75" but rejects "1.", because a digit must follow the point.
     */
    val DECIMAL = Regex("^-?\\d*\\.?\\d+\$")
    /**
     * Matches only where no character follows, so with matches() only the empty string passes.
     */
    val NOT_EMPTY = Regex("^(?![\\s\\S])")
}
