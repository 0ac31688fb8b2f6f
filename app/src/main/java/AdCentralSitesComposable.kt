/*
 * Exposes the sites component model as a composable whose whole body is one call to
 * AdCentralSiteComposable.
 */
import androidx.compose.runtime.Composable
import com.ralrovio.checkin.base.views.AdCentralSiteComposable
import com.ralrovio.checkin.sites.AdCentralSitesComponent

@Composable
fun AdCentralSitesComponent.Model.AdCentralSitesComposable() {
    AdCentralSiteComposable()
}
