package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.R
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.StringItem

// Lays out the button selector in two modes: a row of option buttons, or a row with a surface
// holding the free-text "other" field.
@Composable
internal fun CheckInManualTestFormButtonSelector(
    otherFocusRequester: MutableState<FocusRequester>,
    modifier: Modifier = Modifier,
    buttonMode: Boolean = true,
    moreDetailsIsFocused: Boolean,
    otherText: String,
    otherValue: MutableState<String>,
    enabled: Boolean,
    nextFieldFocused: FocusRequester,
    onDeviceChange: (String) -> Unit,
    onFocus: (Boolean) -> Unit,
            ) {
    val focusManager = LocalFocusManager.current

    // Focus reported by the option buttons, kept so the label can be highlighted. Only button mode
    // writes it. The text field's onFocusChange parameter shadows this name and never touches it.
    val isFocused = remember{ mutableStateOf(false) }
    val toggle = remember{ mutableStateOf<Boolean>(false)}

    // Keys 0 and 1 map to the default-name and "other" labels. The list is rebuilt on every
    // recomposition.
    val optionsButtonMode = listOf(
        StringItem(
            key = 0,
            value = R.string.button_imported_name_default,
            drawableResId = null
        ),
        StringItem(
            key = 1,
            value = R.string.label_other,
            drawableResId = null
        ),
    )

    // buttonMode picks between the option buttons and the free-text field.
    if (buttonMode) {
        Row(modifier = Modifier
            .padding(top = 16.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Column(
                modifier = Modifier
                    .padding(start = 24.dp)
            ) {
                Image(
                    painter = svgResource("icons/otherRow.svg"),
                    contentDescription = "",
                    contentScale = ContentScale.FillHeight
                )
            }
            Column(modifier = Modifier
                .padding(start = 26.dp, end = 20.dp)
                .width(112.dp)){
                Text(
                    text = otherText,
                    color = if( isFocused.value ||  moreDetailsIsFocused) {
                        Color(0xFF626FF5)
                    } else {
                        Color(0xFF434343)
                    },
                    fontSize = 15.sp,
                    fontWeight = FontWeight.W400,
                    fontFamily = Roboto.light,
                    lineHeight = 18.sp,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            optionsButtonMode.forEachIndexed { index, item ->
                Column(modifier = Modifier.padding(end = 12.dp)) {
                    ButtonSelection(
                        entry = item,
                        value = otherValue.value,
                        enabled = enabled,
                        isDefaultButton = index == 0,
                        onFocus = { focused ->
                            isFocused.value = focused
                            onFocus(focused)
                        },
                        onButtonSelect = { selected ->
                            toggle.value = false
                            otherValue.value = selected
                            onDeviceChange(selected)
                        },
                    )
                }
            }
        }
    } else{
    // Text-field mode indents further (52 dp against 24 dp) and leaves the label width unfixed.
    Row(modifier = Modifier
        .padding(top = 19.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Column(
            modifier = Modifier
                .padding(start = 52.dp)
        ) {
            Image(
                painter = svgResource("icons/otherRow.svg"),
                contentDescription = "",
                contentScale = ContentScale.FillHeight
            )
        }
        Column(modifier = Modifier
            .padding(start = 33.dp, end = 21.dp)){
            Text(
                text = otherText,
                color = if( isFocused.value ||  moreDetailsIsFocused) {
                    Color(0xFF626FF5)
                } else {
                    Color(0xFF434343)
                },
                fontSize = 15.sp,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.light,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Column {
            Surface(
        modifier = Modifier
            .padding(end = 65.dp),
        shape = RoundedCornerShape(12.dp),
        color = Color(0xFFF4F5F6),
        contentColor = Color(0xFFF4F5F6),
    ) {
        CheckInOtherTextField(
            otherFocusRequester = otherFocusRequester,
            otherValue = otherValue,
            enabled = enabled,
            isDarkMode = MaterialTheme.colors.isDarkTheme,

            onOtherChange = { text ->
                onDeviceChange(text)
            },
            onFocusChange = { isFocused ->
                if (isFocused) {
                    // Gaining focus empties the shared value, so whatever was typed or picked
                    // before is discarded and editing starts blank. onDeviceChange is not called
                    // for this clearing.
                    otherValue.value = ""
                }
            },
            marginLeft = 76f,

            placeholder = nextFieldFocused,
            onDone = {
                focusManager.clearFocus()
            },
        )
    }
        }

    }
    }

}
