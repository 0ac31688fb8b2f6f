package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.model.TableColumn

@Composable
fun TableHeader(
	columns: List<TableColumn>,
	initialColumn: String = "",
	padding: Dp = 3.dp,
	firstWidth: Dp = 20.dp,
	columnSpacing: Dp = 5.dp, // Add spacing between columns
	headerSpacing: Dp = 10.dp,
	onSort: ((Int, String) -> Unit)? = null
) {
	// Keyed on initialColumn so a new initial column resets the highlight. Matching is by header
	// text, so columns with equal text highlight together.
	val selectedSortColumn = remember(initialColumn) { mutableStateOf(value = initialColumn) }

	@Composable
	fun HeaderContent() {
		Row(
			modifier = Modifier
				.fillMaxWidth()
				.padding(padding),
			horizontalArrangement = Arrangement.Start,
			verticalAlignment = Alignment.Top
		) {
			// Left column content - fixed width
			Column(
				modifier = Modifier.width(firstWidth)
			) {
				// Empty
			}

			// Add columns with spacing between them
			columns.forEachIndexed { index, col ->
				Row(
					modifier = Modifier
						.padding(col.padding)
						.width(col.width),
					verticalAlignment = Alignment.CenterVertically
				) {

					// Remembered without a key, so the mode comes from col.mode only once; later
					// changes to col.mode are ignored.
					val sortMode = remember { mutableStateOf(col.mode) }

					// Sortable columns leave 30.dp for the sort button
					TableCell(
						text = col.text,
						fontSize = col.fontSize,
						width = if (col.allowSort) { col.width - 30.dp } else { col.width },
						alignment = col.alignment,
						textAlignment = col.textAlignment
					)

					if (col.allowSort) {
						Column(
							modifier = Modifier.height(20.dp)
						) {

							// The selected column shows the hover arrow even when not hovered,
							// marking the active sort.
							val sortIconDefault = if(sortMode.value == "Up") { if(col.text == selectedSortColumn.value) { "icons/arrow-bar-up-hover.svg" } else { "icons/arrow-bar-up.svg" } } else { if(col.text == selectedSortColumn.value) { "icons/arrow-bar-down-hover.svg" } else { "icons/arrow-bar-down.svg" } }
							val sortIconHover = if(sortMode.value == "Up") { "icons/arrow-bar-up-hover.svg" } else { "icons/arrow-bar-down-hover.svg" }

							// The 30.dp buttonSize must match the 30.dp taken from the cell width.
							IconButtonUI(
								{
									// Only "Up" flips to "Down" and reports 0; any other value,
									// including an initial non-"Up" mode, becomes "Up" and reports
									// 1.
									if(sortMode.value == "Up"){
										sortMode.value = "Down"
										onSort?.invoke(0, col.text)
									} else{
										sortMode.value = "Up"
										onSort?.invoke(1, col.text)
									}
									selectedSortColumn.value = col.text
								},
								sortIconDefault,
								hoverIcon = sortIconHover,
								iconSize = 16.dp,
								buttonSize = 30.dp,
								backgroundColor = Color(0xFFF6F6F6)
							)

						}
					}
					
				}

				// Add spacing after each column except the last one
				if (index < columns.size - 1) {
					Spacer(modifier = Modifier.width(columnSpacing))
				}
			}
		}
	}

	HeaderContent()

}
