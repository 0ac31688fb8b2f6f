package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.util.Roboto
import dev.icerock.moko.resources.compose.stringResource

/**
 * Renders three label/value lines for the device (brand, model and MPN), each value read from the
 * current model state.
 */
@Composable
private fun checkInManualTestFormImeiCheckComposableContent(model: CheckInManualTestFormComponent.Model) {
    // The fixed 60.dp height fits the three 16.sp lines (48 at font scale 1); larger font scales
    // may not fit.
    Row (
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 30.dp)
            .height(60.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ){
        // Stacks the three label/value rows top to bottom, left-aligned under the 30.dp start
        // padding.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        modifier = Modifier,
                        text = stringResource(MR.strings.checkins_device_manual_brand).replaceFirstChar {
                            // Only the first character of the localized label is changed, so
                            // "brand" shows as "Brand: " and an empty resource shows just ": ".
                            // titlecase() is used rather than uppercase because some letters, such
                            // as digraphs, have a title form that differs from their upper form.
                            if (it.isLowerCase()) it.titlecase() else it.toString()
                        }  + ": ",
                        fontFamily = Roboto.regular,
                        fontSize = 12.sp,
                        fontWeight = FontWeight(500),
                        lineHeight = 16.sp,
                        overflow = TextOverflow.Ellipsis,
                        color = Color(0xFF434343),
                    )
                }

                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The value uses the light face while the label uses the regular one. Size,
                    // weight and colour are the same, so the face is the only visual difference
                    // between them.
                    Text(
                        modifier = Modifier,
                        text = model.state.value.gsmBrand,
                        fontFamily = Roboto.light,
                        fontSize = 12.sp,
                        fontWeight = FontWeight(500),
                        lineHeight = 16.sp,
                        overflow = TextOverflow.Ellipsis,
                        color = Color(0xFF434343),
                    )
                }
            }
          Row(
              horizontalArrangement = Arrangement.Start,
              verticalAlignment = Alignment.Top
          ) {
              Column(
                  verticalArrangement = Arrangement.Top,
                  horizontalAlignment = Alignment.Start
              ) {
                  Text(
                      modifier = Modifier,
                      text = stringResource(MR.strings.diagnostic_testing_info_model).replaceFirstChar {
                          // The model label is capitalized the same way as the brand label, with
                          // ": " appended after it.
                          if (it.isLowerCase()) it.titlecase() else it.toString()
                      } + ": ",
                      fontFamily = Roboto.regular,
                      fontSize = 12.sp,
                      fontWeight = FontWeight(500),
                      lineHeight = 16.sp,
                      overflow = TextOverflow.Ellipsis,
                      color = Color(0xFF434343),
                  )
              }

              Column(
                  verticalArrangement = Arrangement.Top,
                  horizontalAlignment = Alignment.Start
              ) {
                  // The value is shown exactly as stored in state. An empty value leaves only the
                  // label visible.
                  Text(
                      modifier = Modifier,
                      text = model.state.value.gsmModel,
                      fontFamily = Roboto.light,
                      fontSize = 12.sp,
                      fontWeight = FontWeight(500),
                      lineHeight = 16.sp,
                      overflow = TextOverflow.Ellipsis,
                      color = Color(0xFF434343),
                  )
              }
          }

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        modifier = Modifier,
                        text = stringResource(MR.strings.diagnostic_testing_info_mpn).replaceFirstChar {
                            // The MPN label is capitalized the same way as the brand label, with
                            // ": " appended after it.
                            if (it.isLowerCase()) it.titlecase() else it.toString()
                        } + ": ",
                        fontFamily = Roboto.regular,
                        fontSize = 12.sp,
                        fontWeight = FontWeight(500),
                        lineHeight = 16.sp,
                        overflow = TextOverflow.Ellipsis,
                        color = Color(0xFF434343),
                    )
                }

                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        modifier = Modifier,
                        text = model.state.value.gsmMpn,
                        fontFamily = Roboto.light,
                        fontSize = 12.sp,
                        fontWeight = FontWeight(500),
                        lineHeight = 16.sp,
                        overflow = TextOverflow.Ellipsis,
                        color = Color(0xFF434343),
                    )
                }
            }
        }
    }
}
