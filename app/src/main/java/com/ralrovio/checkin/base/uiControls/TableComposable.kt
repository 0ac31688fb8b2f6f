/*
 * Compose building blocks for tables. They cover fixed-width and row-weighted cells, sortable
 * headers, a hover-tracking row wrapper, a centered status line, and two wrappers that pass every
 * argument straight to the scroll-bar table composables. Cells map TableAlign to a column's
 * horizontal alignment and stack an optional 10.sp hint under the main text. Each header keeps the
 * selected column's text in one state object that all of its sort buttons read, so only one column
 * shows the highlighted arrow. Each sortable column also remembers its own "Up"/"Down" mode. A
 * click flips that mode, calls onSort with 0 or 1 and the column text, and then moves the
 * selection.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.TableAlign
import kotlin.NoWhenBranchMatchedException
import androidx.compose.foundation.layout.RowScope
import com.ralrovio.checkin.base.util.SelectableText
import androidx.compose.runtime.MutableState
import com.ralrovio.checkin.base.compose.TableWithScrollBarComposable
import com.ralrovio.checkin.model.TableButtonAdd
import com.ralrovio.checkin.model.TableColumn
import com.ralrovio.checkin.base.compose.TableRWithScrollBarComposable
import com.ralrovio.checkin.model.TableRColumn
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.with
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.Font
import com.ralrovio.checkin.base.compose.onPointerEvent
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.foundation.layout.Spacer

// Lays out one table cell as a column holding its text and an
// optional hint line.
@Composable
fun TableCell(
        text: String,
        fontSize: TextUnit = 18.sp,
        width: Dp,
        align: TableAlign? = TableAlign.LEFT,
        textAlign: TextAlign = TextAlign.Start,
        color: Color = Color(0xFF434343) ,
        fontFamily: FontFamily? = Roboto.regular,
        fontWeight: FontWeight? = FontWeight.W100,
        letterSpacing : TextUnit = 0.1.sp,
        modifier: Modifier = Modifier,
        hint: String ?= null,
        maxLines : Int = 2,
        backgroundColor : Color = Color.Transparent
) {
    // The caller's modifier comes first in the chain, so anything it adds wraps the background and
    // the fixed width set here.
    Column(
            modifier = modifier
                    .background(color = backgroundColor)
                    .width(width = width)
            ,
             verticalArrangement = Arrangement.Center,
             horizontalAlignment = when(align){
                 // The align parameter is nullable, so an explicit null reaches the else branch
                 // and throws NoWhenBranchMatchedException during composition.
                 TableAlign.LEFT -> Alignment.Start
                 TableAlign.CENTER ->Alignment.CenterHorizontally
                 TableAlign.RIGHT -> Alignment.End
                 else-> throw  NoWhenBranchMatchedException()
             }
    ) {
        // With softWrap off, text breaks only at newline characters and never at the cell edge, so
        // a long label stays on one line and ends in an ellipsis; maxLines caps how many
        // newline-separated lines show.
        Text(
                text = text,
                color = color,
                fontSize = fontSize,
                fontFamily = fontFamily,
                fontWeight = fontWeight,
                letterSpacing = letterSpacing,
                textAlign = textAlign,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = maxLines
        )

        // The hint line is drawn whenever hint is non-null, so an empty string still takes a 10.sp
        // line of height below the text.
        if (hint != null)
            Text(
                    text = hint,
                    color = color,
                    fontSize = 10.sp,
                    fontFamily = fontFamily,
                    fontWeight = fontWeight,
                    letterSpacing =  letterSpacing,
                    lineHeight = 11.72.sp,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1
            )

    }

}

/**
 * Renders one sample cell at 100.dp with every other styling default, so the defaults can be
 * checked in isolation.
 */
@Composable
fun PreviewTable(){
    // Only width is named, because text is the first positional parameter and width has no
    // default.
    TableCell( "Ion Marin", width = 100.dp )

}

/**
 * A lighter weighted cell that takes its text through SelectableText, with fixed color, weight,
 * family and line height, and aligns the content to the top instead of centering it.
 */
@Composable
fun RowScope.TableRCell(
    text: String,
    fontSize: TextUnit = 14.sp,
    width: Float,
    align: TableAlign = TableAlign.LEFT
) {
    // Unlike TableCell, align is non-null here, so the when lists every TableAlign case and needs
    // no throwing else branch.
    val horizantalAlignment = when (align) {
        TableAlign.LEFT -> Alignment.Start
        TableAlign.CENTER -> Alignment.CenterHorizontally
        TableAlign.RIGHT -> Alignment.End
    }
    // Here width is a weight, not a size. With sibling weights 1f and 3f, this cell gets a quarter
    // of the space the Row has left after its unweighted children.
    Column(
        modifier = Modifier.weight(width),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = horizantalAlignment
    )
    {
        SelectableText(
            text = text,
            color = Color(0xFF434343),
            fontSize = fontSize,
            fontWeight = FontWeight(100),
            fontFamily = Roboto.regular,
            lineHeight = 20.sp,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

// Table cell that stacks a text and an optional hint in a column, weighted within the row.
@Composable
fun RowScope.TableRCell(
    text: String,
    fontSize: TextUnit = 18.sp,
    width: Float,
    align: TableAlign = TableAlign.LEFT,
    textAlign: TextAlign = TextAlign.Start,
    color: Color = Color(0xFF434343),
    fontWeight: FontWeight = FontWeight.W100,
    lineHeight: TextUnit = 20.sp,
    letterSpacing: TextUnit = 0.1.sp,
    modifier: Modifier = Modifier,
    hint: String? = null
) {
    // This uses the same TableAlign-to-Alignment mapping as the other overload. A call that passes
    // textAlign, color or hint can only resolve to this overload.
    val textAlignByTableAlign = when(align) {
        TableAlign.LEFT -> Alignment.Start
        TableAlign.CENTER -> Alignment.CenterHorizontally
        TableAlign.RIGHT -> Alignment.End
    }
    // The caller's modifier is applied before weight, so padding or background it adds sits inside
    // the weighted share.
    Column(
        modifier = modifier.weight(width),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = textAlignByTableAlign
    ) {
        // softWrap keeps its default here, so long text wraps at the cell edge for up to two lines
        // before the ellipsis, unlike TableCell.
        Text(text = text,
            color = color,
            fontSize = fontSize,
            fontWeight = fontWeight,
            fontFamily = Roboto.regular,
            letterSpacing = letterSpacing,
            textAlign = textAlign,
            lineHeight = lineHeight,
            overflow = TextOverflow.Ellipsis, maxLines = 2)

        // The hint is drawn in the same color and weight as the main text, at a fixed 10.sp size
        // and a single line.
        if (hint != null) {
            Text(text = hint, color = color,
                fontSize = 10.sp,
                fontWeight = fontWeight,
                fontFamily = Roboto.regular,
                letterSpacing = letterSpacing,
                lineHeight = 11.72.sp,
                overflow = TextOverflow.Ellipsis, maxLines = 1)
        }
    }
}

// Lays out a table with its options and passes them on to the scrollable table composable.
@Composable
fun <T> TableComposable(
    columns: List<TableColumn>,
    data: List<T>,
    fetchingData: Boolean = false,
    ignoreFirstRow: Boolean = false,
    disableCheckbox: Boolean = false,
    disableExportCSV: Boolean = false,
    disablePrint: Boolean = false,
    showCheckbox: Boolean = false,
    showDownload: Boolean = true,
    showEditGrade: Boolean = false,
    onEditGrade: (() -> Unit)? = {},
    buttonAdd: TableButtonAdd? = null,
    onRowClick: (
        row: Int,
        item: T
    ) -> Unit,
    onPrint: ((listOfSelectionItems: List<T>) -> Unit)? = null,
    onDownload: ((listOfSelectionItems: List<T>) -> Unit)? = null,
    onExportCSV: ((listOfSelectionItems: List<T>) -> Unit)? = null,
    onArchive: ((listOfSelectionItems: List<T>) -> Unit)? = null,
    onUnarchive: ((listOfSelectionItems: List<T>) -> Unit)? = null,
    onMoreOptions: (@Composable (
        showMenu: MutableState<Boolean>
    ) -> Unit)? = null,
    onRefresh: (() -> Unit)? = null,
    onFetchMoreItems: () -> Unit,
    headerHeight: Dp = 70.dp,
    rowHeight: Dp = 30.dp,
    cellPadding: Dp = 20.dp,
    backgroundColor: Color = Color.White,
    searchBar: SearchBarProperties? = null,
    previewRow: (@Composable () -> Unit)? = null,
    expandRow: TableExpandRowProperties? = null,
    rowHover: Boolean = true,
    hideTableRows: Boolean = false,
    filterSection: (@Composable () -> Unit)? = null,
    onSort: ((row: Int, sort: String) -> Unit)? = null,
    onGetRow: @Composable (
        row: Int,
        item: T
    ) -> Unit,
) {

    // Every argument is passed by name, so the mapping stays correct even if the callee reorders
    // its parameters. Nothing is filtered or transformed on the way.
    TableWithScrollBarComposable(
        columns = columns,
        data = data,
        fetchingData = fetchingData,
        ignoreFirstRow = ignoreFirstRow,
        disableCheckbox = disableCheckbox,
        disableExportCSV = disableExportCSV,
        disablePrint = disablePrint,
        showCheckbox = showCheckbox,
        showDownload = showDownload,
        showEditGrade = showEditGrade,
        onEditGrade = onEditGrade,
        onRowClick = onRowClick,
        onPrint = onPrint,
        buttonAdd = buttonAdd,
        onDownload = onDownload,
        onExportCSV = onExportCSV,
        onArchive = onArchive,
        onUnarchive = onUnarchive,
        onMoreOptions = onMoreOptions,
        onRefresh = onRefresh,
        onFetchMoreItems = onFetchMoreItems,
        headerHeight = headerHeight,
        rowHeight = rowHeight,
        cellPadding = cellPadding,
        backgroundColor = backgroundColor,
        searchBar = searchBar,
        previewRow = previewRow,
        expandRow = expandRow,
        rowHover = rowHover,
        hideTableRows = hideTableRows,
        onGetRow = onGetRow,
        filterSection = filterSection,
        onSort = onSort
    )
}

// Table composable that forwards its arguments to the scrollable table composable,
// applying the defaults for omitted options.
@Composable
fun <T> TableRComposable(
    columns: List<TableRColumn>,
    data: List<T>,
    ignoreFirstRow: Boolean = false,
    showCheckbox: Boolean = false,
    showDownload: Boolean = true,

    showEditGrade: Boolean = false,
    onEditGrade: (() -> Unit)? = {},

    buttonAdd: TableButtonAdd? = null,
    onRowClick: (id: Int, item: T) -> Unit,
    onPrint: ((List<T>) -> Unit)? = null,
    onDownload: ((List<T>) -> Unit)? = null,
    onExportCSV: ((List<T>) -> Unit)? = null,
    onRefresh: (() -> Unit)? = null,
    onFetchMoreItems: (() -> Unit),
    columnWidth: Dp = 90.dp,
    headerHeight: Dp = 30.dp,
    rowPadding: Dp = 20.dp,
    searchBar: SearchBarProperties? = null,
    expandRow : TableExpandRowProperties? = null,
    rowHover: Boolean = true,
    onSort: ((index: Int, direction: String) -> Unit)? = null,
    onGetRow: @Composable (index: Int, item: T) -> Unit
) {
    // These arguments are positional, so their order must match TableRWithScrollBarComposable's
    // parameters exactly. Reordering them there could silently swap same-typed values such as
    // showCheckbox and showDownload, or columnWidth, headerHeight and rowPadding, with no compile
    // error.
    TableRWithScrollBarComposable(
        columns,
        data,
        ignoreFirstRow,
        showCheckbox,
        showDownload,
        showEditGrade,
        onEditGrade,
        buttonAdd,
        onRowClick,
        onPrint,
        onDownload,
        onExportCSV,
        onRefresh,
        onFetchMoreItems,
        columnWidth,
        headerHeight,
        rowPadding,
        searchBar,
        expandRow,
        rowHover,
        onSort,
        onGetRow
    )
}

/**
 * Wraps TableRHeaderContent in a full-width, rounded, light-grey surface and owns the
 * selected-sort state that all of its columns share.
 */
@Composable
fun TableRHeader(
    columns: List<TableRColumn>,
    initialColumn: String = "",
    height: Dp = 70.dp,
    spacing: Dp = 20.dp,
    endPadding: Dp = 0.dp,
    lastSpacing: Dp = 0.dp,
    onSort: ((columnIndex: Int, orderBy: String) -> Unit)? = null
) {
    // This remember has no key, so a later change to initialColumn does not reset the selection.
    // TableHeader keys its state on initialColumn instead.
    val selectedSort = remember { mutableStateOf(initialColumn) }

    // The endPadding is applied outside the surface, which shortens the grey bar from the right.
    Row(
        modifier = Modifier.padding(end = endPadding),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            color = Color(0xFFF6F6F6)
        ) {
            // The same selectedSort object is passed to every column, so one button's click moves
            // the highlight away from the column selected before.
            TableRHeaderContent(
                spacing = spacing,
                height = height,
                columns = columns,
                lastSpacing = lastSpacing,
                selectedSort = selectedSort,
                onSort = onSort
            )
        }
    }
}

/**
 * Fills all the space the parent allows with backgroundColor and centers one ellipsized line of
 * text both ways.
 */
@Composable
fun StatusRowComposable(
    text: String,
    color: Color,
    backgroundColor: Color,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(backgroundColor)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth()
                .fillMaxHeight(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            SelectableText(
                text,
                color = color,
                fontSize = 17.sp,
                fontFamily = Roboto.regular,
                fontWeight = FontWeight(100),
                letterSpacing = 0.1.sp,
                lineHeight = 20.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}

/**
 * The opt-in allows the experimental Compose UI APIs marked by ExperimentalComposeUiApi.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun TableRowComposable(
    onRowClick: () -> Unit,
    content: @Composable (isFocused: Boolean) -> Unit,
) {
    // Each row has its own focused state, which starts false and is owned by this composable, so
    // hovering one row does not affect the others.
    var focused by remember { mutableStateOf(false) }

    Box(
        modifier = Modifier
            .clickable {
                // The click applies to the whole Box, so clicks anywhere in the content invoke
                // onRowClick.
                onRowClick.invoke()
            }
            // Track hover so the row content can highlight itself
            .onPointerEvent(PointerEventType.Enter) {
                // Pointer enter and exit flip the flag, and that change recomposes the content
                // with the new value.
                focused = true
            }
            .onPointerEvent(PointerEventType.Exit) {
                focused = false
            }
    ) {
        // The content gets the hover flag as a parameter rather than reading any state of its own,
        // so callers decide how a hovered row looks.
        content(focused)
    }
}

/**
 * Fixed-width header. Each column takes exactly col.width plus its padding, after an empty leading
 * slot of firstWidth, with columnSpacing between neighbours.
 */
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
	// Keyed on initialColumn, so passing a different initial column discards the old selection and
	// starts from the new value.
	val selectedSortColumn = remember(initialColumn) { mutableStateOf(value = initialColumn) }

	@Composable
	fun HeaderContent() {
		// The outer padding applies on all sides, so each column's width is measured inside that
		// inset.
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

					// A remember inside the loop is tied to its call position, not to the column.
					// If columns are reordered or removed, a saved sort mode stays with the slot
					// and may show on a different column, and later changes to col.mode are
					// ignored.
					val sortMode = remember { mutableStateOf(col.mode) }

					// Sortable columns leave 30.dp for the sort button
					TableCell(
						text = col.text,
						fontSize = col.fontSize,
						width = if (col.allowSort) { col.width - 30.dp } else { col.width },
						align = col.alignment,
						textAlign = col.textAlignment
					)

					// Non-sortable columns get no button and keep their full width for text.
					if (col.allowSort) {
						Column(
							modifier = Modifier.height(20.dp)
						) {

							// The selected column shows the hover arrow even at rest. For example,
							// mode "Up" on the selected column gives arrow-bar-up-hover.svg, and
							// on any other column arrow-bar-up.svg. Any mode other than "Up"
							// counts as down.
							val sortIconDefault = if(sortMode.value == "Up") { if(col.text == selectedSortColumn.value) { "icons/arrow-bar-up-hover.svg" } else { "icons/arrow-bar-up.svg" } } else { if(col.text == selectedSortColumn.value) { "icons/arrow-bar-down-hover.svg" } else { "icons/arrow-bar-down.svg" } }
							// The hover icon depends only on the mode, so pointing at any sortable
							// column previews the highlighted arrow for its current direction.
							val sortIconHover = if(sortMode.value == "Up") { "icons/arrow-bar-up-hover.svg" } else { "icons/arrow-bar-down-hover.svg" }

							// The lambda passed first runs on click. The 30.dp buttonSize matches
							// the width taken off the text cell above.
							IconButtonUI(
								{
									// The first value sent to onSort is a direction code, not a
									// column position. Moving from "Up" to "Down" reports 0, and
									// anything else moves to "Up" and reports 1.
									if(sortMode.value == "Up"){
										sortMode.value = "Down"
										onSort?.invoke(0, col.text)
									} else{
										sortMode.value = "Up"
										onSort?.invoke(1, col.text)
									}
									// The selection changes after onSort runs. The update
									// recomposes every sort button, so the column selected before
									// switches back to its plain arrow.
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
					// Gaps go only between columns, so n columns get n-1 spacers. For example,
					// four columns with the default 5.dp add 15.dp in total.
					Spacer(modifier = Modifier.width(columnSpacing))
				}
			}
		}
	}

	// The nested helper is only called here, once, so its layout is exactly the header's output.
	HeaderContent()

}

// Header cells of a TableRHeader: each column takes its weight of the row; sortable columns get a
// sort button that flips between "Up" and "Down" and reports (0 for down, 1 for up, column text).
@Composable
fun TableRHeaderContent(
	spacing: Dp,
	height: Dp,
	columns: List<TableRColumn>,
	lastSpacing: Dp,
	selectedSort: MutableState<String>,
	onSort: ((columnIndex: Int, orderBy: String) -> Unit)?
) {
	// Columns share the width left after the start and end padding and the spacedBy gaps. For
	// example, three columns with 20.dp spacing and no lastSpacing lose 20 + 2×20 = 60.dp before
	// their weights split the rest.
	Row(
		modifier = Modifier.fillMaxWidth().height(height).padding(start = spacing, end = lastSpacing),
		horizontalArrangement = Arrangement.spacedBy(spacing),
		verticalAlignment = Alignment.CenterVertically
	) {
		// As in TableHeader, the remembered sort mode inside this loop is tied to a position, so
		// reordering columns moves the saved mode to a different column.
		columns.forEach { col ->
			Row(modifier = Modifier.weight(col.width).padding(col.padding), verticalAlignment = Alignment.CenterVertically) {
				val sortMode = remember { mutableStateOf(col.mode) }
				// The textAlign argument selects the second TableRCell overload. In the inner Row
				// the unweighted sort button is measured first, and weight 1f gives the text
				// whatever is left.
				TableRCell(text = col.text, fontSize = col.fontSize, width = 1f, align = col.alignment, textAlign = col.textAlignment)
				if (col.allowSort) {
					// The values up and selected are worked out at composition. Each click changes
					// state, which recomposes the button, so the click handler and icons always
					// match the current mode.
					val up = sortMode.value == "Up"
					val selected = col.text == selectedSort.value
					// No backgroundColor is passed here, so the button uses IconButtonUI's own
					// default rather than the grey used in TableHeader.
					IconButtonUI(
						{
							sortMode.value = if (up) "Down" else "Up"
							// The code is based on the mode before the flip, so leaving "Up"
							// reports 0 and leaving any other mode reports 1.
							onSort?.invoke(if (up) 0 else 1, col.text)
							selectedSort.value = col.text
						},
						if (up) { if (selected) "icons/arrow-bar-up-hover.svg" else "icons/arrow-bar-up.svg" }
						else { if (selected) "icons/arrow-bar-down-hover.svg" else "icons/arrow-bar-down.svg" },
						hoverIcon = if (up) "icons/arrow-bar-up-hover.svg" else "icons/arrow-bar-down-hover.svg",
						iconSize = 16.dp,
						buttonSize = 30.dp
					)
				}
			}
		}
	}
}
