package com.ralrovio.leads.repairStore

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import com.ralrovio.leads.LeadsModule
import com.ralrovio.leads.LeadsView

/** The leads module of a repair store: the leads it received (LEADS_REPAIR_STORE; the "new lead" notification opens it). */
class LeadStoreDashboardScreen : Screen {
    override val key = uniqueScreenKey

    @Composable
    override fun Content() = LeadsModule(LeadsView.REPAIR_STORE)
}
