/*
 * Binds an id and a generic item to a child row's columns and a more-options flag that is off by
 * default.
 */
package com.ralrovio.checkin.model

data class TableGroupChildRow<T>(
    val id: String,
    val item: T,
    val columns: List<TableGroupRowChildColumn>,
    val showMoreOptions: Boolean = false
)
