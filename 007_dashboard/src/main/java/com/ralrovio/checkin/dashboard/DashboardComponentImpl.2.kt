package com.ralrovio.checkin.dashboard

import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.core.SystemSettingsTypes
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.base.uiControls.Notification
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.installerassets.InstallerAssets

internal class DashboardComponentImpl(
   componentContext: ComponentContext,
   override val selectedId: CheckinFeatureTypes,
   override val navigateTo: (CheckinFeatureTypes) -> Unit,
   override val logout: () -> Unit
):DashboardComponent, ComponentContext by componentContext, DashboardComponent.Dependencies{


   internal val state: MutableValue<DashboardComponent.State>
   private val model: DashboardComponent.Model

    // Falls back to the default features when the user has no explicit permissions,
    // and selects the first allowed feature when the requested one is not allowed.
    internal fun getFeaturesAllowed(id:CheckinFeatureTypes) {
       resumePauseLaunch {
           val res = getOrganizationRepository()
               .getUserFeaturePermissions(getData().store.id,getData().user.id)
           setData(getData().copy(featuresAllowed = if(res.isEmpty()) CheckinFeatureTypes.entries.filter { it.isDefaultFeature() } else res))
           if(getData().featuresAllowed.contains(id)){
               setAllowedFeature(id)
           }
           else{
               // Index 0 needs a non-empty list. An empty permission result has already been
               // replaced by the default features, so the fallback and the selected id both move
               // to the first entry.
               setAllowedFeature(getData().featuresAllowed[0])
               setSelectedId(getData().featuresAllowed[0])
           }
       }
   }

    private suspend fun checkDrivers(){
        setData(getData().copy(driversInstalled = !InstallerAssets.driversInstalled()))
    }



    private fun getUserInfo(){
        resumePauseLaunch {
            // With no stored user, return early and leave the data unchanged.
            val user = getUserRepository().getOrNull() ?: return@resumePauseLaunch
                val organization = getOrganizationRepository().getOrganization()
                // The lookup uses the store id already held in the data, so it must be set before
                // this runs.
                val store = getOrganizationRepository().getStore(getData().store.id)
                // Organization and store are required. A null from either throws, and the user is
                // not saved either.
                setData(getData().copy(user = user, organization = organization!!, store = store!!))
        }
    }

    private fun bannerAlertMode(){
        resumePauseLaunch {
            val bannerAlert = getOrganizationRepository().getSystemValueByName(SystemSettingsTypes.MAINTENANCE_ALERT)
            // With no maintenance setting, the previous banner value stays.
            if (bannerAlert != null) {
                setData(getData().copy(headerBanner = bannerAlert.enabled))
            }
        }
    }

    override fun getModel(): DashboardComponent.Model {
        return model
    }


    internal fun sendNotification(title:String,message:String,type: NotificationType){
        setData(getData().copy(notification = Notification(title = title, subtitle = message, type = type)))
    }

    private fun sendNotificationOnTop(title:String, message:String, type: NotificationType){
        setData(getData().copy(notification = Notification(title = title, subtitle = message, type = type)))
    }

}
