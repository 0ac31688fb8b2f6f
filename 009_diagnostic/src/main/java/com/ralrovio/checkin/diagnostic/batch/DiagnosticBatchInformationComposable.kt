package com.ralrovio.checkin.diagnostic.batch

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.localization.MR
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.uiControls.LinkButtonComposable
import com.ralrovio.checkin.base.uiControls.ThemeSearchUI
import com.ralrovio.checkin.base.uiControls.ToggleComposable
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.DeviceAutomations
import com.ralrovio.checkin.model.SearchItem

import dev.icerock.moko.resources.compose.stringResource

// Batch information screen: vendor panel on the left, batch details on the right.
@Composable
fun DiagnosticBatchInformationComponent.Model.DiagnosticBatchInformationComposable() {
    val model = this
    // subscribeAsState turns the component's state into Compose State, so each
    // uiState(stateDelegate) read below recomposes when the state changes.
    val stateDelegate = model.state.subscribeAsState()
    // Declared at this level and passed to both the visible and hidden vendor-form content, so the
    // flag stays put when showVendorForm flips and the other branch is composed.
    val backIsFocused       = remember { mutableStateOf(false) }
    val focusRequester      = remember { FocusRequester() }
    val interactionSource   = remember { MutableInteractionSource() }
    // Remembered so the clickable below keeps the same lambda across recompositions instead of
    // receiving a new instance each time.
    val onFocusClick        = remember { { focusRequester.requestFocus() } }

    // focusRequester sits before clickable so that it binds to the focus target clickable adds. A
    // tap on any empty part of the screen then moves focus onto this Row and away from whichever
    // field held it.
    Row(
        modifier = Modifier
            .focusRequester(focusRequester)
            .fillMaxSize()
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onFocusClick
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    )
    {
        // Fixed 470dp width. SpaceBetween pushes the 76dp vendor-form row to the bottom of the
        // panel and keeps the vendor block at the top.
        Column( //  LEFT PANEL
            modifier = Modifier
                .width(470.dp)
                 .background(Color.White)
                .fillMaxHeight(),

            verticalArrangement = Arrangement.SpaceBetween
        )
        {
            // VENDOR
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        modifier = Modifier
                            .padding(
                                start = 53.dp,
                                top = 45.dp,
                                end = 36.dp,
                                bottom = 5.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = stringResource(MR.strings.diagnostic_batch_vendor),
                            color = Color(0xff434343),
                            fontSize = 33.sp,
                            fontWeight = FontWeight(700),
                            fontFamily = Roboto.bold,
                            lineHeight = 19.sp,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    Row(
                        modifier = Modifier
                            .padding(
                                start = 53.dp,
                                end = 45.dp,
                                bottom = 85.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        val annotatedString = buildAnnotatedString {
                            withStyle(
                                style = SpanStyle(
                                    color = Color(0xff777777),
                                    fontSize = 19.sp,
                                    fontWeight = FontWeight.W400,
                                    fontFamily = Roboto.light
                                )
                            ) {
                                // The trailing space separates the light first part from the
                                // heavier second part, since the two are appended back to back.
                                append(MR.strings.diagnostic_batch_vendor_assign_1.localized() + " ")
                            }

                            withStyle(
                                style = SpanStyle(
                                    color = Color(0xff434343),
                                    fontSize = 19.sp,
                                    fontWeight = FontWeight.W500,
                                    fontFamily = Roboto.regular
                                )
                            ) {
                                append(MR.strings.diagnostic_batch_vendor_assign_2.localized() )
                            }
                        }

                        // Every character of annotatedString carries its own SpanStyle, so the
                        // 19sp sizes and span colours win over this Text's 13sp and colour.
                        Text(
                            text = annotatedString,
                            color = Color(0xff777777),
                            fontSize = 13.sp,
                            fontWeight = FontWeight(400),
                            fontFamily = Roboto.regular,
                            overflow = TextOverflow.Ellipsis
                        )
                    }

                    // Vendor Search UI & Toggle
                    Row(
                        modifier = Modifier
                            .padding(
                                start = 53.dp,
                                end = 59.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Column(
                            modifier = Modifier,
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        )
                        {
                            // The Box stacks its children from the same top-left corner. The
                            // search row and the add or toggle rows overlap, and their top
                            // paddings place them relative to that corner.
                            Box(
                                contentAlignment = Alignment.TopStart
                            ) {
                                // region VENDOR Search Content
                                if (!uiState(stateDelegate).showVendorForm) {
                                    // The fixed 400dp height reserves room for the search UI
                                    // whether or not its results are showing.
                                    Row(
                                        modifier = Modifier.height(400.dp),
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.Top
                                    ) {
                                        val vendor = uiState(stateDelegate).selectedVendor
                                        val list   = uiState(stateDelegate).vendors
                                        // These callbacks are remembered per model so
                                        // ThemeSearchUI gets stable lambdas and a new model
                                        // rebuilds them.
                                        val doOnQuery    = remember(model) { { q: String -> vendorQueryChanged(model, q) } }
                                        val doOnSearch   = remember(model) { { model.onChangeVendor() } }
                                        val doOnChange   = remember(model) { { id: Int -> vendorIdChanged(model, id) } }
                                        // Keyed on stateDelegate as well, because this lambda
                                        // captures it along with model.
                                        val doOnSelected = remember(model, stateDelegate) { { item: SearchItem -> vendorSelected(model, stateDelegate, item) } }

                                        ThemeSearchUI(
                                            vendor = vendor,
                                            vendors = list,
                                            onQueryChanged = doOnQuery,
                                            onSearch = doOnSearch,
                                            onChangeVendor = doOnChange,
                                            onChangeVendorItem = doOnSelected
                                        )
                                    }
                                }
                                // endregion

                                // region VENDOR - add new vendor
                                if (uiState(stateDelegate).vendors.isEmpty()) {
                                    // Reached only while the vendor list is empty. With the form
                                    // hidden, an add link is offered; with the form shown, a title
                                    // is shown in its place.
                                    if (!uiState(stateDelegate).showVendorForm) {
                                        Row(
                                            modifier = Modifier.padding(top = 100.dp),
                                            horizontalArrangement = Arrangement.Start,
                                            verticalAlignment = Alignment.Top
                                        ) {
                                            LinkButtonComposable(
                                                link = remember(model) {
                                                    {
                                                        // The link first makes the same onChangeVendor call
                                                        // the search UI uses, and only then opens the form.
                                                        model.onChangeVendor()
                                                        model.setVendorFormState(true)
                                                    }
                                                },
                                                text = "+ " + stringResource(MR.strings.diagnostic_batch_vendor_add),
                                                textStyle = TextStyle(
                                                    color = Color(0xff777777),
                                                    fontSize = 15.sp,
                                                    fontWeight = FontWeight(700),
                                                    fontFamily = Roboto.bold,
                                                    lineHeight = 18.sp
                                                )
                                            )
                                        }
                                    } else {
                                        Row(
                                            modifier = Modifier.padding(
                                                start = 10.dp,
                                                top = 50.dp,
                                                end = 10.dp),
                                            horizontalArrangement = Arrangement.Start,
                                            verticalAlignment = Alignment.Top
                                        ) {
                                            // A vendorId above zero means an existing vendor is
                                            // being edited. Zero or a negative id gets the add
                                            // title.
                                            val titleText = if (uiState(stateDelegate).vendorId > 0)
                                                stringResource(MR.strings.diagnostic_batch_vendor_edit)
                                            else
                                                stringResource(MR.strings.diagnostic_batch_vendor_add)

                                            Text(
                                                text = titleText,
                                                color = Color(0xff434343),
                                                fontSize = 20.sp,
                                                fontWeight = FontWeight(500),
                                                fontFamily = Roboto.bold,
                                                lineHeight = 23.sp,
                                                overflow = TextOverflow.Ellipsis
                                            )
                                        }
                                    }
                                    Row(
                                        modifier = Modifier.padding(top = 100.dp),
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.Top
                                    ) {
                                        // The toggle mirrors showVendorForm, so it stays in step
                                        // with the form row at the bottom of the left panel.
                                        ToggleComposable(
                                            toggle = uiState(stateDelegate).showVendorForm,
                                            content = { vendorToggleContent(model, stateDelegate) }
                                        )
                                    }
                                }
                                // endregion

                            }
                        } // end column
                    }
                }
            }
            // region VENDOR -FORM
            Row(
                modifier = Modifier
                    .padding(
                        start = 52.dp,
                        end = 40.dp)
                    .height(76.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                )
                {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .fillMaxHeight(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    )
                    {
                        // visible is fixed at true in both branches. Each branch therefore fades
                        // in from alpha 0.1 whenever it enters composition, and flipping
                        // showVendorForm swaps one branch out of composition for the other.
                        if (uiState(stateDelegate).showVendorForm) {
                            // region vendor - visible
                            AnimatedVisibility(
                                visible = true,
                                enter = fadeIn(initialAlpha = 0.1f),
                                exit = fadeOut(animationSpec = tween(250))
                            ) {
                                // this is the AnimatedVisibilityScope, handed down so the form
                                // content can run its own enter and exit animations inside it.
                                vendorFormVisibleContent(stateDelegate, model, backIsFocused, this)
                            }
                            // endregion
                        } else {
                            // region vendor - hidden
                            AnimatedVisibility(
                                visible = true,
                                enter = fadeIn(initialAlpha = 0.1f),
                                exit = fadeOut(animationSpec = tween(250))
                            ) {
                                vendorFormHiddenContent(stateDelegate, model, backIsFocused, this)
                            }
                            // endregion
                        }
                    }
                }
            }
            // endregion
        }

        // vertical line
        Column(
            modifier = Modifier
                .width(2.dp)
                .fillMaxHeight()
                .background(Color.LightGray),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ){}

        // BATCH
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Remembered per model, so BatchInformation receives the same callbacks until the
                // model changes.
                val doOnFocusRequester = remember(model) { { fr: FocusRequester -> bindFocusRequester(model, fr) } }
                val doOnDeviceAutomations = remember(model) { { da: DeviceAutomations -> deviceAutomationsChanged(model, da) } }
                BatchInformation(model, doOnFocusRequester, doOnDeviceAutomations)
                // Batch
            }
        }

    }
}
