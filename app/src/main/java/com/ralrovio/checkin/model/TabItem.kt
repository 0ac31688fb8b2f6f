/*
 * Describes one tab by its TabId, image and title, with finished set to false unless it is given.
 */
package com.ralrovio.checkin.model

data class TabItem (
    val id: TabId,
    val image: String,
    val title: String,
    val finished: Boolean = false
)
