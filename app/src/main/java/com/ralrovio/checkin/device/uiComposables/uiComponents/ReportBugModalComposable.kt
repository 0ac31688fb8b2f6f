/*
 * Builds a bug-report overlay: a dimmed full-screen backdrop with a 300dp white card pinned to the
 * bottom-left, holding a dark header, a free-text field, an attachment area and a send button. The
 * typed text lives in remembered state in the top composable. AttachBugScreenshot keeps its own
 * separate flag that decides whether it shows the attach prompt or the UploadedFiles view. The
 * flag only moves from false to true. Both values use remember rather than rememberSaveable, so
 * they reset whenever the composable leaves composition, including on a configuration change.
 */
package com.ralrovio.checkin.device.uiComposables.uiComponents

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.device.uiComposables.util.fonts.Poppins

import dev.icerock.moko.resources.compose.stringResource

/**
 * Takes no parameters or callbacks, so the caller cannot read the typed text or react to taps
 * inside the card.
 */
@Composable
fun ReportBugModalComposable() {
    // Holds the text field's contents and starts empty; remember keeps it across recompositions,
    // and mutableStateOf makes each change trigger a recomposition.
    val wrongs = remember { mutableStateOf("") }
    // Arrangement.Bottom with Alignment.Start pushes the card to the bottom-left corner, inset
    // 10dp from the left and 5dp from the bottom; the right edge gets no padding. The black
    // background at 0.6 alpha dims whatever is drawn beneath the overlay.
    Column(
        modifier = Modifier.fillMaxSize()
            .background(color = Color.Black.copy(alpha = 0.6f))
            .padding(start = 10.dp, top = 0.dp, end = 0.dp, bottom = 5.dp),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.Start
    ) {
        // clip comes before background so the white fill follows the 5dp rounded corners; if the
        // order were reversed, the white would paint square corners.
        Column(
            modifier = Modifier.width(300.dp).clip(RoundedCornerShape(5.dp)).background(color = Color.White),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // SpaceBetween across the full width puts the title at the left edge and the close
            // icon at the right.
            Row(
                modifier = Modifier.background(color = Color(0xFF232323)).fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This is the one string taken from the moko MR resources, so it follows the
                // device locale while the other texts stay fixed. A long translation is cut to one
                // line ending in an ellipsis.
                Text(
                    text = stringResource(MR.strings.dashboard_report_bug),
                    modifier = Modifier.padding(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 20.dp),
                    color = Color(0xFFFCE34D),
                    fontSize = 16.sp,
                    fontFamily = Poppins.bold,
                    textAlign = TextAlign.Left,
                    lineHeight = 16.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // clickable is applied after padding, so the touch target covers the icon plus its
                // 10dp padding on every side.
                Image(
                    svgResource("icons/close.svg"),
                    contentDescription = "close icon",
                    modifier = Modifier.padding(10.dp).clickable(onClick = {

                    })
                )
            }
            Column(
                modifier = Modifier.padding(10.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "Tell us what happened?",
                    modifier = Modifier.padding(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 10.dp).fillMaxWidth(),
                    color = Color(0xFF232323),
                    fontSize = 10.sp,
                    fontFamily = Poppins.normal,
                    textAlign = TextAlign.Left,
                    lineHeight = 10.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // onValueChange writes each edit back into wrongs; without it the field would keep
                // showing the old value and typing would appear to do nothing. The height is fixed
                // at 100dp, and input beyond five lines scrolls inside the field.
                OutlinedTextField(
                    value = wrongs.value,
                    onValueChange = { wrongs.value = it },
                    modifier = Modifier.padding(10.dp).height(100.dp),
                    readOnly = false,
                    textStyle = TextStyle(
                        color = Color(0xFF444150),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Normal
                    ),
                    singleLine = false,
                    maxLines = 5,
                    colors = TextFieldDefaults.outlinedTextFieldColors(
                        focusedBorderColor = Color(0xFF232323),
                        unfocusedBorderColor = Color(0xFFD9D9D9),
                    ),
                    label = {
                        Text(
                            text = "Wrongs",
                            fontSize = 10.sp,
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = Poppins.normal
                        )
                    }
                )
                // The attachment area owns its own state, so nothing here can see whether the
                // attach icon was tapped.
                AttachBugScreenshot()
                // With a 30dp height and a 30dp corner radius, the rounded shape is limited to
                // half the height, 15dp, which gives the button fully round ends. Only
                // backgroundColor is overridden, so the other button colors keep their defaults.
                Button(
                    onClick = {

                    },
                    modifier = Modifier.padding(10.dp).fillMaxWidth().height(30.dp).clip(RoundedCornerShape(30.dp)),
                    enabled = true,
                    colors = ButtonDefaults.buttonColors(backgroundColor = Color(0xFF232323)),
                    content = {
                        Text(
                            text = "Send In Action",
                            fontSize = 10.sp,
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = Poppins.bold,
                            color = Color(0xFFFFFFFF)
                        )
                    }
                )
            }
        }
    }
}

/**
 * Renders either the attach prompt or the uploaded-files view, depending on a local flag.
 */
@Composable
private fun AttachBugScreenshot() {
    // Starts false; only the attach icon's click handler sets it, and only to true, so the swap
    // happens once per composition.
    val showUploadedFiles = remember { mutableStateOf(false) }
    Column(
        modifier = Modifier.padding(10.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The flag is read during composition, so setting it to true recomposes this block and
        // replaces the prompt with UploadedFiles.
        if (showUploadedFiles.value) {
            UploadedFiles()
        } else {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This is the only clickable element in this composable; the click changes the
                // shared flag and does nothing else.
                Image(
                    svgResource("icons/attach.svg"),
                    contentDescription = "close icon",
                    modifier = Modifier.padding(10.dp).clickable(onClick = {
                        showUploadedFiles.value = true
                    })
                )
                // The explicit line breaks give three lines, which matches maxLines = 3. If the
                // row is narrower than these lines, extra wrapping pushes text past three lines
                // and the ellipsis cuts off the end.
                Text(
                    text = "For better understanding\nthis bug , please attach a\nscreenshot.",
                    modifier = Modifier.padding(start = 10.dp, top = 20.dp, end = 10.dp, bottom = 20.dp),
                    color = Color(0xFF232323),
                    fontSize = 10.sp,
                    fontFamily = Poppins.bold,
                    textAlign = TextAlign.Left,
                    lineHeight = 10.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3,
                )
            }
        }
    }
}

/**
 * Takes no parameters, so it always shows the same heading and one fixed row, whatever the user
 * chose.
 */
@Composable
private fun UploadedFiles() {
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Uploaded files",
            modifier = Modifier.padding(start = 20.dp, top = 10.dp, end = 20.dp, bottom = 10.dp).fillMaxWidth(),
            color = Color(0xFF232323),
            fontSize = 12.sp,
            fontFamily = Poppins.normal,
            textAlign = TextAlign.Left,
            lineHeight = 12.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // SpaceBetween keeps the file name group at the left edge and the status icon at the
        // right.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Image(
                    svgResource("icons/file.svg"),
                    contentDescription = "close icon",
                    modifier = Modifier.padding(10.dp)
                )
                // maxLines = 3 with an ellipsis caps a longer name at three lines.
                Text(
                    text = "Software",
                    modifier = Modifier.padding(start = 10.dp, top = 10.dp, end = 10.dp, bottom = 10.dp),
                    color = Color(0xFF232323),
                    fontSize = 10.sp,
                    fontFamily = Poppins.bold,
                    textAlign = TextAlign.Left,
                    lineHeight = 10.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3
                )
            }
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Drawn without a click handler, so it works only as a static status mark beside
                // the file name.
                Image(
                    svgResource("icons/file-ok.svg"),
                    contentDescription = "close icon",
                    modifier = Modifier.padding(10.dp)
                )
            }
        }
    }
}
