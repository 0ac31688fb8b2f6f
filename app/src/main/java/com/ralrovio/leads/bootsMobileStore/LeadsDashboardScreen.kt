package com.ralrovio.leads.bootsMobileStore

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import com.ralrovio.leads.LeadsModule
import com.ralrovio.leads.LeadsView

/** The leads module of a store that refers its customers' repairs to repair stores (LEADS_BOOST_STORE). */
class LeadsDashboardScreen : Screen {
    override val key = uniqueScreenKey

    @Composable
    override fun Content() = LeadsModule(LeadsView.BOOST_STORE)
}
