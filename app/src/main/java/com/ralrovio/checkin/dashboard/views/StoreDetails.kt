/*
 * Renders a bordered store-details card that switches between a read-only header and an inline
 * edit form, driven entirely by the caller's isEditMode flag. The card's only local state is a
 * hover flag that recolors the border. The pencil button and the cancel button call setEditMode,
 * so the caller owns the mode and must pass the new value back in before anything changes. In edit
 * mode StoreForm reports field edits through onStoreChange and onLanguageChange, and its non-null
 * validation results go to the matching per-field error callbacks. The update button runs
 * onUpdateStore and receives allowUpdate.
 */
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.organization.StoreForm
import com.ralrovio.checkin.base.uiControls.IconButtonUI
import com.ralrovio.checkin.base.uiControls.NoBorderButton
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.CustomColors
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.organization.StoreEntity
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun StoreDetailsComposable(
    isEditMode: Boolean,
    allowUpdate: Boolean,
    storeForm: StoreEntity,
    setEditMode: (Boolean) -> Unit,
    onNameError: (ErrorStatus) -> Unit,
    onEmailError: (ErrorStatus) -> Unit,
    onAddressValidation: (ErrorStatus) -> Unit,
    onCityError: (ErrorStatus) -> Unit,
    onStateError: (ErrorStatus) -> Unit,
    onLanguageChange: (String) -> Unit,
    onStoreChange: (StoreEntity) -> Unit,
    onUpdateStore: () -> Unit

) {
    // Remembered across recompositions but not kept if the card leaves composition; Enter sets it
    // and Exit clears it in the pointer handlers below.
    var storeDetailsHover by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(15.dp)
    // The border color is the only visual hover effect: the accent color while the pointer is
    // inside, grey otherwise.
    val border = BorderStroke(1.dp, if (storeDetailsHover) Color(0xFF626FF5) else Color(0xFFC1C1C1))
    Surface(modifier = Modifier.onPointerEvent(PointerEventType.Enter) {
        storeDetailsHover = true
    }.onPointerEvent(PointerEventType.Exit) {
        storeDetailsHover = false
    },
        shape = shape,
        color = Color(0xFFFFFFFF),
        contentColor = Color(0xFFFFFFFF),
        border = border,
        elevation = 0.dp
    ) {
        // The fixed 872dp width and the 111dp minimum height keep the collapsed card, which shows
        // only the header and subtitle, at a steady size.
        Column(modifier = Modifier.width(872.dp)
            .defaultMinSize(minHeight = 111.dp),

            ){
            // SpaceBetween puts the icon at the start and the edit-button slot at the end, with
            // the title column between them.
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween){
                Column(modifier = Modifier.padding(top = 16.dp, start = 22.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Image(
                        painter = svgResource("icons/store-details.svg"),
                        modifier = Modifier.height(32.dp),
                        contentDescription = ""
                    )
                }
                // The title's start inset is 16dp in view mode and 0dp in edit mode, so the title
                // shifts left by 16dp while editing.
                Column(modifier = Modifier
                    .width(760.dp)
                    .height(36.dp)
                    .padding(
                        top = 12.dp,
                        start = if (isEditMode) 0.dp else 16.dp
                    ), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start) {
                    Text(
                        text = stringResource(MR.strings.settings_account_store_details),
                        color = Color.Black,
                        fontSize = 20.sp,
                        fontStyle = FontStyle.Normal,
                        fontWeight = FontWeight.W400,
                        fontFamily = Roboto.regular,
                        letterSpacing = (-0.1).sp,
                        overflow = TextOverflow.Ellipsis,
                        lineHeight = 16.sp
                    )
                }
                // This column stays in the row even when the button is hidden, so its 23dp end
                // padding still reserves space at the right in edit mode.
                Column(modifier = Modifier.padding(top = 14.dp, bottom = 0.dp, end = 23.dp, start = 0.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    if (!isEditMode) {
                        // There is no local copy of the edit flag, so the button only asks the
                        // caller and the form appears once the caller recomposes with isEditMode
                        // true.
                        IconButtonUI(onClick = {
                            setEditMode(true)
                        }, iconPath = "icons/edit-icon.svg", hoverIconPath = "icons/edit-icon-hover.svg", size = 32.dp)
                    }
                }
            }
            // The subtitle starts 74dp (70 + 4) from the card's left edge, independent of the
            // header row's edit-mode padding.
            Row(modifier = Modifier.fillMaxWidth().padding(top = 5.dp, start = 70.dp + 4.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top){
                Text(
                    text = stringResource(MR.strings.settings_account_store_details_sub),
                    color = Color(0xFF767676),
                    fontSize = 17.sp,
                    fontStyle = FontStyle.Normal,
                    fontWeight = FontWeight.W400,
                    fontFamily = Roboto.regular,
                    letterSpacing = (-0.1).sp,
                    overflow = TextOverflow.Ellipsis,
                    lineHeight = 16.sp
                )
            }

            // The form and the action row are composed only in edit mode and are removed from
            // composition as soon as isEditMode becomes false.
            if (isEditMode) {
                Row(modifier = Modifier.padding(start = 60.dp, top = 25.dp).width(700.dp),  horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top){
                    // storeForm is passed positionally as the form's first argument. Each
                    // validation lambda uses it?.let, so a null result is dropped and never
                    // reaches the caller; for example, a null name result leaves whatever status
                    // onNameError last received unchanged.
                    StoreForm(
                        storeForm,
                        onStoreChange = onStoreChange,
                        onLanguageChange = onLanguageChange,
                        onNameValidation = { it?.let(onNameError) },
                        onEmailValidation = { it?.let(onEmailError) },
                        onAddressValidation = { it?.let(onAddressValidation) },
                        onCityValidation = { it?.let(onCityError) },
                        onStateValidation = { it?.let(onStateError) },
                    )
                }

                // Arrangement.End right-aligns the cancel and update buttons inside the 700dp row,
                // with 20dp between them from the update column's start padding.
                Row(modifier = Modifier.padding(start = 140.dp, top = 24.dp, bottom = 26.dp).width(700.dp), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.End){
                    Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        // Cancel only leaves edit mode; it does not undo edits, which were already
                        // sent out through onStoreChange as they happened.
                        NoBorderButton(
                            text = stringResource(MR.strings.settings_account_store_cancel),
                            onClick = {
                                setEditMode(false)
                            },
                            customColors = CustomColors(background = Color.White, textColor = Color(0xFF434343), fontSize = 15.sp, fontWeight = FontWeight.W500, lineHeight = 24.sp),
                            contentPadding = PaddingValues(0.dp)
                        )
                    }

                    Column(modifier = Modifier.padding(top = 0.dp, bottom = 0.dp, end = 0.dp, start = 20.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        // allowUpdate is passed as the third positional argument, so the caller
                        // decides the button's state. Clicking runs onUpdateStore only and does
                        // not itself call setEditMode, so leaving edit mode after an update is up
                        // to the caller.
                        ThemeButton(onUpdateStore, text = stringResource(MR.strings.settings_account_store_update), (allowUpdate), height = 40.dp)
                    }
                }
            }
        }
    }
}
