/*
 * Builds the dashboard's side navigation from the list of enabled features and draws it as a
 * column of menu buttons. NavbarComposable first turns the enabled features into a list of Navbar
 * entries, in a fixed order, with group headings and a settings entry at the end. It then draws
 * each entry through MenuButton, with an optional divider above it. Taps on feature entries go to
 * onMenuChange, and the settings entry calls onSettings. Labels come from the MR and AR string
 * sets through stringResource, so the list has to be built during composition.
 */
package com.ralrovio.checkin.dashboard.uiControls

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.uiControls.HorizontalDivider
import com.ralrovio.checkin.model.dashboard.Navbar

import dev.icerock.moko.resources.compose.stringResource

/**
 * Which entries exist depends only on contains checks against features, so the order of features
 * and any duplicates in it do not change the result. An empty list yields only the settings entry.
 */
@Composable
fun NavbarComposable(
    selectedId: CheckinFeatureTypes,
    features: List<CheckinFeatureTypes>,
    onSettings: () -> Unit,
    onMenuChange: (CheckinFeatureTypes) -> Unit
) {
    // Rebuilt on every recomposition; the order of the checks below is the order the items appear
    // in.
    val navbarItems = mutableListOf<Navbar>()
    // Untitled group heading, shown when any of the four features it sits above is enabled.
    if (features.contains(CheckinFeatureTypes.CHECK_INS) || features.contains(CheckinFeatureTypes.INVENTORY)
        || features.contains(CheckinFeatureTypes.REPORTS) || features.contains(CheckinFeatureTypes.EXPENSES)) {
        navbarItems += Navbar(
            text = stringResource(MR.strings.dashboard_nav_check_ins), image = "icons/checkins-navbar.svg"
        )
    }
    // Items follow the order of these checks, not the order of features. For example, features =
    // [REPORTS, CHECK_INS] gives the heading, then tickets, then financials.
    if (features.contains(CheckinFeatureTypes.CHECK_INS)) {
        navbarItems += Navbar(id = CheckinFeatureTypes.CHECK_INS, text = stringResource(AR.strings.tickets))
    }
    if (features.contains(CheckinFeatureTypes.INVENTORY)) {
        navbarItems += Navbar(id = CheckinFeatureTypes.INVENTORY, text = stringResource(MR.strings.dashboard_nav_inventory))
    }
    if (features.contains(CheckinFeatureTypes.REPORTS)) {
        navbarItems += Navbar(id = CheckinFeatureTypes.REPORTS, text = stringResource(AR.strings.financials))
    }
    if (features.contains(CheckinFeatureTypes.EXPENSES)) {
        navbarItems += Navbar(id = CheckinFeatureTypes.EXPENSES, text = stringResource(AR.strings.expenses))
    }
    if (features.contains(CheckinFeatureTypes.DIAGNOSTICS)) {
        navbarItems += Navbar(
            id = CheckinFeatureTypes.DIAGNOSTICS,
            text = stringResource(MR.strings.dashboard_nav_diagnostics),
            image = "icons/diagnostic.svg"
        )
    }

    if (features.contains(CheckinFeatureTypes.BUYBACK)) {
        navbarItems += Navbar(
            id = CheckinFeatureTypes.BUYBACK,
            text = stringResource(MR.strings.dashboard_nav_trade_ins),
            image = "icons/tradeins_nabvar.svg"
        )
    }

    // This entry reuses the BUYBACK icon path, so when both features are on, the two entries show
    // the same image.
    if (features.contains(CheckinFeatureTypes.BUYBACK_MANAGER)) {
        navbarItems += Navbar(
            id = CheckinFeatureTypes.BUYBACK_MANAGER,
            text = stringResource(AR.strings.trade_ins_manager),
            image = "icons/tradeins_nabvar.svg"
        )
    }

    // && binds tighter than ||, so this reads (REPLY_CENTRAL && REPORTS_MANAGER) ||
    // REVIEWS_MANAGER.
    if (features.contains(CheckinFeatureTypes.REPLY_CENTRAL) && features.contains(CheckinFeatureTypes.REPORTS_MANAGER) ||
        features.contains(CheckinFeatureTypes.REVIEWS_MANAGER)) {
        // Heading with no id: tapping it calls nothing, and it never shows as selected, because
        // selectedId is never null.
        navbarItems += Navbar(
            text = "Reviews AI      ",
            image = "icons/ai-stars.svg",
        )
        // Added only when REPLY_CENTRAL itself is enabled.
        if (features.contains(CheckinFeatureTypes.REPLY_CENTRAL)) {
            navbarItems += Navbar(
                id = CheckinFeatureTypes.REPLY_CENTRAL,
                text = "Reviews"
            )
        }
        // With REPLY_CENTRAL and REPORTS_MANAGER both on, the heading is followed by Reviews and
        // then this entry. REPORTS_MANAGER on its own meets neither the if nor the else-if above,
        // so it gets no entry.
        if (features.contains(CheckinFeatureTypes.REPORTS_MANAGER)) {
            navbarItems += Navbar(
                id = CheckinFeatureTypes.REPORTS_MANAGER,
                text = stringResource(AR.strings.dashboard_nav_reports_manager)
            )
        }

        // REVIEWS_MANAGER on its own is enough to open the group, and then gives the heading plus
        // this entry alone.
        if (features.contains(CheckinFeatureTypes.REVIEWS_MANAGER)) {
            navbarItems += Navbar(
                id = CheckinFeatureTypes.REVIEWS_MANAGER,
                text = "Reviews Manager"
            )
        }
    } else if (features.contains(CheckinFeatureTypes.REPLY_CENTRAL)) {
        // This branch runs only when REPLY_CENTRAL is on and neither manager grouping applies.
        // REPLY_CENTRAL then becomes one selectable entry that carries the heading's label and
        // icon, instead of a heading plus a separate Reviews item.
        navbarItems += Navbar(
            id = CheckinFeatureTypes.REPLY_CENTRAL,
            text = "Reviews AI      ",
            image = "icons/ai-stars.svg",
        )
    }

    // Like every entry with an id, a tap on WEB_APP is reported through onMenuChange by the
    // handler below.
    if (features.contains(CheckinFeatureTypes.WEB_APP)) {
        navbarItems += Navbar(
            id = CheckinFeatureTypes.WEB_APP,
            text = stringResource(AR.strings.webapp),
            image = "icons/sites.svg",
            onClick = {},
            separator = false
        )
    }

    // The beta flag is passed unchanged to MenuButton as isBeta.
    if (features.contains(CheckinFeatureTypes.CUSTOMERS)) {
        navbarItems += Navbar(
            id = CheckinFeatureTypes.CUSTOMERS,
            text = stringResource(AR.strings.customers),
            image = "icons/customer_navbar.svg",
            isBeta = true
        )
    }

    if (features.contains(CheckinFeatureTypes.USERS)) {
        navbarItems += Navbar(
            id = CheckinFeatureTypes.USERS,
            text = stringResource(AR.strings.users),
            image = "icons/users.svg"
        )
    }

    // The settings hub, at the foot.
    navbarItems += Navbar(text = stringResource(MR.strings.base_settings), image = "icons/more.svg", onClick = onSettings, separator = true)

    // Entries stack in list order. No scrolling is applied here, so the surrounding layout decides
    // what happens when they exceed the available height.
    Column {
        navbarItems.forEach {
            // A divider goes above each item whose separator flag is set; WEB_APP opts out with
            // separator = false.
            if (it.separator)
                HorizontalDivider(paddingValues = PaddingValues(top = 5.dp, bottom = 5.dp), 1.dp, color = Color(0xFF4D57C0))
            Row(modifier = Modifier.padding(bottom = 5.dp).fillMaxWidth()) {
                // Each feature id is added at most once, and entries without an id never equal the
                // non-null selectedId. So at most one entry is drawn as selected. Headings are
                // passed clickable = false because they have neither an id nor an onClick.
                MenuButton(it.id, it.text, it.image, {
                    // Feature entries reach onMenuChange; an entry without an id runs its own onClick
                    // (the settings hub), and headings have neither, so they ignore taps.
                    it.id?.let { it1 -> onMenuChange(it1) } ?: it.onClick?.invoke()
                }, selected = selectedId == it.id, isBeta = it.isBeta, clickable = it.id != null || it.onClick != null)
            }
        }
    }
}
