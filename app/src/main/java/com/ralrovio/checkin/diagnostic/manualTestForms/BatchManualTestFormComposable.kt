/*
 * Renders the manual-test step of a batch check-in form in Compose: a header, a scrollable card
 * list of device fields, and a cancel button. GetManualTestForm builds that list from five
 * per-field builders. Each builder wraps one row composable in a card followed by an empty card.
 * Each row reads the current DeviceManualTest and reports an edit by passing a copy, with one
 * field changed, to the model's onTestChange. The choice rows go through
 * CheckInManualTestFormButtonSelector, which keeps local selection, "Other" text and toggle state,
 * delays button picks by 100 ms and opens a text field for free input. Focus passes between rows
 * through FocusRequester values, and once the state marks the IMEI as verified, IMEI editing is
 * disabled and the model field turns read-only.
 */
package com.ralrovio.checkin.diagnostic.manualTestForms

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.CardUIWithScrollbar
import com.ralrovio.checkin.base.uiControls.NoBorderButton
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.base.views.ChangeFeatureAlert
import com.ralrovio.checkin.model.CustomColors
import com.ralrovio.logger.Logger
import dev.icerock.moko.resources.compose.stringResource
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.ralrovio.checkin.model.CardWithScrollbarItem
import com.ralrovio.checkin.presentation.device.DeviceTest
import com.ralrovio.checkin.server.model.device.DeviceTypes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalFocusManager
import com.ralrovio.checkin.model.StringItem
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.unit.Dp
import com.ralrovio.checkin.base.uiControls.ToggleComposable
import com.ralrovio.logger.i
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.compose.material.Divider
import androidx.compose.runtime.setValue
import androidx.compose.material.Surface
import androidx.compose.material.TextField
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import com.ralrovio.checkin.base.uiControls.TableButton
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.ralrovio.checkin.base.uiControls.ManualFormCustomTextField

/**
 * Logger tagged with the component class's simple name; the `!!` holds because a named class
 * always has a simple name. The focus code below uses it to log, at info level, exceptions thrown
 * by requestFocus.
 */
private val logger = Logger(BatchManualTestFormComponent::class.simpleName!!)


/** Child content of the testing screen for the manual form step. */
@Composable
fun BatchManualTestFormContent(component: BatchManualTestFormComponent) = component.model.BatchManualTestFormComposable()

/**
 * Renders the step from the model, which is the receiver, so the field builders can be handed it
 * as a non-null model that receives every edit.
 */
@Composable
fun BatchManualTestFormComponent.Model.BatchManualTestFormComposable()
{
	// subscribeAsState turns the model's observable state into Compose state; reading
	// state.deviceManualTestDetail below registers this composable as a reader, so each new state
	// value rebuilds the rows with the latest test.
	val state by this.state.subscribeAsState()

	// Flag for the change-feature alert, kept across recompositions by remember; the alert at the
	// end of this function is shown only while it is true.
	var showChangeFeatureAlert = remember { mutableStateOf(false) }

	// The outer column fills the screen, and SpaceBetween spreads its children vertically.
	Column(
		modifier = Modifier.fillMaxSize(),
		verticalArrangement = Arrangement.SpaceBetween,
		horizontalAlignment = Alignment.Start
	)
	{
		Box(
			contentAlignment = Alignment.TopStart
		)
		{
			Row(
				horizontalArrangement = Arrangement.Start,
				verticalAlignment = Alignment.Top
			)
			{
				// Stacks three rows: a 130 dp header, a 500 dp row holding the field list, and the
				// cancel row.
				Column(
					verticalArrangement = Arrangement.SpaceBetween,
					horizontalAlignment = Alignment.Start,
					content =
					{
						Row(
							modifier = Modifier
								.height(130.dp)
								.fillMaxWidth()
								.padding(top = 32.dp),
							verticalAlignment = Alignment.Top
						)
						{
							Column(
								verticalArrangement = Arrangement.Top,
								horizontalAlignment = Alignment.Start
							)
							{
								// Header icon with an empty content description, so it carries no
								// accessibility label.
								Image(
									svgResource("icons/add-device-manually.svg"),
									"",
									modifier = Modifier.padding(start = 32.dp),
									contentScale = ContentScale.FillHeight
								)
							}
							Column(
								modifier = Modifier
									.padding(start = 10.dp),
								verticalArrangement = Arrangement.Top,
								horizontalAlignment = Alignment.Start
							)
							{
								// Title and subtitle come from the localized resources in
								// MR.strings.
								Text(
									stringResource(MR.strings.diagnostic_manual_test),
									color = Color(0xFF434343),
									fontSize = 28.sp,
									fontWeight = FontWeight.Normal,
									fontFamily = Roboto.light,
									lineHeight = 28.sp,
									overflow = TextOverflow.Ellipsis
								)
								Text(
									stringResource(MR.strings.diagnostic_manual_test_subtitle),
									color = Color(0xFF777777),
									fontSize = 17.sp,
									fontWeight = FontWeight.Normal,
									fontFamily = Roboto.light,
									lineHeight = 19.sp,
									overflow = TextOverflow.Ellipsis
								)
							}
						}

						Row(
							modifier = Modifier
								.fillMaxWidth()
								.height(500.dp)
							,
							horizontalArrangement = Arrangement.Start,
							verticalAlignment = Alignment.Top
						)
						{
							// Builds the field cards with enabled fixed to true and this model as
							// the receiver of edits. Five builders with two items each give ten
							// items, in the order IMEI, model, brand, colour, cannot-be-tested.
							// Copying into an ArrayList hands CardUIWithScrollbar its own list
							// instance.
							val manualTestFormListItem = ArrayList(GetManualTestForm(state.deviceManualTestDetail, true, this@BatchManualTestFormComposable))

							// The field list is passed as items, and the content slot given here
							// is an empty column.
							CardUIWithScrollbar(
								1009.dp,
								741.dp,
								items = manualTestFormListItem,
								content = {

									Column()
									{

									}

								})
						}

						Row(
							modifier = Modifier
								.fillMaxWidth()
								.padding(start = 20.dp)
							,
							horizontalArrangement = Arrangement.Start,
							verticalAlignment = Alignment.Bottom
						)
						{
							// Cancel delegates straight to the model's onCancel; no local state is
							// reset here.
							NoBorderButton(
								stringResource(MR.strings.checkins_device_selection_cancel),
								{ onCancel() },
								customColors = CustomColors(
									fontFamily = Roboto.regular,
									background = Color.White,
									textColor = Color(0xFF434343),
									fontSize = 18.sp,
									lineHeight = 21.sp
								),
								contentPadding = PaddingValues(10.dp)
							)
						}

					})
			}
		}
	}

	// Both dismiss callbacks clear the flag, so either one hides the alert on the next
	// recomposition; the middle argument is passed as null.
	if (showChangeFeatureAlert.value)
	{
		ChangeFeatureAlert(
			{ showChangeFeatureAlert.value = false },
			null,
			{ showChangeFeatureAlert.value = false })
	}
}

// Composable functions that build the card lists for the device manual test form: the
// main form, the cannot-be-tested card, and the model, brand, colour and IMEI cards.
@Composable
fun GetManualTestForm(
    manualTest: DeviceTest.DeviceManualTest
    , enabled: Boolean
    , model: BatchManualTestFormComponent.Model?
): List<CardWithScrollbarItem> {
    // Holds the FocusRequester of the cannot-be-tested row's first button. It starts as a fresh
    // requester and is replaced when that button reports its own. Because it is MutableState, the
    // replacement recomposes this function, and the colour row then receives the new value through
    // nextFieldFocused.
    val cantBeTestedFocus = remember { mutableStateOf(FocusRequester()) }
    // The order of rows in the result is set by the concatenation at the end, not by the order of
    // these calls.
    val deviceImei = GetManualTestFormImei(
        manualTest = manualTest
        ,
        enabled = enabled
        , model = model
    )
    val deviceModel = GetManualTestFormModel(
        manualTest = manualTest
        ,
        enabled = enabled
        , model = model
    )
    val deviceBrand = GetManualTestFormBrand(
        manualTest = manualTest
        ,
        enabled = enabled
        , model = model
    )
    // Only the colour row gets a next-field target, so Done in its "Other" text field sends focus
    // to the cannot-be-tested buttons rather than to the generic next element.
    val deviceColor = GetManualTestFormColor(
        manualTest = manualTest
        ,
        enabled = enabled
        , model = model
        , nextFieldFocused = cantBeTestedFocus.value
    )
    val cantBeTested = GetManualTestFormCantBeTested(
        manualTest = manualTest
        ,
        enabled = enabled
        , cantBeTestedFocus = cantBeTestedFocus
        , model = model
    )

    // Each builder returns two items, so the concatenation yields ten. For example, the IMEI card
    // is item 0 and the cannot-be-tested card is item 8, and each card is followed by an empty
    // item.
    return deviceImei + deviceModel + deviceBrand + deviceColor + cantBeTested
}

/**
 * Wraps the cannot-be-tested selector in a card and passes the shared focus holder through, so the
 * selector can publish its first button's requester.
 */
@Composable
fun GetManualTestFormCantBeTested(
    manualTest: DeviceTest.DeviceManualTest
    , enabled: Boolean
    , cantBeTestedFocus: MutableState<FocusRequester>
    , model: BatchManualTestFormComponent.Model?
): List<CardWithScrollbarItem> {
    // The when has no else branch, so as an expression it compiles only if the listed DeviceTypes
    // cases cover every value. All nine cases yield the same two-item list: an item holding the
    // row, followed by an empty CardWithScrollbarItem.
    return when (manualTest.type) {
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.OTHER,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem(
                content = {
                    CheckInManualTestFormCantBeTested(
                        manualTest = manualTest
                        , enabled = enabled
                        , model = model
                        , cantBeTestedFocus = cantBeTestedFocus
                    )
                }
            )
            , CardWithScrollbarItem { }
        )
    }
}

/**
 * Card for the device model row, using the same nine-case when and trailing empty item as the
 * other builders.
 */
@Composable
fun GetManualTestFormModel(
    manualTest: DeviceTest.DeviceManualTest
    , enabled: Boolean
    , model: BatchManualTestFormComponent.Model?
): List<CardWithScrollbarItem> {
    return when (manualTest.type) {
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.OTHER,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem(
                content = {
                    CheckInManualTestFormModel(
                        manualTest = manualTest
                        , enabled = enabled
                        , model = model
                    )
                }
            )
            , CardWithScrollbarItem { }
        )
    }
}

/**
 * Card for the brand row; its row shows the manufacturer as text and also as an editable field.
 */
@Composable
fun GetManualTestFormBrand(
    manualTest: DeviceTest.DeviceManualTest
    , enabled: Boolean
    , model: BatchManualTestFormComponent.Model?
): List<CardWithScrollbarItem> {
    return when (manualTest.type) {
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.OTHER,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem(
                content = {
                    CheckInManualTestFormBrand(
                        manualTest = manualTest
                        , enabled = enabled
                        , model = model
                    )
                }
            )
            , CardWithScrollbarItem { }
        )
    }
}

/**
 * Card for the colour row. nextFieldFocused defaults to null, and in that case Done in the
 * colour's "Other" field moves focus to the next element in focus order.
 */
@Composable
fun GetManualTestFormColor(
    manualTest: DeviceTest.DeviceManualTest
    , enabled: Boolean
    , model: BatchManualTestFormComponent.Model?
    , nextFieldFocused: FocusRequester? = null
): List<CardWithScrollbarItem> {
    return when (manualTest.type) {
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.OTHER,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem(
                content = {
                    CheckInManualTestFormColor(
                        manualTest = manualTest
                        , enabled = enabled
                        , model = model
                        , nextFieldFocused = nextFieldFocused
                    )
                }
            )
            , CardWithScrollbarItem { }
        )
    }
}

/**
 * Card for the IMEI row; the wrapped row also checks the model's imeiVerified flag before allowing
 * edits.
 */
@Composable
fun GetManualTestFormImei(
    manualTest: DeviceTest.DeviceManualTest,
    enabled: Boolean,
    model: BatchManualTestFormComponent.Model?,
): List<CardWithScrollbarItem> {
    return when (manualTest.type) {
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.OTHER,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem(
                content = {
                    CheckInManualTestFormImei(
                        manualTest = manualTest
                        , model = model
                        , enabled = enabled
                    )
                }
            )
            , CardWithScrollbarItem { }
        )
    }
}

/**
 * One option button of a selector. It highlights itself when currentValue equals value.id, hands
 * its FocusRequester to the caller through onFocusRequester, and routes a Tab press either to
 * onTab or to the focus manager.
 */
@Composable
fun ButtonSelection(
    value: StringItem,
    currentValue: String,
    enabled: Boolean,
    onTab: (() -> Unit)? = null,
    onFocusRequester: ((FocusRequester) -> Unit)? = null,
    onClick: (String) -> Unit,
) {
    // Focus manager of the current composition, used for the default Tab behaviour.
    val focusManager = LocalFocusManager.current
    // The requester is remembered for the button's lifetime, so the same instance is attached
    // through focusRequester and reported to the caller on every composition.
    val fRequester = remember { FocusRequester() }
    // This runs on every composition, not only the first; a caller that stores the requester in
    // state receives the same instance each time because it is remembered.
    onFocusRequester?.invoke(fRequester)

    val elevation = ButtonDefaults.elevation(
        defaultElevation = 0.dp,
    )

    val shape = RoundedCornerShape(7.dp)

    // Selection is decided by comparing currentValue with value.id. For example, with currentValue
    // "White" only the button whose id is "White" gets the white background, and the rest get the
    // grey one; disabled buttons follow the same rule.
    val colors = ButtonDefaults.buttonColors(
        backgroundColor = if (currentValue == value.id) Color.White else Color(0xFFEFEFEF),
        contentColor = if (currentValue == value.id) Color.White else Color(0xFFEFEFEF),
        disabledBackgroundColor = if (currentValue == value.id) Color.White else Color(0xFFEFEFEF),
        disabledContentColor = if (currentValue == value.id) Color.White else Color(0xFFEFEFEF)
    )

    val padding = PaddingValues(start = 10.dp, end = 10.dp)

    // The selected button also gets the coloured 1 dp border, while unselected ones get a border
    // matching their background.
    val border = BorderStroke(
        width = 1.dp,
        color = if (currentValue == value.id) Color(0xFF626FF5) else Color(0xFFEFEFEF)
    )

    // Width is capped at 180 dp, and the hand pointer shows only when the button is enabled. The
    // key handler is remembered per onTab and focusManager pair, so a new lambda is made only when
    // either of them changes.
    val modifier = Modifier
        .widthIn(min = 0.dp, max = 180.dp)
        .focusRequester(fRequester)
        .pointerHoverIcon(if (!enabled) PointerIcon.Default else PointerIcon.Hand)
        .onKeyEvent(remember(onTab, focusManager) {
            {
                // Tab moves focus to the next element unless the caller handles it
                if (it.key == Key.Tab && it.type == KeyEventType.KeyDown) {
                    // A given onTab replaces the default move rather than adding to it; the
                    // "Other" buttons pass a handler that enters their text field when it is open.
                    if (onTab == null) {
                        focusManager.moveFocus(FocusDirection.Next)
                    } else {
                        onTab.invoke()
                    }
                }
                // Returns true for every key event, so each event is reported as consumed whether
                // or not it was a Tab press.
                true
            }
        })

    // A click reports the id first and then pulls focus onto this button. requestFocus throws when
    // the requester is not attached; such an exception is logged at info level and swallowed.
    Button(
        onClick = remember(value, onClick) {
            {
                onClick(value.id)
                try {
                    fRequester.requestFocus()
                } catch (ignore: Exception) {
                    logger.i(ignore)
                }
            }
        },
        modifier = modifier,
        enabled = enabled,
        elevation = elevation,
        shape = shape,
        border = border,
        colors = colors,
        contentPadding = padding
    ) {
        // The label shows value.text, while value.id is used only for selection and for the
        // callback.
        buttonLabel(value)
    }

    // Keyed on Unit, so focus is requested once when the button enters composition and not on
    // later recompositions; the dispose step does nothing.
    DisposableEffect(Unit) { requestFocusEffect(fRequester) }
}

/**
 * Builds a labelled choice row: a title, one or two rows of option buttons, an optional "Other"
 * button, and a text field shown while toggle is true. A pick from the fixed rows reaches
 * onDeviceChange after a 100 ms delay, while "Other" text is reported on every edit.
 */
@Composable
fun CheckInManualTestFormButtonSelector(
    value: String,
    title: String,
    otherText: String = "",
    otherCaption: StringItem = StringItem(
        id = "Other",
        text = stringResource(MR.strings.checkins_select_device_other)
    ),
    placeholder: String = stringResource(MR.strings.diagnostic_manual_test_answer),
    firstRow: List<StringItem>,
    secondRow: List<StringItem> = emptyList(),
    showOtherInFirstRow: Boolean = false,
    showOtherInSecondRow: Boolean = false,
    enabled: Boolean,
    otherInFirstRowOrientation: String = "Right", // - ORIENTATION OF OTHER IN FIRST ROW - LEFT and RIGHT.
    startPadding: Dp,
    nextFieldFocused: FocusRequester? = null,
    onFocusRequester: ((FocusRequester) -> Unit)? = null,
    onDeviceChange: (String) -> Unit
) {
    val focusManager = LocalFocusManager.current
    // Requester for the "Other" text field. It is held in state because the field's modifier reads
    // it and the "Other" Tab handler focuses it.
    val otherFocusRequester = remember { mutableStateOf(FocusRequester()) }
    // True while the "Other" text field is shown; the fixed-row buttons set it to false and the
    // "Other" button flips it.
    var toggle = remember { mutableStateOf(false) }
    // Seeded from value only on first composition; later changes of value reach it only through
    // the remember block below.
    var selectedValue = remember { mutableStateOf(value) }
    var otherValue = remember { mutableStateOf("") }

    // True when value equals the id of some first-row option; the next line checks the second row
    // the same way.
    val isOtherInFirstRow = firstRow.any { it.id == value }
    val isOtherInSecondRow = secondRow.any { it.id == value }
    // Job of the last pending delayed report; a first-row click cancels it while it is still
    // active, so only the latest pick within the delay gets reported.
    var btnJob: Job? = null
    val coroutine = rememberCoroutineScope()
    // If the selected value is different from the options
    remember(value) {
        if (!isOtherInFirstRow && !isOtherInSecondRow && value.isNotEmpty()) {
            selectedValue.value = otherCaption.id
            otherValue.value = value
            toggle.value = true
        }
        // Returns Unit because remember is used here only for its side effect.
        Unit
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column {
            Row(
                verticalAlignment = Alignment.Top
            ) {
                Column {
                    Row(
                        modifier = Modifier
                            .padding(
                                start = 32.dp,
                                top = 10.dp,
                                end = 21.dp,
                                bottom = 20.dp
                            )
                            .width(150.dp)
                    ) {
                        Text(
                            text = title,
                            color = Color(0xFF434343),
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = Roboto.regular,
                            lineHeight = 18.sp,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
                Column(
                    modifier = Modifier
                        .padding(start = startPadding)
                ) {
                    Row {
                        // "Left" places the "Other" button before the first-row options; an
                        // orientation other than "Left" or "Right" shows no first-row "Other"
                        // button.
                        if (showOtherInFirstRow && otherInFirstRowOrientation == "Left") {
                            Column(
                                modifier = Modifier.padding(end = 12.dp)
                            ) {
                                ButtonSelection(
                                    otherCaption,
                                    selectedValue.value,
                                    enabled,
                                    onClick = remember {
                                        { id: String ->
                                            toggle.value = !toggle.value
                                            selectedValue.value = id
                                        }
                                    }
                                )
                            }
                        }
                        // Only the button at index 0 receives onFocusRequester, so the requester
                        // published to the caller belongs to the first option; both branches
                        // otherwise handle clicks the same way.
                        firstRow.forEachIndexed { index, item ->
                            Column(
                                modifier = Modifier.padding(end = 12.dp)
                            ) {
                                if (index == 0) {
                                    ButtonSelection(
                                        item,
                                        selectedValue.value,
                                        enabled,
                                        onFocusRequester = onFocusRequester,
                                        onClick = { id ->
                                            toggle.value = false
                                            if (btnJob?.isActive == true) btnJob?.cancel()
                                            selectedValue.value = id
                                            btnJob = coroutine.launch {
                                                // Example: clicking Black and then White within 100
                                                // ms cancels Black's job, and White's job finds
                                                // selectedValue still "White" and reports it.
                                                delay(100)
                                                // Re-checks the selection after the delay, so a pick
                                                // that has since been replaced is not reported.
                                                if (selectedValue.value == id) {
                                                    onDeviceChange(id)
                                                }
                                            }
                                        }
                                    )
                                } else {
                                    ButtonSelection(
                                        item,
                                        selectedValue.value,
                                        enabled,
                                        onClick = { id ->
                                            toggle.value = false
                                            if (btnJob?.isActive == true) btnJob?.cancel()
                                            selectedValue.value = id
                                            btnJob = coroutine.launch {
                                                delay(100)
                                                if (selectedValue.value == id) {
                                                    onDeviceChange(id)
                                                }
                                            }
                                        }
                                    )
                                }
                            }
                        }
                        // "Right" places the "Other" button after the options; its fourth
                        // positional argument is the onTab handler.
                        if (showOtherInFirstRow && otherInFirstRowOrientation == "Right") {
                            Column(
                                modifier = Modifier.padding(end = 12.dp)
                            ) {
                                ButtonSelection(
                                    otherCaption,
                                    selectedValue.value,
                                    enabled,
                                    remember(focusManager) {
                                        {
                                            // With the text field open, Tab goes into it;
                                            // otherwise Tab moves focus on as it does for any
                                            // button. A failing requestFocus is logged and
                                            // ignored.
                                            if (toggle.value) {
                                                try {
                                                    otherFocusRequester.value.requestFocus()
                                                } catch (e: Exception) {
                                                    logger.i(e)
                                                }
                                            } else {
                                                focusManager.moveFocus(FocusDirection.Next)
                                            }
                                        }
                                    },
                                    onClick = remember {
                                        { id: String ->
                                            toggle.value = !toggle.value
                                            // The "Other" button changes only local state: it
                                            // stores the "Other" id and opens or closes the field,
                                            // and nothing is reported until text is typed.
                                            selectedValue.value = id
                                        }
                                    }
                                )
                            }
                        }
                    }
                    // The second row is drawn when it has options or when "Other" belongs to it;
                    // with neither, nothing extra is laid out.
                    if (secondRow.isNotEmpty() || showOtherInSecondRow) {
                        Row(
                            modifier = Modifier.padding(top = 10.dp)
                        ) {
                            secondRow.forEach {
                                Column(
                                    modifier = Modifier.padding(end = 12.dp)
                                ) {
                                    ButtonSelection(
                                        value = it,
                                        currentValue = selectedValue.value,
                                        enabled = enabled,
                                        onClick = { s ->
                                            toggle.value = false
                                            if (btnJob?.isActive == true) btnJob?.cancel()
                                            selectedValue.value = s
                                            coroutine.launch {
                                                // Uses the same 100 ms delay and the same re-check
                                                // of the selection as the first row.
                                                delay(100)
                                                if (selectedValue.value == s) {
                                                    onDeviceChange(s)
                                                }
                                            }
                                        },
                                    )
                                }
                            }
                            if (showOtherInSecondRow) {
                                Column(
                                    modifier = Modifier.padding(end = 12.dp)
                                ) {
                                    ButtonSelection(
                                        otherCaption,
                                        selectedValue.value,
                                        enabled,
                                        remember(focusManager) {
                                            {
                                                // Same Tab rule as the first-row "Other" button:
                                                // into the open field, otherwise to the next
                                                // element.
                                                if (toggle.value) {
                                                    try {
                                                        otherFocusRequester.value.requestFocus()
                                                    } catch (e: Exception) {
                                                        logger.i(e)
                                                    }
                                                } else {
                                                    focusManager.moveFocus(FocusDirection.Next)
                                                }
                                            }
                                        },
                                        onClick = remember {
                                            { id: String ->
                                                toggle.value = !toggle.value
                                                selectedValue.value = id
                                            }
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
            }
            // The text field is composed inside ToggleComposable with the current toggle value,
            // and it is attached to the requester that the Tab handlers target.
            ToggleComposable(toggle.value) {
                // Shows the typed "Other" text, or otherText while nothing has been typed; each
                // edit both updates otherValue and goes out through onDeviceChange.
                BatchTextInputField(
                    modifier = Modifier.focusRequester(otherFocusRequester.value),
                    value = otherValue.value.ifEmpty { otherText },
                    enabled = enabled,
                    hint = placeholder,
                    nextFieldFocused = nextFieldFocused,
                    focusManager = focusManager,
                    onDeviceChange = onDeviceChange,
                    onTextChange = {
                        otherValue.value = it
                    }
                )
            }
        }
    }
}

/**
 * Horizontal rule with fixed insets. The call inside resolves to the material Divider because it
 * passes named arguments that this no-argument function does not accept.
 */
@Composable
fun Divider() {
    Row(
        modifier = Modifier
            .padding(start = 22.dp, end = 46.dp, top = 21.dp, bottom = 21.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Divider(
            modifier = Modifier,
            color = Color(0xFFC4C4C4),
            thickness = 1.dp
        )
    }
}

/**
 * Colour choice row offering five fixed colours plus "Other"; a pick is reported as a copy of the
 * test with deviceColor replaced.
 */
@Composable
fun CheckInManualTestFormColorComposable(
    value: String,
    manualTest: DeviceTest.DeviceManualTest,
    enabled: Boolean,
    model: BatchManualTestFormComponent.Model?,
    nextFieldFocused: FocusRequester? = null
) {
    // Filled below from the device type, and every listed type gets the same five colours.
    val colors = mutableListOf<StringItem>()
    var needsOther by mutableStateOf(false)
    when (manualTest.type) {
        DeviceTypes.IPHONE, DeviceTypes.ANDROID, DeviceTypes.SMARTPHONE, DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP, DeviceTypes.COMPUTER, DeviceTypes.CONSOLE, DeviceTypes.OTHER,
        DeviceTypes.TABLET -> {
            colors.addAll(
                listOf(
                    StringItem("Black", stringResource(MR.strings.checkins_device_manual_color_black)),
                    StringItem("White", stringResource(MR.strings.checkins_device_manual_color_white)),
                    StringItem("Blue", stringResource(MR.strings.checkins_device_manual_color_blue)),
                    StringItem("Silver", stringResource(MR.strings.checkins_device_manual_color_silver)),
                    StringItem("Gold", stringResource(MR.strings.checkins_device_manual_color_gold))
                )
            )
            // Every type in the when sets this, so the "Other" button appears to the right of the
            // first row for each listed device type.
            needsOther = true
        }
    }
    // A trailing asterisk is appended to the localized label.
    val label = "${stringResource(MR.strings.diagnostic_manual_test_device_color)}*"
    val otherHint = stringResource(MR.strings.diagnostic_manual_test_other_color)
    // onDeviceChange is remembered per model and test, so a new test value produces a new callback
    // that copies from the latest test. With a null model, a pick changes only the row's local
    // state.
    CheckInManualTestFormButtonSelector(
        value = value,
        title = label,
        placeholder = otherHint,
        firstRow = colors,
        showOtherInFirstRow = needsOther,
        enabled = enabled,
        startPadding = 25.dp,
        nextFieldFocused = nextFieldFocused,
        onDeviceChange = remember(model, manualTest) { { model?.onTestChange(manualTest.copy(deviceColor = it)) } },
    )
}

// Builds the "can't be tested" manual test selector and wires its focus and value callbacks.
@Composable
fun CheckInManualTestFormCantBeTestedComposable(
    value: String,
    manualTest: DeviceTest.DeviceManualTest,
    enabled: Boolean,
    cantBeTestedFocus: MutableState<FocusRequester>,
    model: BatchManualTestFormComponent.Model?,
) {
    // The ids are fixed English strings that get stored into deviceMainProblem; the text shown on
    // the buttons comes from localized resources.
    val cantBeTestedSelections = listOf(
        StringItem("In Recovery Mode", stringResource(MR.strings.checkins_device_manual_form_recovery_mode)),
        StringItem("No Power", stringResource(MR.strings.checkins_device_manual_form_no_power)),
        StringItem("Can’t Trust Device", stringResource(MR.strings.checkins_device_manual_form_cant_trust)),
        StringItem("DFU Mode", stringResource(MR.strings.checkins_device_manual_form_dfu_mode))
    )
    // "Other" here uses its own caption and placeholder and always sits to the right of the four
    // options.
    CheckInManualTestFormButtonSelector(
        value = value,
        title = "${stringResource(MR.strings.diagnostic_manual_test_cant_be_tested)}*",
        otherCaption = StringItem("Other", stringResource(MR.strings.diagnostic_manual_test_other_dots)),
        placeholder = stringResource(MR.strings.diagnostic_manual_test_cant_be_tested_holder),
        firstRow = cantBeTestedSelections,
        showOtherInFirstRow = true,
        enabled = enabled,
        otherInFirstRowOrientation = "Right",
        startPadding = 25.dp,
        onFocusRequester = remember(cantBeTestedFocus) {
            {
                // Stores the first option's requester into the shared holder; Done in the colour
                // row's "Other" field sends focus there.
                cantBeTestedFocus.value = it
            }
        },
        onDeviceChange = remember(model, manualTest) {
            {
                // If model is null, the pick is dropped with no effect.
                model?.onTestChange(manualTest.copy(deviceMainProblem = it))
            }
        }
    )
}

/**
 * IMEI row: a label, a text field, and then either a verified mark or a run button. Typed text is
 * cleaned and pushed to the model, and the run button passes the current value to model.onRunImei.
 */
@Composable
fun SerialNumberImeiFormComposable(
    imeiValue: String,
    manualTest: DeviceTest.DeviceManualTest,
    enabled: Boolean,
    model: BatchManualTestFormComponent.Model?,
) {
    Row(
        modifier = Modifier
            .padding(top = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Column(
            modifier = Modifier
                .padding(start = 32.dp, end = 21.dp)
                .width(150.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(MR.strings.base_alert_imei),
                color = Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
        Column(
            modifier = Modifier
                .width(329.dp)
                .padding(start = 25.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = Color(0xFFF4F5F6),
                contentColor = Color(0xFFF4F5F6)
            ) {
                // Set when the field gains focus while the test has no IMEI.
                val focusedState = remember { mutableStateOf(false) }
                // Input is cleaned before it reaches the model: non-digits are dropped and the
                // rest is cut to 15 characters. For example, "35-12 34" becomes "351234", and a
                // 20-digit paste keeps its first 15 digits. The field displays imeiValue as passed
                // in, not the raw input.
                TextField(
                    value = imeiValue,
                    enabled = enabled,
                    onValueChange = { newValue ->
                        val filtered = newValue.filter { it.isDigit() }.take(15)

                        model?.onTestChange(manualTest.copy(deviceImei = filtered))
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .onFocusChanged { focusState ->
                            if (focusState.isFocused) {
                                // When the field gains focus with an empty IMEI, the model
                                // receives a copy with an empty IMEI and the local flag is set; if
                                // an IMEI is present, focus changes send nothing.
                                if (manualTest.deviceImei.isEmpty()) {
                                    model?.onTestChange(manualTest.copy(deviceImei = ""))
                                    focusedState.value = true
                                }
                            }
                        }
                        .padding(vertical = 0.dp),
                    singleLine = true,
                    textStyle = TextStyle(
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal,
                        fontFamily = Roboto.regular,
                        textAlign = TextAlign.Center,
                        letterSpacing = 2.sp
                    ),
                    placeholder = {
                        Text(
                            text = stringResource(MR.strings.plate_input_hint_text),
                            fontSize = 17.sp,
                            fontFamily = Roboto.regular,
                            textAlign = TextAlign.Center
                        )
                    }
                )
            }
        }
        Column(
            modifier = Modifier
                .padding(start = 20.dp, end = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A null model or missing state counts as not verified.
            val isImeiVerified = model?.state?.value?.imeiVerified == true

            // With a null model, neither the mark nor the button is drawn.
            if (model != null) {
                if (isImeiVerified) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Image(
                                painter = svgResource("icons/circle-check.svg"),
                                contentDescription = "",
                                contentScale = ContentScale.FillHeight,
                                modifier = Modifier.height(24.dp)
                            )
                        }
                        Column(
                            modifier = Modifier.padding(8.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Text(
                                text = stringResource(MR.strings.diagnostic_manual_test_imei_checked),
                                color = Color(0xFF777777),
                                fontSize = 17.sp,
                                fontWeight = FontWeight.W500,
                                fontFamily = Roboto.regular,
                                lineHeight = 20.sp,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                } else {
                    // Remembered per model and IMEI text, so the callback runs the check on the
                    // value currently shown; model is smart-cast to non-null inside the enclosing
                    // if. shouldEnable is passed as true for any length, and only withBackGround
                    // depends on reaching 15 characters.
                    val currentOnRun: () -> Unit = remember(model, imeiValue) { { model.onRunImei(imeiValue) } }
                    // The run button is enabled only once at least 15 characters are entered.
                    TableButton(
                        onClick = currentOnRun,
                        title = stringResource(MR.strings.diagnostic_manual_test_imei_run),
                        width = 120.dp,
                        height = 44.dp,
                        shouldEnable = true,
                        withBackGround = imeiValue.length >= 15
                    )
                }
            }
        }
    }
}

// Device model row: a label and a box whose content and border depend on whether the IMEI is verified.
@Composable
fun ModelFormComposable(
    value: String,
    manualTest: DeviceTest.DeviceManualTest,
    enabled: Boolean,
    model: BatchManualTestFormComponent.Model?
) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        Column(
            modifier = Modifier.padding(start = 32.dp, end = 21.dp).width(150.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(MR.strings.checkins_device_manual_device_model) + "*",
                color = Color(0xFF434343),
                fontFamily = Roboto.regular,
                fontWeight = FontWeight.Normal,
                fontSize = 15.sp,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Column(
            modifier = Modifier.width(329.dp).padding(start = 25.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A verified IMEI shows the model as read-only text inside a bordered box; otherwise
            // the row shows an editable field bound to value.
            if (model?.state?.value?.imeiVerified == true) {
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFFF4F5F6),
                    contentColor = Color(0xFFF4F5F6),
                    border = BorderStroke(1.5.dp, Color(0xFFC1C1C1)),
                ) {
                    ModelFormDeviceModelRow(manualTest)
                }
            } else {
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFFF4F5F6),
                    contentColor = Color(0xFFF4F5F6),
                ) {
                    ModelFormCustomTextField(value, enabled, model, manualTest)
                }
            }
        }
    }
}

/**
 * Shortcut that returns the current value of a State holding the component state.
 */
private fun State<BatchManualTestFormComponent.State>.state() = this.value

/**
 * Passes deviceMainProblem as the selector's current value, so a stored problem that matches none
 * of the four options opens the "Other" field holding that text.
 */
@Composable
private fun CheckInManualTestFormCantBeTested(
    manualTest: DeviceTest.DeviceManualTest,
    enabled: Boolean,
    cantBeTestedFocus: MutableState<FocusRequester>,
    model: BatchManualTestFormComponent.Model?
) {
    CheckInManualTestFormCantBeTestedComposable(
        manualTest.deviceMainProblem,
        manualTest,
        enabled,
        cantBeTestedFocus,
        model
    )
}

/**
 * Binds the model row to deviceModel.
 */
@Composable
private fun CheckInManualTestFormModel(
    manualTest: DeviceTest.DeviceManualTest,
    enabled: Boolean,
    model: BatchManualTestFormComponent.Model?
) {
    ModelFormComposable(manualTest.deviceModel, manualTest, enabled, model)
}

/**
 * Binds the brand row to deviceManufacturer.
 */
@Composable
private fun CheckInManualTestFormBrand(
    manualTest: DeviceTest.DeviceManualTest,
    enabled: Boolean,
    model: BatchManualTestFormComponent.Model?
) {
    BrandFormComposable(manualTest.deviceManufacturer, manualTest, enabled, model)
}

/**
 * Binds the colour row to deviceColor and forwards the next-focus target unchanged.
 */
@Composable
private fun CheckInManualTestFormColor(
    manualTest: DeviceTest.DeviceManualTest,
    enabled: Boolean,
    model: BatchManualTestFormComponent.Model?,
    nextFieldFocused: FocusRequester?
) {
    CheckInManualTestFormColorComposable(
        manualTest.deviceColor, manualTest, enabled, model,
        nextFieldFocused
    )
}

@Composable
private fun CheckInManualTestFormImei(
    manualTest: DeviceTest.DeviceManualTest,
    model: BatchManualTestFormComponent.Model?,
    enabled: Boolean
) {
    // A verified IMEI can no longer be edited
    val verified = model?.state?.value?.imeiVerified ?: false
    // Example: enabled true and verified true give false, so the field is disabled; enabled false
    // gives false whatever the verification state.
    SerialNumberImeiFormComposable(manualTest.deviceImei, manualTest, enabled and verified.not(), model)
}

/**
 * Label text for ButtonSelection, drawn in the button's row scope.
 */
@Composable
private fun RowScope.buttonLabel(button: StringItem) {
    Text(
        text = button.text,
        color = Color(0xFF434343),
        fontSize = 15.sp,
        fontWeight = FontWeight.W400,
        fontFamily = Roboto.light,
        textAlign = TextAlign.Center,
        lineHeight = 20.sp,
        overflow = TextOverflow.Ellipsis
    )
}

/**
 * Requests focus once inside a DisposableEffect; the returned result has no cleanup.
 */
private fun DisposableEffectScope.requestFocusEffect(focusRequester: FocusRequester): DisposableEffectResult {
    focusRequester.requestFocus()
    return onDispose { }
}

// Cancels the pending change and reports the value after 500 ms
private fun checkInButtonDebounce(
    btnJob: Ref.ObjectRef<Job?>,
    coroutine: CoroutineScope,
    onDeviceChange: Function1<String, Unit>,
    value: String
) {
    btnJob.element?.cancel()
    // The new job is stored back in the shared holder, so the next call can cancel it. For
    // example, with values "A" then "B" given 200 ms apart, A's job is cancelled and only B is
    // reported, 500 ms after its call.
    btnJob.element = coroutine.launch {
        delay(500)
        onDeviceChange(value)
    }
}

/**
 * Selects value and opens the "Other" field in one step.
 */
private fun selectValue(toggle: MutableState<Boolean>, selectedValue: MutableState<String>, value: String) {
    toggle.value = true
    selectedValue.value = value
}

/**
 * Takes the same steps as a fixed-row click (close the field, select, then report through the 500
 * ms delay), with the job held in a shared ObjectRef so callers see the replacement.
 */
private fun selectAndDebounceA(
    toggle: MutableState<Boolean>,
    selectedValue: MutableState<String>,
    value: String,
    btnJob: Ref.ObjectRef<Job?>,
    coroutine: CoroutineScope,
    onDeviceChange: Function1<String, Unit>
) {
    toggle.value = false
    selectedValue.value = value
    checkInButtonDebounce(btnJob, coroutine, onDeviceChange, value)
}

/**
 * Takes the same steps as selectAndDebounceA.
 */
private fun selectAndDebounceB(
    toggle: MutableState<Boolean>,
    selectedValue: MutableState<String>,
    value: String,
    btnJob: Ref.ObjectRef<Job?>,
    coroutine: CoroutineScope,
    onDeviceChange: Function1<String, Unit>
) {
    toggle.value = false
    selectedValue.value = value
    checkInButtonDebounce(btnJob, coroutine, onDeviceChange, value)
}

/**
 * Has the same effect as selectValue.
 */
private fun selectValueAgain(toggle: MutableState<Boolean>, selectedValue: MutableState<String>, value: String) {
    toggle.value = true
    selectedValue.value = value
}

// Row for the "other" option: an icon, its label and a rounded surface with the option's content.
@Composable
private fun checkInManualTestFormOtherOption(
    otherText: String,
    otherValue: MutableState<String>,
    enabled: Boolean,
    placeholder: String,
    nextFieldFocused: FocusRequester,
    focusManager: FocusManager,
    onDeviceChange: (String) -> Unit,
    otherFocusRequester: MutableState<FocusRequester>
) {
    Row(
        modifier = Modifier.padding(top = 19.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.padding(start = 52.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Image(
                painter = svgResource("icons/otherRow.svg"),
                contentDescription = "",
                contentScale = ContentScale.FillHeight
            )
        }
        //Option name
        Column(
            modifier = Modifier.padding(start = 33.dp, end = 58.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = otherText,
                color = Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.light,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Surface(
                    modifier = Modifier.padding(end = 65.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFFF4F5F6),
                    contentColor = Color(0xFFF4F5F6)
                ) {
                    // The surface hosts the option's text field, which receives the option's
                    // state, focus target and callbacks unchanged.
                    ButtonSelectorField(
                        otherValue, enabled,
                        placeholder, nextFieldFocused, focusManager,
                        onDeviceChange, otherFocusRequester
                    )
                }
            }
        }
    }
}

/**
 * Text field of the "Other" option: it shows otherValue, reports each change through
 * onDeviceChange and, on Done, moves focus on.
 */
@Composable
private fun ButtonSelectorField(
    otherValue: MutableState<String>,
    enabled: Boolean,
    placeholder: String,
    nextFieldFocused: FocusRequester?,
    focusManager: FocusManager,
    onDeviceChange: (String) -> Unit,
    otherFocusRequester: MutableState<FocusRequester>,
) {
    // The requester is created once and written into otherFocusRequester at that moment, so the
    // holder's owner can focus this field; onChange is remembered per onDeviceChange.
    ManualFormCustomTextField(
        value = otherValue.value,
        placeholder = placeholder,
        enabled = !enabled,
        // Jumps to the given next field, or to whatever follows in focus order.
        onDone = {
            try {
                if (nextFieldFocused != null) {
                    nextFieldFocused.requestFocus()
                } else {
                    focusManager.moveFocus(FocusDirection.Next)
                }
            } catch (e: Exception) {
                // A failing requestFocus is logged at info level instead of propagating out of the
                // Done handler.
                logger.i(exception = e)
            }
        },
        focusRequester = remember { FocusRequester().also { otherFocusRequester.value = it } },
        onChange = remember(onDeviceChange) { { onDeviceChange(it) } },
    )
}

// Read-only row showing the device model of the manual test
@Composable
private fun ModelFormDeviceModelRow(manualTest: DeviceTest.DeviceManualTest) {
    // A fixed 50 dp by 335 dp row; the model is shown as plain Text, so it cannot be edited here.
    Row(
        modifier = Modifier.height(50.dp)
                .width(335.dp)
                .padding(start = 25.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = manualTest.deviceModel,
            color = Color(0xFF777777),
            fontSize = 15.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = Roboto.regular,
            lineHeight = 18.sp,
            overflow = TextOverflow.Ellipsis
        )
    }
}

// Editable device model field; edits are pushed to the model as a copied test
@Composable
private fun ModelFormCustomTextField(value: String, enabled: Boolean,
    model: BatchManualTestFormComponent.Model?, manualTest: DeviceTest.DeviceManualTest) {

    // readOnly is the inverse of enabled. Each edit sends a copy of the test with deviceModel
    // replaced, and nothing is sent when model is null.
    ManualFormCustomTextField(value,  stringResource(MR.strings.checkins_device_manual_device_model),
        readOnly = !enabled, onValueChange = { newValue ->
            model?.onTestChange(manualTest.copy(deviceModel = newValue))
        })
}

/**
 * Brand row: the current manufacturer as plain text, followed by an editable field bound to value.
 * An edit replaces deviceManufacturer in a copy sent to the model.
 */
@Composable
fun BrandFormComposable(
    value: String,
    manualTest: DeviceTest.DeviceManualTest,
    enabled: Boolean,
    model: BatchManualTestFormComponent.Model?,
) {
    Row(
        modifier = Modifier
            .height(50.dp)
            .width(335.dp)
            .padding(start = 25.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Shows manualTest.deviceManufacturer, while the field below shows value; the brand
        // wrapper passes the same manufacturer for both.
        androidx.compose.material.Text(
            text = manualTest.deviceManufacturer,
            color = Color(4286019447),
            fontSize = 15.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = Roboto.regular,
            lineHeight = 18.sp,
            overflow = TextOverflow.Ellipsis
        )
    }

    // Read-only when enabled is false; with a null model, edits are dropped.
    ManualFormCustomTextField(
        value = value,
        label = stringResource(MR.strings.checkins_device_manual_device_brand),
        readOnly = !enabled,
        onValueChange = { updatedBrand ->
        val updateManualTest = manualTest.copy(deviceManufacturer = updatedBrand)
        model?.onTestChange(updateManualTest)
    })
    
}

// Text field of the "Other" option: each edit is kept and reported; Done moves on to the next field.
@Composable
private fun BatchTextInputField(
    modifier: Modifier,
    value: String,
    enabled: Boolean,
    hint: String,
    nextFieldFocused: FocusRequester?,
    focusManager: FocusManager,
    onDeviceChange: (String) -> Unit,
    onTextChange: (String) -> Unit,
) {
    // Each edit goes first to the local text state and then to the caller. requestFocus returns
    // Unit, so the elvis falls through to moveFocus only when nextFieldFocused is null.
    ManualFormCustomTextField(
        value = value,
        placeholder = hint,
        enabled = enabled,
        modifier = modifier,
        onValueChange = { onTextChange(it); onDeviceChange(it) },
        onDone = { nextFieldFocused?.requestFocus() ?: focusManager.moveFocus(FocusDirection.Next) },
    )
}
