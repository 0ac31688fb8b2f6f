package com.ralrovio.leads.manager

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import com.ralrovio.leads.LeadsModule
import com.ralrovio.leads.LeadsView

/** The leads module of the organization's manager: the leads of all its stores (LEADS_MANAGER). */
class LeadsManagerDashboardScreen : Screen {
    override val key = uniqueScreenKey

    @Composable
    override fun Content() = LeadsModule(LeadsView.MANAGER)
}
