package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.checkin.CheckInForm
import com.adcentral.client.model.device.DevicePasswordTypes
import com.adcentral.client.model.device.DeviceTestTypes
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.uiControls.ButtonUI
import com.ralrovio.checkin.base.uiControls.IconButtonUI
import com.ralrovio.checkin.base.uiControls.IconUI
import com.ralrovio.checkin.base.uiControls.ThemeTextField
import com.ralrovio.checkin.base.uiControls.VerticalDividerUI
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.base.util.VectorIcons
import com.ralrovio.checkin.model.StringItem
import dev.icerock.moko.resources.compose.stringResource

/**
 * Renders the password type selector and, depending on testType and the chosen type, either a code
 * field or a pattern pad. The form is never changed in place: every edit is sent as a copy through
 * onFormChange, and edits are dropped when it is null.
 */
@Composable
fun PasswordTypeComposable(
    checkInForm: CheckInForm,
    testType: DeviceTestTypes,
    enabled: Boolean,
    passwordFocus: MutableState<FocusRequester>,
    onFormChange: ((CheckInForm) -> Unit)? = null,
) {
    // These flags live only while this call stays in composition, and they start false each time
    // it enters.
    var passwordIsFocused: Boolean by remember { mutableStateOf(false) }
    var deleteIsFocused: Boolean by remember { mutableStateOf(false) }

    // A null passwordType falls back to CODE for the layout below. The selector, however, is given
    // an empty value, so the code field shows with no option marked as chosen.
    val type = checkInForm.passwordType ?: DevicePasswordTypes.CODE

    // Item values are enum names so that the selector's onChange can turn them back into
    // DevicePasswordTypes. Labels are localised and play no part in that.
    val items = mutableListOf(
        StringItem(
            value = DevicePasswordTypes.PATTERN.name,
            label = stringResource(MR.strings.pattern_lock).capitalized()),
        StringItem(
            value = DevicePasswordTypes.CODE.name,
            label = stringResource(MR.strings.password_code).capitalized()
        )
    )
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment =  Alignment.Start) {
            CheckInFormButtonSelector(
                value = checkInForm.passwordType?.name ?: "",
                label = stringResource(MR.strings.password_type).capitalized() + "*",
                items = items,
                enabled = enabled,
                onChange = { it: String -> onFormChange?.invoke(checkInForm.copy(passwordType = DevicePasswordTypes.valueOf(it))) }
            )
        }
        // IOS shows only the selector. MANUAL shows the password fields only for smartphones, and
        // ANDROID always shows them.
        when (testType) {
            DeviceTestTypes.ANDROID -> {
                // The 59dp and 40.5dp paddings set the gaps on either side of the 70dp divider
                // between the selector and the password fields. The same values are used in the
                // MANUAL branch.
                Column(modifier = Modifier.padding(start = 59.dp, end = 40.5.dp), verticalArrangement = Arrangement.Top, horizontalAlignment =  Alignment.Start) {
                    VerticalDividerUI(height = 70.dp)
                }

                Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment =  Alignment.Start) {
                    when (type) {
                        DevicePasswordTypes.CODE -> {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.width(114.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                                    // The label takes the highlight colour while the password
                                    // field has focus. Only the code field's onFocusChange updates
                                    // passwordIsFocused.
                                    Text(text = stringResource(MR.strings.checkins_device_manual_device_password).capitalized()+"*", fontSize = 15.sp,
                                        color = if (passwordIsFocused) Color(0xFF626FF5) else Color(0xFF434343), overflow = TextOverflow.Ellipsis,
                                        fontWeight = FontWeight.Normal, fontFamily = Roboto.regular, lineHeight = 18.sp)
                                }
                                // Padding is applied after the width, so the 31dp start gap sits
                                // inside the 280dp and leaves 249dp for the field.
                                Column(modifier = Modifier.width(280.dp).padding(start = 31.dp)) {
                                    Surface(
                                        shape = RoundedCornerShape(12.dp), color = Color(0xFFF4F5F6), contentColor = Color(0xFFF4F5F6)) {
                                        ThemeTextField(
                                            value = checkInForm.password,
                                            onChange = { it: String -> onFormChange?.invoke(checkInForm.copy(password = it)) },
                                            placeholder = stringResource(MR.strings.enter_checkins_device_manual_device_password).capitalized(),
                                            focusRequester = passwordFocus,
                                            onFocusChange = { isFocused -> passwordIsFocused = isFocused},
                                            trailingIcon = when {
                                                // The check icon only signals that something was
                                                // typed. No check is made on the content.
                                                checkInForm.password.isEmpty() -> VectorIcons.EMPTY_ICON
                                                else -> VectorIcons.CHECKED_ICON
                                            },
                                            enabled = enabled,
                                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text, imeAction = ImeAction.Next),
                                            isTrailIconIsAnimatedColor = false,
                                        )
                                    }
                                }
                            }
                        }
                        DevicePasswordTypes.PATTERN -> {
                            // The fixed 400dp row holds the 235dp label column and a 10dp spacer.
                            // That leaves 155dp for the pattern pad and the SpaceAround gaps.
                            Row(modifier = Modifier.width(400.dp), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.SpaceAround) {
                                Column(Modifier.width(235.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start) {
                                    Text(
                                        text = stringResource(MR.strings.draw_your_pattern).capitalized()+"*",
                                        fontSize = 15.sp,
                                        textAlign = TextAlign.Start,
                                        modifier = Modifier.padding(vertical = 10.dp).fillMaxWidth(),
                                        color = if (passwordIsFocused) Color(0xFF626FF5) else Color(0xFF434343), overflow = TextOverflow.Ellipsis,
                                        fontWeight = FontWeight.Normal, fontFamily = Roboto.regular, lineHeight = 18.sp)
                                    // Box stacks its children, so the 40dp-high column that
                                    // follows is drawn over the text field. With End alignment it
                                    // puts the delete button at the field's right end.
                                    Box(contentAlignment = Alignment.TopStart) {
                                        Column(Modifier.width(235.dp).height(55.dp), verticalArrangement = Arrangement.Top, horizontalAlignment =  Alignment.Start) {
                                            // This field only displays the drawn sequence, because
                                            // its onChange discards input. The password changes
                                            // only through PatternCodeComposable or the delete
                                            // button. maxCharacters caps the shown text at 20
                                            // characters.
                                            ThemeTextField(
                                                value = checkInForm.password,
                                                onChange = {},
                                                placeholder = stringResource(MR.strings.pattern_order).capitalized(),
                                                enabled = true,
                                                maxCharacters = 20,
                                                withoutBottomBorder = true,
                                                textStyle = TextStyle.Default,
                                                height = 40.dp,
                                                isTrailIconIsAnimatedColor = false,
                                                trailingIcon = "icons/circle-check.svg"
                                            )
                                        }
                                        Column(Modifier
                                            .width(235.dp)
                                            .height(40.dp), verticalArrangement = Arrangement.Center, horizontalAlignment =  Alignment.End) {

                                            // Padding is applied before size, so the outer box is
                                            // 5 + 30 + 5 = 40dp. That exactly fills the 40dp
                                            // overlay column, and the button gets a 30dp area
                                            // inside.
                                            Column(modifier = Modifier.padding(5.dp)
                                                .onPointerEvent(PointerEventType.Enter) { deleteIsFocused = true }
                                                .onPointerEvent(PointerEventType.Exit) { deleteIsFocused = false }
                                                .size(30.dp)) {
                                                when {
                                                    // The delete button exists only while a pattern is
                                                    // entered. Clicking it sends a copy of the form with
                                                    // an empty password, which also removes the button
                                                    // again.
                                                    checkInForm.password.isNotEmpty() -> IconButtonUI(
                                                        onClick = {
                                                            onFormChange?.invoke(checkInForm.copy(password = ""))
                                                        },
                                                        icon = "icons/delete-pattern.svg",
                                                        iconHover = "icons/delete-pattern-hover.svg",
                                                        isHover = true,
                                                        iconSize = 25.dp,
                                                        buttonSize = 25.dp,
                                                        colorHoverBg = Color(0xFFEFEFEF),
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }
                                Spacer(modifier = Modifier.width(10.dp))
                                // Each change from the pattern pad replaces the whole password
                                // with the string it reports, sent as a copy of the form.
                                PatternCodeComposable(checkInForm.password, enabled){ passwordChange -> onFormChange?.invoke(checkInForm.copy(password = passwordChange)) }
                            }
                        }
                    }
                }
            }
            DeviceTestTypes.IOS -> {

            }
            // For smartphones this branch repeats the ANDROID layout line for line. A change to
            // either copy has to be made in the other as well.
            DeviceTestTypes.MANUAL -> {
                if (checkInForm.deviceType ==  DeviceTypes.SMARTPHONE) {
                    Column(modifier = Modifier.padding(start = 59.dp, end = 40.5.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        VerticalDividerUI(height = 70.dp)
                    }
                    Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment =  Alignment.Start) {
                        when (type) {
                            DevicePasswordTypes.CODE -> {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Column(Modifier.width(114.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                                        Text(
                                            text = stringResource(MR.strings.checkins_device_manual_device_password).capitalized()+"*",
                                            fontSize = 15.sp,
                                            color = if (passwordIsFocused) Color(0xFF626FF5) else Color(0xFF434343),
                                            overflow = TextOverflow.Ellipsis,
                                            fontWeight = FontWeight.Normal,
                                            fontFamily = Roboto.regular,
                                            lineHeight = 18.sp)
                                    }
                                    Column(modifier = Modifier.width(280.dp).padding(start = 31.dp)) {
                                        Surface(
                                            shape = RoundedCornerShape(12.dp),
                                            color = Color(0xFFF4F5F6),
                                            contentColor = Color(0xFFF4F5F6)
                                        ) {
                                            ThemeTextField(
                                                value = checkInForm.password,
                                                onChange = { it: String -> onFormChange?.invoke(checkInForm.copy(password = it)) },
                                                placeholder = stringResource(MR.strings.enter_checkins_device_manual_device_password).capitalized(),
                                                focusRequester = passwordFocus,
                                                onFocusChange = { isFocused -> passwordIsFocused = isFocused },
                                                trailingIcon = when {
                                                    checkInForm.password.isEmpty() -> VectorIcons.EMPTY_ICON
                                                    else -> VectorIcons.CHECKED_ICON
                                                },
                                                enabled = enabled,
                                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text, imeAction = ImeAction.Next),
                                                isTrailIconIsAnimatedColor = false
                                            )
                                        }
                                    }
                                }
                            }
                            DevicePasswordTypes.PATTERN -> {
                                Row(modifier = Modifier.width(400.dp), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.SpaceAround) {
                                    Column(Modifier.width(235.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start) {
                                        Text(
                                            text = stringResource(MR.strings.draw_your_pattern).capitalized()+"*",
                                            fontSize = 15.sp,
                                            textAlign = TextAlign.Start,
                                            modifier = Modifier.padding(vertical = 10.dp).fillMaxWidth(),
                                            color = if (passwordIsFocused) Color(0xFF626FF5) else Color(0xFF434343),
                                            overflow = TextOverflow.Ellipsis,
                                            fontWeight = FontWeight.Normal,
                                            fontFamily = Roboto.regular,
                                            lineHeight = 18.sp
                                        )
                                        Box(contentAlignment = Alignment.TopStart) {
                                            Column(Modifier.width(235.dp).height(55.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                                                ThemeTextField(
                                                    value = checkInForm.password,
                                                    onChange = {},
                                                    placeholder = stringResource(MR.strings.pattern_order).capitalized(),
                                                    enabled = true,
                                                    maxCharacters = 20,
                                                    withoutBottomBorder = true,
                                                    textStyle = TextStyle.Default,
                                                    height = 40.dp,
                                                    isTrailIconIsAnimatedColor = false,
                                                    trailingIcon = "icons/circle-check.svg"
                                                )
                                            }
                                            Column(
                                                Modifier
                                                    .width(235.dp)
                                                    .height(40.dp),
                                                verticalArrangement = Arrangement.Center,
                                                horizontalAlignment = Alignment.End
                                            ) {
                                                Column(modifier = Modifier.padding(5.dp)
                                                                       .onPointerEvent(PointerEventType.Enter) { deleteIsFocused = true }
                                                                       .onPointerEvent(PointerEventType.Exit) { deleteIsFocused = false }
                                                                       .size(30.dp)) {
                                                    when {
                                                        checkInForm.password.isNotEmpty() -> {
                                                            IconButtonUI(onClick = { onFormChange?.invoke(checkInForm.copy(password = "")) },
                                                                         icon = "icons/delete-pattern.svg",
                                                                         iconHover = "icons/delete-pattern-hover.svg",
                                                                         isHover = true,
                                                                         iconSize = 25.dp,
                                                                         buttonSize = 25.dp,
                                                                         colorHoverBg = Color(0xFFEFEFEF))
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    Spacer(modifier = Modifier.width(10.dp))
                                    PatternCodeComposable(checkInForm.password, enabled) { passwordChange -> onFormChange?.invoke(checkInForm.copy(password = passwordChange)) }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws the camera button and, when the form has an image, a delete icon. onFormChange takes a
 * block with CheckInForm as its receiver; the caller decides which form instance the block runs
 * on.
 */
@Composable
fun PictureButtonUI(
    checkInForm: CheckInForm,
    enabled: Boolean,
    onFormChange: CheckInForm.() -> Unit = {}
)
{
    var pictureButtonIsFocused: Boolean by remember { mutableStateOf(false) }
    var deleteButtonIsFocused: Boolean by remember { mutableStateOf(false) }
    Box(modifier = Modifier
        .width(140.dp).height(50.dp)) {

        Box(modifier = Modifier.width(90.dp).height(45.dp), contentAlignment = Alignment.BottomStart) {

            // Each click flips imageSemaphoreOpen, so two clicks return it to its previous value.
            ButtonUI(
                onClick = { onFormChange { imageSemaphoreOpen = !imageSemaphoreOpen } },
                text = MR.strings.connect_camera.getString().capitalized(),
                modifier = Modifier.height(30.dp)
                    .onPointerEvent(PointerEventType.Enter) { pictureButtonIsFocused = true }
                    .onPointerEvent(PointerEventType.Exit) { pictureButtonIsFocused = false },
                isFocused = pictureButtonIsFocused,
                fontSize = 11.sp,
                icon = "icons/make-screen.svg",
                iconSize = 13.dp,
                disabledSolidColor = SilverBulk,
                disabledBorderColor = TransparentColor,
                disabledLabelColor = Maroon,
                borderColor = Maroon,
                labelColor = Maroon,
                filledColor = Taj,
                iconTintColor = Maroon,
                padding = PaddingValues(horizontal = 0.dp),
                labelPadding = PaddingValues(end = 10.dp),
                enabled = enabled,
            )
        }

            //Кнопка удалить фото
            if (checkInForm.image.isNotEmpty()){
                // This Box is declared after the camera button inside the same parent Box, so it
                // is drawn on top of it. The 20dp icon sits in the bottom-right corner of a 41 by
                // 45dp area at the parent's top-left, which overlaps the 30dp-high button at the
                // bottom of its 45dp box.
                Box(modifier = Modifier
                    .height(45.dp)
                    .width(41.dp), contentAlignment = Alignment.BottomEnd) {
                    Box(modifier = Modifier.height(20.dp).width(20.dp)
                        .onPointerEvent(PointerEventType.Enter) { deleteButtonIsFocused = true }
                        .onPointerEvent(PointerEventType.Exit) { deleteButtonIsFocused = false }) {
                        IconButtonUI(
                            onClick = {  onFormChange { Unit } },
                            icon = VectorIcons.DELETE_ICON_PATTERN,
                            iconHover = VectorIcons.DELETE_ICON_PATTERN_HOVER,
                            isHover = deleteButtonIsFocused,
                            buttonSize = 20.dp,
                            colorHoverBg = Delete,
                            contentExpand = 0f,

                            )
                    }
                }
            }
        }


    }

// endregion

// region BottomSection
@Composable
fun BonusPointsFormComposable(
    checkInForm: CheckInForm,
    bonusFocus: MutableState<FocusRequester>,
    onFormChange: CheckInForm.() -> Unit = {},
) {

    //задаем состояния , для интерактивности
    var bonusIsFocused: Boolean by remember { mutableStateOf(false) }
    // checkBoxFocus follows the pointer over the inner 12dp mark, while cellIsFocused follows it
    // over the whole row or the number field.
    var checkBoxFocus: Boolean by remember { mutableStateOf(false) }
    var cellIsFocused: Boolean by remember { mutableStateOf(false) }

    Row(modifier = Modifier, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        //Заголовок
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Box(modifier = Modifier
                .width(55.dp)
                .padding(end = 5.dp)
                .clip(shape = RoundedCornerShape(8.dp))
                .background(AnotherGrey), contentAlignment = Alignment.Center) {
                Text(text = MR.strings.bonus_points.getString(), fontSize = 10.sp, color = LincolnGreen, fontFamily = Roboto.medium)
            }
        }
        //Правая сторона
        Row(verticalAlignment = Alignment.CenterVertically) {
            //Центр
            Row {
                // Hovering anywhere in this 204dp row sets cellIsFocused, which lights an
                // unchecked checkbox.
                Row(modifier = Modifier.width(204.dp).onPointerEvent(PointerEventType.Enter) { cellIsFocused = true}
                    .onPointerEvent(PointerEventType.Exit) { cellIsFocused = false },
                    verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {

                    // Outer box colour: ModenBlue whenever bonusPoints is set, regardless of
                    // hover. When unchecked, it shows ButterCream while the pointer is over the
                    // cell and StainlessSteel otherwise.
                    Row(modifier = Modifier.padding(start = 5.dp)
                        .size(20.dp, 20.dp).border(1.dp, Grey, RoundedCornerShape(8.dp))
                        .background(if (checkInForm.bonusPoints) ModenBlue else
                            if (cellIsFocused) ButterCream else StainlessSteel, shape = RoundedCornerShape(8.dp)),
                        horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically){
                        // Inner mark colours, worked out: a checked box always gets ButterCream,
                        // because the first and third branches agree. An unchecked box under the
                        // pointer gets ModenBlue, and an unchecked box otherwise stays
                        // transparent.
                        Box(modifier = Modifier.size(12.dp, 12.dp)
                            .onPointerEvent(PointerEventType.Enter) { checkBoxFocus = true}
                            .onPointerEvent(PointerEventType.Exit) { checkBoxFocus = false }
                            .clip(shape = RoundedCornerShape(8.dp))
                            .background(when {
                                    (cellIsFocused && checkInForm.bonusPoints) || (checkBoxFocus && checkInForm.bonusPoints) -> ButterCream
                                    checkBoxFocus -> ModenBlue
                                    checkInForm.bonusPoints -> ButterCream
                                    else ->TransparentColor
                                }), contentAlignment = Alignment.Center){ IconUI(icon = VectorIcons.CHECKED_ICON_TICKET, size = 6.dp) }
                    }

                        
                    Column(modifier = Modifier.width(175.dp).padding(start = 10.dp), horizontalAlignment = Alignment.Start) {

                        // The order number field is editable only while bonusPoints is set, and
                        // its border turns AdCenterGreen then. Hovering it also sets
                        // cellIsFocused, so the checkbox reacts as if the row were hovered. Each
                        // keystroke replaces bonusNumber through onFormChange.
                        ThemeTextField(
                            value = checkInForm.bonusNumber,
                            onChange = { bonusPoints -> onFormChange { bonusNumber = bonusPoints }},
                            withoutBottomBorder = true,
                            label = MR.strings.order_number.getString().capitalized(),
                            focusRequester = bonusFocus,
                            onFocusChange = { bonusIsFocused = it },
                            enabled = checkInForm.bonusPoints,
                            borderColor = if (checkInForm.bonusPoints) AdCenterGreen else StainlessSteel,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text, imeAction = ImeAction.Next),
                            modifier = Modifier.width(75.dp).padding(top = 10.dp)
                                .onPointerEvent(PointerEventType.Enter) { cellIsFocused = true }
                                .onPointerEvent(PointerEventType.Exit) { cellIsFocused = false },
                            isTrailIconIsAnimatedColor = false
                        )
                    }
                }
            }
        }

    }
}

// endregion
