package com.ralrovio.checkin.checkIn.device

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.compose.ListWithScrollBarComposable
import com.ralrovio.checkin.base.compose.imageResource
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.IconButtonUI
import com.ralrovio.checkin.base.uiControls.LinkButtonComposable
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.uiControls.VerticalDividerUI
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.inventory.table.HorizontalDivider
import com.ralrovio.checkin.server.model.customer.CustomerItemCsv

// The customer CSV import dialog: shows either the drop area for a CSV file
// or the list of parsed customers with their totals and actions.
@Composable
fun CheckInDeviceSelectionComponent.Model.ImportCustomerCsvModal() {
    // Reading the state through subscribeAsState makes every branch below recompose whenever the
    // component state changes.
    val state by this.state.subscribeAsState()

    // The close row and the content column share the whole Box. The row's End arrangement pins the
    // close icon to the top-right corner above the centered content.
    Box {
        Row(
            modifier = Modifier.fillMaxWidth().padding(10.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.End,
        ) {
            // The close icon only calls showImportModal(false). Unlike the Cancel button, it does
            // not pass through onCancelImport.
            IconButtonUI(
                onClickListener = { showImportModal(false) },
                iconPath = "icons/close_black.svg",
                isEnabled = true,
            )
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(40.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // An empty item list means nothing has been parsed yet, so the drop area is shown; any
            // parsed items switch the dialog to the review list instead. A file that parses to
            // zero items therefore leaves the drop area on screen.
            if (state.importCustomerItems.isEmpty()) {
                // The drop area has a fixed 524-wide frame; the outline image below is stretched
                // to fill it.
                Row(
                    modifier = Modifier
                        .height(177.02.dp)
                        .width(524.dp)
                        .background(Color(0xFFFFFCFC)),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Center
                ) {
                    Box {
                        Image(
                            bitmap = imageResource("images/outline-container.png"),
                            contentDescription = "container",
                            modifier = Modifier.fillMaxSize()
                        )

                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(10.dp),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // While the CSV is being read, the spinner replaces the drop prompt
                            // and the manual-select link, so a second file cannot be picked from
                            // here.
                            if (state.loadingCsvData) {
                                CircularProgressIndicator()
                            } else {
                                Image(
                                    painter = svgResource("icons/drop-icon.svg"),
                                    contentDescription = "drop icon",
                                )
                                Text(
                                    text = "Drag CSV file here to import your customers.",
                                    color = Color.Black,
                                    fontSize = 19.sp,
                                    fontFamily = Roboto.regular,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                )

                                // The manual path only raises the open-dialog flag through
                                // onOpenImportDialog(true); file choosing happens outside this
                                // composable.
                                LinkButtonComposable(
                                    text = "Select CSV manually",
                                    textStyle = TextStyle(
                                        color = Color(0xFF434343),
                                        fontSize = 19.sp,
                                        fontWeight = FontWeight(600),
                                        fontFamily = Roboto.regular
                                    ),
                                    onClickListener = {
                                        onOpenImportDialog(true)
                                    },
                                )
                            }
                        }

                        // Children of a Box draw in order, so this half-transparent white surface
                        // is drawn over the image and prompt. It dims the drop area whenever a
                        // file has been chosen, whether or not parsing is still running.
                        if (state.importFile != null) {
                            Column(
                                modifier = Modifier.fillMaxSize(),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                Surface(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .alpha(.5f),
                                    color = Color(255, 255, 255),
                                    contentColor = Color(255, 255, 255),
                                ) {
                                }
                            }
                        }
                    }

                }

                // The rejection card, message and divider appear only in the empty-list branch.
                // Once items are parsed, this flag no longer shows anything.
                if (state.invalidImportFile) {
                    Row(
                        modifier = Modifier
                            .padding(
                                top = 15.dp,
                            )
                            .width(445.dp)
                            .height(36.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center,
                    ) {
                        // The red border marks the chosen file as rejected. The card body comes
                        // from importFileCardContent with the current state snapshot.
                        Card(
                            shape = RoundedCornerShape(5.dp),
                            border = BorderStroke(2.dp, Color(0xFFE41D1D)),
                            elevation = 0.dp,
                            content = { importFileCardContent(state = state, model = this@ImportCustomerCsvModal) }
                        )
                    }

                    Row(
                        modifier = Modifier.padding(
                            top = 10.dp
                        ),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        Text(
                            text = "This document is not supported, please delete and upload another file.",
                            color = Color(0xFFE41D1D),
                            fontSize = 14.sp,
                            fontFamily = Roboto.regular,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }

                    Row(
                        modifier = Modifier.padding(
                            top = 15.dp
                        ),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        HorizontalDivider(Color(0xFF979797))
                    }
                }

                Row(
                    modifier = Modifier.padding(
                        top = 20.dp
                    ),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    Column(
                        horizontalAlignment = Alignment.Start,
                        verticalArrangement = Arrangement.Top,
                    ) {
                        // The dialog flag is raised before the template file name is set. Both
                        // happen within the same click.
                        ThemeButton(
                            onClickListener = {
                                onShowDownloadDialog(true)
                                setTemplateFileName("Customer CSV Template.csv")
                            },
                            isEnabled = !state.showDownloadDialog,
                            buttonHeight = 40.72.dp,
                            text = "Download CSV template",
                            leadingIcon = "icons/download_black.svg",
                            leadingIconDisableColor = "icons/download_white.svg",
                            isOutlined = true,
                            leadingIconSize = 21.dp,
                            leadingIconSpacing = 6.dp,
                        )
                    }
                }
            } else {
                // Shown only when at least one parsed item exists, valid or invalid.
                Text(
                    text = "Would you like to create these new customers?",
                    color = Color.Black,
                    fontSize = 21.sp,
                    fontFamily = Roboto.regular,
                    lineHeight = 22.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )

                Spacer(
                    modifier = Modifier.height(50.dp)
                )

                // The list area has a fixed 490 by 1070 size. Long imports scroll inside
                // ListWithScrollBarComposable instead of pushing the totals and buttons off
                // screen.
                Column(
                    modifier = Modifier
                        .height(490.dp)
                        .width(1070.dp),
                ) {
                    Surface(
                        shape = RoundedCornerShape(10.dp),
                        color = Color(0xFFF6F6F6),
                        contentColor = Color(0xFF4D4D4D),
                        elevation = 0.dp,
                    ) {
                    }

                    // Each row is drawn by customerItemRow, which gets the model and the row index
                    // as well as the item.
                    ListWithScrollBarComposable<CustomerItemCsv>(
                        dataSource = state.importCustomerItems,
                        {},
                        true,
                        rowTextEditor = { index, item ->
                            customerItemRow(
                                model = this@ImportCustomerCsvModal,
                                index = index,
                                item = item
                            )
                        }
                    )
                }

                Row(
                    modifier = Modifier.padding(
                        top = 15.dp,
                    ),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    HorizontalDivider(
                        Color(0xFFECE7E7)
                    )
                }

                // Both counts go over the same list, so validItems plus invalidItems always equals
                // the total shown below. For example, 5 rows with 3 valid give 3 and 2.
                val validItems = state.importCustomerItems.filter { it.itemValid }.size
                // Invalid rows stay in importCustomerItems and are listed above. They are only
                // counted here, not removed.
                val invalidItems = state.importCustomerItems.filter { !it.itemValid }.size

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 15.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    Column(
                        horizontalAlignment = Alignment.Start,
                        verticalArrangement = Arrangement.Top,
                    ) {
                        // The total counts every parsed row, valid or not.
                        Text(
                            text = "Total items: ${state.importCustomerItems.size}",
                            color = Color(0xFF434343),
                            fontSize = 15.sp,
                            fontWeight = FontWeight(500),
                            fontFamily = Roboto.regular,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }

                    Column(
                        horizontalAlignment = Alignment.Start,
                        verticalArrangement = Arrangement.Top,
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start,
                        ) {
                            // Display information for valid items (if any).
                            if (validItems > 0) {
                                Column(
                                    horizontalAlignment = Alignment.Start,
                                    verticalArrangement = Arrangement.Top,
                                ) {
                                    Image(
                                        painter = svgResource("icons/notification_success_green.svg"),
                                        contentDescription = "icon_success",
                                        modifier = Modifier.height(35.dp),
                                        contentScale = ContentScale.None,
                                    )
                                }

                                Column(
                                    horizontalAlignment = Alignment.Start,
                                    verticalArrangement = Arrangement.Top,
                                ) {
                                    // The plural is chosen only for counts above one: 1 gives "1
                                    // item will be imported!" and 3 gives "3 items will be
                                    // imported!". Zero never reaches this text because of the
                                    // guard above.
                                    Text(
                                        text = "$validItems ${if (validItems > 1) "items" else "item"} will be imported!",
                                        color = Color(0xFF434343),
                                        fontSize = 15.sp,
                                        fontWeight = FontWeight(400),
                                        fontFamily = Roboto.regular,
                                        lineHeight = 18.sp,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                }
                            }

                            // Display a divider (if both valid and invalid items are present).
                            if (validItems > 0 && invalidItems > 0) {
                                Column(
                                    horizontalAlignment = Alignment.Start,
                                    verticalArrangement = Arrangement.Top,
                                    modifier = Modifier.padding(
                                        horizontal = 15.dp
                                    )
                                ) {
                                    VerticalDividerUI(25.dp)
                                }
                            }

                            // Display information for invalid items (if any).
                            if (invalidItems > 0) {
                                Column(
                                    horizontalAlignment = Alignment.Start,
                                    verticalArrangement = Arrangement.Top,
                                ) {
                                    Image(
                                        painter = svgResource("icons/notification_error.svg"),
                                        contentDescription = "icon_error",
                                        modifier = Modifier.height(35.dp),
                                        contentScale = ContentScale.FillHeight,
                                    )
                                }

                                Column(
                                    horizontalAlignment = Alignment.Start,
                                    verticalArrangement = Arrangement.Top,
                                ) {
                                    // Same rule as the valid line: 1 gives "1 item will not be
                                    // imported" and 2 gives "2 items will not be imported".
                                    Text(
                                        text = "$invalidItems ${if (invalidItems > 1) "items" else "item"} will not be imported",
                                        color = Color.Red,
                                        fontSize = 15.sp,
                                        fontWeight = FontWeight(400),
                                        fontFamily = Roboto.regular,
                                        lineHeight = 18.sp,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // This Cancel/Submit row sits outside the if/else, so it shows both on the drop screen
            // and on the review list.
            Row(
                modifier = Modifier.padding(
                    top = 30.dp
                ),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Cancel button
                ThemeButton(
                    onClickListener = {
                        onCancelImport(this@ImportCustomerCsvModal, state)
                    },
                    text = "Cancel",
                    isEnabled = true,
                    buttonHeight = 44.dp,
                    isOutlined = true,
                )

                // Submit's enabled state comes only from state.allowSubmit, not from the valid and
                // invalid counts computed here.
                Spacer(modifier = Modifier.width(20.dp))

                // Submit button
                ThemeButton(
                    onClickListener = {
                        onImportData()
                    },
                    text = "Submit",
                    isEnabled = state.allowSubmit,
                    buttonHeight = 44.dp
                )
            }
        }
    }
}
