package com.ralrovio.checkin.base.util

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import com.ralrovio.gsm.client.ImeiHistory
import com.ralrovio.checkin.base.format2Decimals

/**
 * Calls [loadMore] each time the last item of the list becomes visible (once per arrival at the
 * bottom, not on every frame spent there).
 */
@Composable
fun LazyListState.OnBottomReached(loadMore: () -> Unit) {
    val bottomReached = remember(this) {
        derivedStateOf {
            val last = layoutInfo.visibleItemsInfo.lastOrNull()
            last != null && last.index == layoutInfo.totalItemsCount - 1
        }
    }
    LaunchedEffect(bottomReached) {
        snapshotFlow { bottomReached.value }.collect(BottomReachedCollector(loadMore))
    }
}

/** An amount with its currency prefix, e.g. "$12.50"; null shows as the prefix and "0.00". */
fun Double?.toTotalFormat2Decimals(prefix: String): String = "$prefix${(this ?: 0.0).format2Decimals() ?: "0.00"}"

/** IMEI lookup verdict from the blacklist (this) and greylist answers ("YES"/"NO"). */
fun String.getIMEIStatus(greyListStatus: String): String = when {
    equals("YES", true) -> "BLACKLISTED"
    greyListStatus.equals("YES", true) -> "GREYLISTED"
    else -> "CLEAN"
}

/** The IMEI history as shown: newest entry first. */
fun List<ImeiHistory>.getIMEIHistory(): List<ImeiHistory> = sortedByDescending { it.date }
