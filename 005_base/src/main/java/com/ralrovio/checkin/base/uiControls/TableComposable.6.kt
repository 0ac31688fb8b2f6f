package com.ralrovio.checkin.base.uiControls

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.with
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.R
import com.ralrovio.checkin.base.compose.onPointerEvent

@Composable
fun StatusRowComposable(text: String, labelColor: Color, bgColor: Color) {
    Surface(
        modifier = Modifier
            .height(28.dp)
            .width(152.dp),
        shape = RoundedCornerShape(8.dp),
        color = bgColor,
        contentColor = bgColor,
        border = BorderStroke(0.dp, Color.Transparent),
        elevation = 0.dp
    ) {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                modifier = Modifier,
                text = text,
                color = labelColor,
                fontSize = 14.sp,
                fontFamily = FontFamily(Font(R.font.nunito_bold))
            )
        }
    }
}

@Composable
fun TableRowComposable(
    onRowClick: () -> Unit,
    content: @Composable ((Boolean) -> Unit)
) {
    val focused = remember { mutableStateOf(false) }
    val interactionSource = remember { MutableInteractionSource() }

    Surface(
        // Row is highlighted while the pointer hovers over it
        modifier = Modifier
            .pointerHoverIcon(PointerIcon.Hand)
            .onPointerEvent(PointerEventType.Enter) { focused.value = true }
            .onPointerEvent(PointerEventType.Exit) { focused.value = false }
            .fillMaxWidth()
            .padding(bottom = 10.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = null
            ) {
                onRowClick()
            },
        shape = RoundedCornerShape(25),
        color = if (focused.value) Color(0xFFF0F2FD) else Color(0xffffffff),
        contentColor = if (focused.value) Color(0xFFF0F2FD) else Color(0xffffffff),
        border = BorderStroke(
            0.dp,
            color = Color.White
        ),
        elevation = 0.dp
    ) {
        // Passes the hover state so the row content can match the highlighted background.
        content(focused.value)
    }
}

/**
 * The stop value is held in remembered state and computed on first composition of this bar.
 */
@Composable
fun AnimatedProgressBar(totalMinutes: Float, availableMinutes: Float) {
    val progressStops = remember {
        mutableStateOf(
            if (totalMinutes > 0) {
                val progress = availableMinutes / totalMinutes
                AppUtils.getClampedProgressForVALogs(progress)
            }else {
                0f
            }
        )
    }
    Box(
        Modifier
            .height(4.dp)
            .fillMaxWidth()
            .padding(top = 4.dp, bottom = 8.dp)
    ) {
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    AppUtils.getGradientBrush(
                        progressStops.value, availableMinutes < 0,
                        totalMinutes > 0 && AppUtils.isLeaveTypeSL(totalMinutes, availableMinutes)
                    )
                )
        )
    }
}

sealed class TransitionType(val time: Int) {
    object Normal : TransitionType(if (AppUtils.isMobile) 1400 else 600)
    object Start : TransitionType(1000)
}

sealed class Shimmer(val time: Int) {
    object Quick : Shimmer(1700)
    object Slow : Shimmer(3000)
}

sealed class ShimmerAnimation {
    object Value1 : ShimmerAnimation()
    object Value2 : ShimmerAnimation()
}

/**
 * A getter, so each access builds a new tween spec.
 */
private val GradientAnimationSpec: TweenSpec<Float>
    get() = tween(1400, 0, CubicBezierEasing(0f, 0f, 0.2f, 1f))

val transition = TransitionSpec<BottomSheetState?> {
    // From Closed the content slides up from half its height below, otherwise down from half
    // above. A 400px tall sheet starts 200px away. The fade lasts 300ms while the slide lasts
    // 1400ms.
    if (BottomSheetState.Closed == initialState) {
        slideInVertically(GradientAnimationSpec, initialOffsetY = { h -> h / 2})+ fadeIn(tween(300)) with fadeOut(tween(300))

    }else {
        slideInVertically(GradientAnimationSpec, initialOffsetY = { h -> -h / 2})+ fadeIn(tween(300)) with fadeOut(tween(300))

    }
}
