/*
 * Holds a parent row's id, item and columns, with child rows of type Y that default to an empty
 * list.
 */
package com.ralrovio.checkin.model

data class TableGroupParentRow<T, Y>(
    val id: String,
    val item: T,
    val columns: List<TableGroupRowParentColumn>,
    val children: List<TableGroupChildRow<Y>> = emptyList()
)
