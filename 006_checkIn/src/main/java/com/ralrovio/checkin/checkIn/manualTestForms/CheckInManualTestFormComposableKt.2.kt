package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.VerticalDividerUI
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.checkIn.CheckInTest
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource

// Draws the device colour and location section: a row holding the colour field, and,
// when the section is enabled, a divider, the location label and its surface.
@Composable
fun checkInManualTestFormDeviceColorAndLocationComposable(location: String, manualTest: CheckInTest.CheckInManualTest, enabled: Boolean, model: CheckInManualTestFormComponent.Model?, colors: List<String>? = emptyList(), issuesFocus: FocusRequester? = null) {
    // Holds whether the location field has focus. Both the label colour and the underline image
    // read it, so they switch together. It resets to false when this composable leaves
    // composition.
    val locationIsFocused = remember{ mutableStateOf(false) }

    Row(
        modifier = Modifier.padding(bottom = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically

    ){
        // Fixed widths keep the colour column and location columns aligned across rows rather than
        // sizing to their content.
        Column(
            modifier = Modifier.width(580.dp),
        ){
            // `issuesFocus` is passed on to the colour field and is not used in the location part.
            checkInManualTestFormColorComposable(manualTest.deviceColor, manualTest, enabled, model, colors, issuesFocus)
        }
        // When disabled, only the colour field is drawn, so the location cannot be seen or edited.
        if(enabled){
            Column(
                modifier = Modifier.padding(start = 15.dp, end = 15.dp)
            ){
                VerticalDividerUI(70.dp)
            }
            Column(
                modifier = Modifier.width(114.dp),
            ){
                // Upper-cases only the first character of the localised label, e.g. "asset
                // location" becomes "Asset location". An empty string stays empty.
                Text(stringResource(MR.strings.checkins_device_manual_asset_location).replaceFirstChar { if(it.isLowerCase()) it.titlecase() else it.toString() },
                    color = when(locationIsFocused.value){
                        true -> Color(0xFF626FF5)
                        else -> Color(0xFF434343)
                        },
                    fontSize = 15.sp,
                    fontFamily  = Roboto.regular,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 18.sp,
                    overflow = TextOverflow.Ellipsis
                )
            }
            Column(
                modifier = Modifier
                    .width(280.5.dp)
                    .padding(start = 15.dp)
            ){
                // The surface clips the field to 12 dp corners. The decoration box rounds only its
                // top corners so the underline sits flush at the bottom.
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFFF4F5F6),
                    contentColor = Color(0xFFF4F5F6)
                ) {
                    run {
                        BasicTextField(
                            location,
                            { loc ->
                                model?.setLocation(loc)
                                // The field always shows the `location` argument, not
                                // `manualTest.location`, so typed text only appears once the
                                // caller recomposes with the new value. With a null `model` only
                                // `manualTest` is updated.
                                manualTest.location = loc
                            },
                            textStyle = TextStyle(
                                fontSize = 15.sp,
                                lineHeight = 18.sp,
                                color = Color(0xFF3EAD45),
                                fontFamily = Roboto.regular,
                                fontStyle = FontStyle.Normal,
                                fontWeight = FontWeight.Normal,
                                textAlign = TextAlign.Center
                            ),
                            onTextLayout = {},
                            decorationBox = { innerTextField ->
                                Column(
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ){
                                    // The focus listener sits on this wrapper, so `hasFocus` is
                                    // true while the inner text field inside it has focus.
                                    Box(
                                        modifier = Modifier.fillMaxWidth()
                                            .background(
                                                color = Color(0xFFD1FDF9),
                                                shape = RoundedCornerShape( topStart = 12.dp, topEnd = 12.dp, bottomEnd = 0.dp, bottomStart = 0.dp)
                                            )
                                            .height(64.dp)
                                            .onFocusChanged { locationIsFocused.value = it.hasFocus }
                                            .padding(PaddingValues(start = 20.dp, top = 23.dp, end = 20.dp, bottom = 20.dp))
                                    ){
                                        innerTextField()
                                    }
                                    // A 1 dp underline whose image is swapped on focus.
                                    // `FillBounds` stretches the image to 113 dp by 1 dp, whatever
                                    // its own size.
                                    Box(
                                        modifier = Modifier
                                            .width(113.dp)
                                            .paint(
                                                painter = when(locationIsFocused.value){
                                                    true -> painterResource(MR.images.img_rectangle_3_base2)
                                                    else -> painterResource(MR.images.img_rectangle_3_base)
                                                    },
                                                sizeToIntrinsics = true,
                                                alignment = Alignment.Center,
                                                contentScale = ContentScale.FillBounds,
                                                alpha = 1f,
                                                colorFilter = null
                                            )
                                            .height(1.dp)
                                    )
                                }
                            },
                        )
                    }
                }

            }
        }

    }
}
