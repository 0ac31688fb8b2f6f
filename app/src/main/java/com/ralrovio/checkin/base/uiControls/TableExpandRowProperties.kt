/*
 * Pairs a selected row index with a composable content lambda.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.runtime.Composable

data class TableExpandRowProperties(
    val selectedRowIndex:Int,
    val content:@Composable ()->Unit
)
