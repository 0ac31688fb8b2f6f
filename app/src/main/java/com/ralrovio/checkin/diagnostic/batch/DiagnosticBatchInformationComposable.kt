/*
 * Renders the diagnostic batch setup screen as Compose UI over a
 * DiagnosticBatchInformationComponent.Model. The root composable subscribes to the model's state
 * and splits the screen into a fixed-width vendor panel, a thin divider and the batch panel. User
 * actions go back to the model as method calls: vendor query, search and selection, opening the
 * vendor form, batch and automation edits, and save. Which branches appear is decided from the
 * current state: whether the vendor form is shown, whether the vendor list is empty and whether
 * vendorId is positive. Small top-level helpers forward one argument to a model method, or set and
 * clear a shared MutableState<Boolean> that handleBackPress reads before it chooses between
 * onChangeVendor and onBack.
 */
package com.ralrovio.checkin.diagnostic.batch

import com.ralrovio.checkin.diagnostic.views.VendorFormUI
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
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Surface
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.ContentScale
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.diagnostic.views.BatchFormUI
import com.ralrovio.checkin.diagnostic.views.DeviceAutomationsSettings
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatch
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent

// Batch information screen: vendor panel on the left, batch details on the right.
@Composable
fun DiagnosticBatchInformationComponent.Model.DiagnosticBatchInformationComposable() {
    // `model` names the receiver so it can be used as a remember key, captured in lambdas and
    // passed to the helper composables that take the model as an argument.
    val model = this
    // subscribeAsState turns the component's state into Compose State, so each
    // batchInformationState(stateDelegate) read below recomposes when the state changes.
    val stateDelegate = model.state.subscribeAsState()
    // Shared with the vendor form content and the back button below, and read by handleBackPress;
    // remember keeps the flag across recompositions, so a value set by one of them survives the
    // next state update.
    val backIsFocused       = remember { mutableStateOf(false) }
    // The same FocusRequester is attached to the root Row, so requesting it moves focus onto the
    // Row itself rather than onto a child.
    val focusRequester      = remember { FocusRequester() }
    // A dedicated interaction source combined with indication = null makes the whole Row clickable
    // without drawing a ripple over the entire screen.
    val interactionSource   = remember { MutableInteractionSource() }
    // Remembered once, so the clickable modifier receives the same lambda instance on every
    // recomposition instead of a new one each time.
    val onFocusClick        = remember { { focusRequester.requestFocus(); Unit } }

    // Clicks that no child handles land on this Row and request focus for it, which takes focus
    // away from whichever text field held it.
    Row(
        modifier = Modifier
            .focusRequester(focusRequester)
            .fillMaxSize()
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onFocusClick
            )
            // A Space a field leaves unhandled (its key up) would count as a click on this Row and
            // take the focus from the field, so it stops here.
            .onKeyEvent { it.key == Key.Spacebar },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    )
    {
        // The left panel is a fixed 470 dp wide, and SpaceBetween pushes the vendor block to the
        // top and the 76 dp form or back-button row to the bottom.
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
                        // Two styled spans make up one line. The first is light grey and gets a
                        // trailing space so that the darker, heavier second span reads as a
                        // continuation of the same sentence.
                        val annotatedString = buildAnnotatedString {
                            withStyle(
                                style = SpanStyle(
                                    color = Color(0xff777777),
                                    fontSize = 19.sp,
                                    fontWeight = FontWeight.W400,
                                    fontFamily = Roboto.light
                                )
                            ) {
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

                        // For the ranges they cover, the span styles inside the annotated string
                        // override the colour and 13 sp size given here, so both parts are drawn
                        // at 19 sp.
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
                            // The Box stacks its children at the top start instead of placing them
                            // in a column. The search row and the add-vendor rows therefore share
                            // one origin and are separated only by their own top padding.
                            Box(
                                contentAlignment = Alignment.TopStart
                            ) {
                                // region VENDOR Search Content
                                if (!batchInformationState(stateDelegate).showVendorForm) {
                                    Row(
                                        modifier = Modifier.height(400.dp),
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.Top
                                    ) {
                                        val vendor = batchInformationState(stateDelegate).selectedVendor
                                        val list   = batchInformationState(stateDelegate).vendors
                                        // Keyed on model, these lambdas are rebuilt only when the
                                        // model instance changes, so ThemeSearchUI keeps receiving
                                        // the same callbacks across ordinary state updates.
                                        val doOnQuery    = remember(model) { { q: String -> model.onVendorValueChange(q) } }
                                        val doOnSearch   = remember(model) { { model.onChangeVendor() } }
                                        val doOnChange   = remember(model) { { id: Int -> model.setSelectVendor(id) } }
                                        // This one is also keyed on stateDelegate, although its
                                        // body uses only model.
                                        val doOnSelected = remember(model, stateDelegate) { { item: SearchItem -> model.onSelectVendor(item) } }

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
                                if (batchInformationState(stateDelegate).vendors.isEmpty()) {
                                    if (!batchInformationState(stateDelegate).showVendorForm) {
                                        Row(
                                            modifier = Modifier.padding(top = 100.dp),
                                            horizontalArrangement = Arrangement.Start,
                                            verticalAlignment = Alignment.Top
                                        ) {
                                            LinkButtonComposable(
                                                onClick = remember(model) {
                                                    {
                                                        // Calls onChangeVendor first, the same call the
                                                        // search action makes, and then sets the form state
                                                        // to true, which hides the search row and switches
                                                        // this block to the title branch.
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
                                            // A positive vendorId selects the edit title and
                                            // anything else selects the add title; for example, 12
                                            // gives edit, while 0 or -1 gives add.
                                            val titleText = if (batchInformationState(stateDelegate).vendorId > 0)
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
                                        // Receives the current showVendorForm flag together with
                                        // the vendor form content, so the toggle follows the same
                                        // flag that chooses the branches above.
                                        ToggleComposable(
                                            toggle = batchInformationState(stateDelegate).showVendorForm,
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
                        // The bottom row swaps between the vendor form content and the back button
                        // depending on showVendorForm. Both branches receive the same
                        // backIsFocused state, so the pressed flag carries over when the form
                        // opens or closes.
                        if (batchInformationState(stateDelegate).showVendorForm) {
                            // region vendor - visible
                            AnimatedVisibility(
                                visible = true,
                                enter = fadeIn(initialAlpha = 0.1f),
                                exit = fadeOut(animationSpec = tween(250))
                            ) {
                                DiagnosticBatchInformationContent(model, stateDelegate, backIsFocused)
                            }
                            // endregion
                        } else {
                            // region vendor - hidden
                            AnimatedVisibility(
                                visible = true,
                                enter = fadeIn(initialAlpha = 0.1f),
                                exit = fadeOut(animationSpec = tween(250))
                            ) {
                                BatchBackButton(backIsFocused, model, stateDelegate)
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
                // Keyed on model, so BatchInformation receives stable callbacks that forward the
                // form's focus requester and automation changes to the model through the top-level
                // helpers.
                val doOnFocusRequester = remember(model) { { fr: FocusRequester -> setFocusRequester(model, fr) } }
                val doOnDeviceAutomations = remember(model) { { da: DeviceAutomations -> onDeviceAutomationsSettings(model, da) } }
                BatchInformation(doOnFocusRequester, doOnDeviceAutomations)
                // Batch
            }
        }

    }
}

// Lays out the batch information screen.
@Composable
fun DiagnosticBatchInformationComponent.Model.BatchInformation(
    onFocusRequester: (focusRequester: FocusRequester) -> Unit,
    onDeviceAutomationsChange: (DeviceAutomations) -> Unit
) {
    // Subscribes to the model state again because this composable receives only callbacks. Reads
    // of state2.value in this scope recompose it whenever the component state changes.
    val state2 = state.subscribeAsState()

    Column(
        Modifier
            .fillMaxSize()
            .background(Color.White), verticalArrangement = Arrangement.SpaceBetween
    ) {

        // SpaceBetween on a full-width row with a single Column child keeps the heading block
        // against the start edge.
        Row(
            Modifier.fillMaxWidth(),
            Arrangement.SpaceBetween,
            Alignment.Top
        ) {
            Column {
                Row(
                    Modifier.padding(start = 83.dp, end = 36.dp, top = 45.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // FillHeight scales the icon to the 42 dp height and derives its width from
                    // the image's aspect ratio.
                    Image(
                        painter = svgResource("images/cursor.png"),
                        contentDescription = "",
                        modifier = Modifier
                            .height(42.dp),
                        contentScale = ContentScale.FillHeight
                    )
                    Text(
                        text = stringResource(MR.strings.diagnostic_batch_info),
                        color = Color(0xFF434343),
                        fontSize = 27.sp,
                        fontWeight = FontWeight(500),
                        fontFamily = Roboto.regular,
                        lineHeight = 24.sp,
                        overflow = TextOverflow.Ellipsis,
                    )
                }

                Row(
                    Modifier.padding(start = 102.dp, top = 5.dp)
                ) {
                    Text(
                        text = stringResource(MR.strings.diagnostic_batch_info_help),
                        color = Color(0xFF777777),
                        fontSize = 19.sp,
                        fontFamily = Roboto.regular,
                        lineHeight = 24.sp,
                        overflow = TextOverflow.Ellipsis,
                    )
                }

            }
        }

        // The Box lets later children draw on top of earlier ones, which the optional overlay at
        // the end relies on.
        Box(modifier = Modifier.fillMaxSize()) {

            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(start = 102.dp, end = 95.dp, top = 62.dp),
                Arrangement.SpaceBetween, Alignment.CenterVertically
            ) {
                Column(
                    Modifier
                        .width(600.dp)
                ) {

                    // The second argument is true for every poNumberIsValid value except FAIL, so
                    // a status that has not been checked yet still counts as valid.
                    BatchFormUI(
                        state2.value.deviceBatch,
                        state2.value.poNumberIsValid != ErrorStatus.FAIL,
                        onFocusRequester
                    ) {
                        // Each edit the form reports is passed on as the DeviceBatch value the
                        // form emits.
                        onBatchUpdate(it)
                    }

                    // device automations for the batch
                    DeviceAutomationsSettings(
                        deviceAutomations = state2.value.deviceAutomationsForBatch,
                        onChange = { onDeviceAutomationsChange(it) }
                    )
                }
            }

            // align(BottomEnd) pins the picture and the save button to the lower right corner of
            // the Box, independent of how tall the form row above grows.
            Column(
                Modifier
                    .padding(end = 52.dp, bottom = 36.dp)
                    .align(Alignment.BottomEnd),
                horizontalAlignment = Alignment.End
            ) {
                Image(
                    painter = svgResource("images/batchesBox.png"),
                    contentDescription = "",
                    modifier = Modifier.height(225.dp),
                    contentScale = ContentScale.FillHeight
                )

                Spacer(Modifier.height(100.dp))

                // Enabled only while enableSaveBatch is true in the current state; pressing it
                // calls onSaveBatch on the model.
                ThemeButton(
                    {
                        onSaveBatch()
                    }, stringResource(MR.strings.login_sign_in_continue),
                    state2.value.enableSaveBatch,
                    modifier = Modifier
                        .padding(end = 20.dp)
                )

            }


            // disable user interaction if vendor is not registered
            if (state2.value.vendorId <= 0) {
                // Shown for a vendorId of zero or below. As the last child of the Box, the
                // half-opaque white sheet is drawn over the form, the picture and the save button.
                Row(
                    Modifier
                        .fillMaxSize()
                ) {
                    Surface(
                        modifier = Modifier
                            .fillMaxSize()
                            .alpha(0.5f),
                        color = Color.White,
                        contentColor = Color.White
                    ) {
                    }
                }
            }

        }

    }
}

/**
 * Does nothing unless backIsFocused is true. Then vendorId decides: with a stored vendor, for
 * example 5, it calls onChangeVendor; with 0 or a negative id it calls onBack.
 */
internal fun handleBackPress(
    model: DiagnosticBatchInformationComponent.Model,
    backIsFocused: MutableState<Boolean>,
    state: State<DiagnosticBatchInformationComponent.State>,
) {
    if (backIsFocused.value) {
        if (batchInformationState(state).vendorId > 0) {
            model.onChangeVendor()
        } else {
            model.onBack()
        }
    }
}
/**
 * Forwards the focus requester supplied by the batch form to the model, which BatchInformation
 * reaches through a remembered lambda.
 */
internal fun setFocusRequester(
    model: DiagnosticBatchInformationComponent.Model,
    it: FocusRequester,
) {
    model.setFocusRequester(it)
}
/**
 * Forwards a changed DeviceAutomations value to the model's onSetDeviceAutomationsSettings,
 * unchanged.
 */
internal fun onDeviceAutomationsSettings(
    model: DiagnosticBatchInformationComponent.Model,
    it: DeviceAutomations,
) {
    model.onSetDeviceAutomationsSettings(it)
}
/**
 * Calls the screen composable for the given model as a plain function instead of as an extension
 * call on the model.
 */
@Composable
private fun restartDiagnosticBatchInformation(model: DiagnosticBatchInformationComponent.Model) {
    model.DiagnosticBatchInformationComposable()
}
/**
 * Returns state.value. When it is called during composition the read is tracked, so the calling
 * scope recomposes when the component state changes.
 */
private fun batchInformationState(state: State<DiagnosticBatchInformationComponent.State>) = state.value
/**
 * Passes the edited DeviceBatch straight to model.onBatchUpdate.
 */
private fun onBatchUpdate(
    model: DiagnosticBatchInformationComponent.Model,
    it: DeviceBatch,
) {
    model.onBatchUpdate(it)
}
/**
 * Invokes the given callback with the value, adding nothing of its own.
 */
private fun notifyDeviceAutomationsChange(
    onDeviceAutomationsChange: (DeviceAutomations) -> Unit,
    it: DeviceAutomations,
) {
    onDeviceAutomationsChange(it)
}
/**
 * Calls BatchInformation on the given model with the two callbacks passed through as they are.
 */
@Composable
private fun restartBatchInformation(
    model: DiagnosticBatchInformationComponent.Model,
    onFocusRequester: (FocusRequester) -> Unit,
    onDeviceAutomationsChange: (DeviceAutomations) -> Unit,
) {
    model.BatchInformation(onFocusRequester, onDeviceAutomationsChange)
}
/**
 * Clears the pressed flag that handleBackPress checks first; the pointer event itself is not read.
 */
private fun onBackPointerUp(
    backIsFocused: MutableState<Boolean>,
    event: PointerEvent,
) {
    backIsFocused.value = false
}
/**
 * Sets the pressed flag, so a later handleBackPress call acts on it; the event itself is not read.
 */
private fun onBackPointerDown(
    backIsFocused: MutableState<Boolean>,
    event: PointerEvent,
) {
    backIsFocused.value = true
}

// The vendor form shown while the toggle is open: edits go to the model, which validates them.
@Composable
private fun vendorToggleContent(
    model: DiagnosticBatchInformationComponent.Model,
    stateDelegate: State<DiagnosticBatchInformationComponent.State>,
) {
    // The vendor is read from current state, so any change the model makes to it flows back into
    // the form on the next recomposition, while each callback is a direct reference to a model
    // method.
    VendorFormUI(
        vendor = batchInformationState(stateDelegate).vendor,
        onEmailValidation = model::onEmailError,
        onPhoneValidation = model::onPhoneError,
        onVendorChange = model::onVendorUpdate,
    )
}
