package com.ralrovio.checkin.dashboard.views

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.core.StoreHolidayHour
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.BorderButton
import com.ralrovio.checkin.base.uiControls.HorizontalDivider
import com.ralrovio.checkin.base.uiControls.IconButtonUI
import com.ralrovio.checkin.base.uiControls.SearchBarComposable
import com.ralrovio.checkin.base.uiControls.ToggleComposable
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.CustomColors
import dev.icerock.moko.resources.compose.stringResource

// Holidays screen content: the header with the edit and cross buttons and, in edit mode,
// the new-day button, the search bar, the add form and the list of holiday rows.
@Composable
private fun holidaysComposableContent(
    isEditMode: Boolean,
    isAdding: MutableState<Boolean>,
    storeHolidays: List<StoreHolidayHour>,
    setEditMode: (Boolean) -> Unit,
    id: MutableState<Int?>,
    editing: MutableState<Boolean>,
    onSearch: (String) -> Unit,
    onSave: (StoreHolidayHour) -> Unit,
    onDelete: (Int) -> Unit,
) {
    // The fixed 872 dp width sets the card size; the 755 dp title column and the side columns are
    // sized to fit inside it.
    Column(
        Modifier
            .width(872.dp)
            .defaultMinSize(minHeight = 111.dp),
    ) {
        // The row places the icon, title and action button with SpaceBetween, so the button stays
        // against the right edge.
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            Column(Modifier.padding(start = 27.dp, top = 16.dp)) {
                Image(
                    painter = svgResource("icons/holiday-icon.svg"),
                    contentDescription = "",
                    modifier = Modifier.height(32.dp),
                )
            }
            Column(
                Modifier
                    .width(755.dp)
                    .height(36.dp)
                    .padding(start = 15.dp, top = 12.dp),
                Arrangement.Center,
            ) {
                Text(
                    stringResource(MR.strings.settings_account_holidays),
                    color = Color(0xFF000000),
                    fontSize = 20.sp,
                    fontStyle = FontStyle.Normal,
                    fontWeight = FontWeight(400),
                    fontFamily = Roboto.regular,
                    letterSpacing = (-0.1).sp,
                    lineHeight = 16.sp,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Column(modifier = Modifier.padding(top = 14.dp, end = 23.dp)) {
                // Exactly one of the edit and cross buttons is shown, chosen by isEditMode; the
                // cross sets edit mode back to false.
                if (!isEditMode) {
                    IconButtonUI(
                        action = { setEditMode(true) },
                        iconPath = "icons/edit-icon.svg",
                        hoverIconPath = "icons/edit-icon-hover.svg",
                        sizeDp = 32.dp,
                    )
                }
                if (isEditMode) {
                    IconButtonUI(
                        action = { setEditMode(false) },
                        iconPath = "icons/cross-grey-rounded.svg",
                        hoverIconPath = "icons/cross-grey-rounded-hover.svg",
                        sizeDp = 24.dp,
                    )
                }
            }
        }

        // The 72 dp start padding lines the subtitle up under the title text rather than under the
        // icon.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 72.dp, top = 5.dp),
        ) {
            Text(
                stringResource(MR.strings.settings_account_holidays_sub),
                color = Color(0xFF767676),
                fontSize = 17.sp,
                fontStyle = FontStyle.Normal,
                fontWeight = FontWeight(400),
                fontFamily = Roboto.regular,
                letterSpacing = (-0.1).sp,
                lineHeight = 16.sp,
                overflow = TextOverflow.Ellipsis,
            )
        }

        // Outside edit mode only the header and subtitle are drawn; the new-day button, search,
        // add form and list exist only in edit mode.
        if (isEditMode) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(start = 30.dp, top = 32.dp, end = 30.dp, bottom = 15.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The new-day button is kept between 153 and 200 dp wide so longer translations
                // can grow without crowding the search bar.
                Column(modifier = Modifier.widthIn(min = 153.dp, max = 200.dp)) {
                    // Opening the add form clears the selected id first, so the form starts as a
                    // new holiday and no existing row stays marked as selected.
                    BorderButton(
                        text = stringResource(MR.strings.holiday_new_day),
                        action = {
                            id.value = null
                            isAdding.value = true
                            editing.value = true
                        },
                        customColors = CustomColors(
                            fontFamily = Roboto.regular,
                            bgColor = Color.White,
                            hoverBrush = Color(0xFFF7F8FC),
                            contentColor = Color(0xFF434343),
                            borderColor = Color(0xFF626FF5),
                            fontSize = 16.sp,
                            lineHeight = 26.sp,
                        ),
                        border = BorderStroke(1.dp, Color(0xFF626FF5)),
                    )
                }
                Column(modifier = Modifier.widthIn(min = 400.dp, max = 620.dp)) {
                    // Every change to the search text goes through onSearchQueryChanged with the
                    // caller's onSearch, so filtering of storeHolidays happens outside this
                    // composable.
                    SearchBarComposable(
                        height = 46.dp,
                        width = 700.dp,
                        placeholder = stringResource(MR.strings.holiday_search_placeholder),
                        maxPopupWidth = 580.dp,
                        singleLine = true,
                        placeHolderStyle = TextStyle(
                            color = Color(0xFF434343),
                            fontSize = 14.sp,
                            fontStyle = FontStyle.Normal,
                            fontFamily = Roboto.light,
                            lineHeight = 18.sp,
                        ),
                        onValueChange = { text -> onSearchQueryChanged(onSearch, text) },
                    )
                }
            }

            // The add form is shown only while isAdding is true, and it shares id, editing and
            // isAdding with the rows, so saving or deleting through a row can also close the form.
            ToggleComposable(
                isVisible = isAdding.value,
                toggleContent = {
                    holidayAddForm(id, editing, storeHolidays, onSave, isAdding)
                },
            )

            // The empty-state picture and texts appear only when the list is empty and no add is
            // in progress; while adding to an empty list, the divider branch renders with no rows
            // under it.
            if (storeHolidays.isEmpty() && !isAdding.value) {
                Row(
                    Modifier
                        .padding(top = 32.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                ) {
                    Image(
                        painter = svgResource("images/store-holidays-empty.png"),
                        contentDescription = "",
                        contentScale = ContentScale.FillWidth,
                        modifier = Modifier.width(290.928.dp),
                    )
                }
                Row(
                    Modifier
                        .padding(top = 29.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        stringResource(MR.strings.no_holidays_created),
                        color = Color(0xFF282A31),
                        fontSize = 16.sp,
                        fontStyle = FontStyle.Normal,
                        fontWeight = FontWeight(600),
                        fontFamily = Roboto.bold,
                        lineHeight = 16.sp,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                Row(
                    Modifier
                        .padding(top = 8.dp, bottom = 56.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        stringResource(MR.strings.create_holiday_customers),
                        color = Color(0xFF767676),
                        fontSize = 17.sp,
                        fontStyle = FontStyle.Normal,
                        fontWeight = FontWeight(400),
                        fontFamily = Roboto.regular,
                        letterSpacing = (-0.1).sp,
                        lineHeight = 16.sp,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            } else {
                // This top divider separates the search row from the list and is drawn even when
                // the list is empty during an add.
                Row(Modifier.fillMaxWidth().padding(horizontal = 30.dp)) {
                    HorizontalDivider(padding = PaddingValues(top = 16.dp, bottom = 16.dp), thickness = 1.dp)
                }
                // A null selection is passed to each row as 0, and every row gets the current
                // editing flag plus the full list, so rows can compare themselves against the
                // selected id and the other holidays.
                storeHolidays.forEach { storeHoliday ->
                    holidayRowComposable(
                        selectedId = id.value ?: 0,
                        hour = storeHoliday,
                        isEditing = editing.value,
                        storeHolidays,
                        onStartEdit = {
                            id.value = null
                            editing.value = false
                        },
                        onSelect = { holidayRowSelected(id, editing, it) },
                        onDelete = { holidayRowDeleted(onDelete, id, editing, isAdding, it) },
                        onSave = { holidayRowSaved(onSave, id, editing, isAdding, it) },
                    )
                    // A divider follows every row, including the last, so the list always ends
                    // with a divider.
                    Row {
                        HorizontalDivider(
                            padding = PaddingValues(start = 24.dp, top = 16.dp, end = 24.dp, bottom = 16.dp),
                            thickness = 1.dp,
                        )
                    }
                }
            }
        }
    }
}
