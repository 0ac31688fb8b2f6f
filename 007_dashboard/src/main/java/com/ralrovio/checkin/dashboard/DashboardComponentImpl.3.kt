package com.ralrovio.checkin.dashboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.router.stack.StackNavigation
import com.arkivanov.decompose.router.stack.pop
import com.arkivanov.decompose.router.stack.push
import com.ralrovio.checkin.base.VoyagerComponent
import com.ralrovio.checkin.base.asContent
import com.ralrovio.checkin.checkIn.expenses.ExpensesScreen
import com.ralrovio.checkin.checkIn.financials.FinancialsScreen
import com.ralrovio.checkin.checkIn.tickets.TicketsScreen
import com.ralrovio.checkin.customer.CustomerDashboardScreen
import com.ralrovio.checkin.dashboard.settings.AdCentralSettingsComponent
import com.ralrovio.checkin.dashboard.settings.account.AccountInfoSettingsComponent
import com.ralrovio.checkin.dashboard.settings.printing.PrintSettingsComponent
import com.ralrovio.checkin.dashboard.settings.status.StatusSettingsComponent
import com.ralrovio.checkin.dashboard.settings.terminal.TerminalSettingsComponent
import com.ralrovio.checkin.diagnostic.DiagnosticComponent
import com.ralrovio.checkin.inventory.InventoryScreen
import com.ralrovio.checkin.model.ChangeFeatureEnum
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.presentation.android.AndroidDeviceDataPresentation
import com.ralrovio.checkin.presentation.device.DeviceDataPresentation
import com.ralrovio.checkin.repository.android.AndroidDataRepository
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.customer.CustomerRepository
import com.ralrovio.checkin.repository.device.DeviceDataRepository
import com.ralrovio.checkin.repository.diagnostic.DiagnosticRepository
import com.ralrovio.checkin.repository.diagnostic.VendorRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.pusher.PusherRepository
import com.ralrovio.checkin.repository.user.UserRepository
import com.ralrovio.checkin.repository.util.UtilRepository
import com.ralrovio.checkin.tv.AdCentralTVComponent
import com.ralrovio.checkin.users.UsersScreen
import com.ralrovio.leads.bootsMobileStore.LeadsDashboardScreen
import com.ralrovio.leads.manager.LeadsManagerDashboardScreen
import com.ralrovio.leads.repairStore.LeadStoreDashboardScreen
import com.ralrovio.reply.central.ReplyCentralScreen
import com.ralrovio.reply.central.ReviewManagerScreen
import com.ralrovio.reports.ReportsManagerScreen
import com.ralrovio.tradeins.TradeInsDashboardScreen

/**
 * Members not declared in this class, such as the repositories handed to children, come from the
 * implemented interfaces. Dependencies is delegated to the instance passed in.
 */
internal class DashboardComponentImpl(
  componentContext: ComponentContext,
  dependencies: DashboardComponent.Dependencies,
) : DashboardComponent, ComponentContext by componentContext, DashboardComponent.Dependencies by dependencies {

  /**
   * Holds the dashboard's screen stack. Child outputs push settings screens onto it and pop it to
   * leave the current screen.
   */
  private val navigation = StackNavigation<DashboardComponent.Screen>()

  // Creates the child component for a dashboard screen and returns the content that renders it.
  private fun resolveChild(screen: DashboardComponent.Screen, context: ComponentContext): @Composable () -> Unit =
    when (screen) {

      // The loading screen is full screen and titled by the loading string. Its component sends no
      // outputs that are routed here.
      DashboardComponent.Screen.Loading -> {
        val component = LoadingDashboardComponent(context)
        asContent(
          component = component,
          content = {
            Feature(
              component = it,
              title = stringApp(R.string.loading),
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.CheckIns -> {
        // Each module screen is hosted by a VoyagerComponent with its own root screen. The output
        // routing below is identical in every such branch, so a change to it has to be repeated in
        // each one.
        val component = VoyagerComponent(
          componentContext = context,
          dependencies = object : VoyagerComponent.Dependencies {
            // The root screen is created once, when this dependencies object is built for a new
            // child.
            override val rootScreen = TicketsScreen()

            // Exposed through a getter, so the value is read on every access instead of being
            // stored in this object.
            override val goToSettings: VoyagerComponent.GoToSettings
              get() = VoyagerGoToSettings

            // A bound reference to handleOutput is valid in this initializer even though the
            // function is declared below. Member functions, unlike properties, do not depend on
            // initialization order.
            override val output: (VoyagerComponent.Output) -> Unit = ::handleOutput

            // Routes module requests. User info refresh, bug reports and language changes go to
            // the dashboard's helpers and model. Pop leaves this module, UpdateStore replaces only
            // the store in data, and store change and log-out are passed up to the dashboard's
            // owner.
            private fun handleOutput(output: VoyagerComponent.Output) {
              when (output) {
                VoyagerComponent.Output.GetUserInfo -> getUserInfo()
                is VoyagerComponent.Output.ReportBug -> model.onCreateUserFeedback(reason = output.reason)
                is VoyagerComponent.Output.SetLanguage -> model.onSetLanguage(lang = output.lang)
                // Pops the dashboard stack, so the whole module entry is removed, not a screen
                // inside the module.
                VoyagerComponent.Output.Pop -> navigation.pop()
                is VoyagerComponent.Output.UpdateStore -> data = data.copy(store = output.store)
                // The receiver is named because inside this object both the handler's parameter
                // and the object's own output property are called output. An unqualified call
                // would not reach the dashboard's output callback.
                VoyagerComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
                VoyagerComponent.Output.LogOut -> this@DashboardComponentImpl.output(DashboardComponent.Output.LogOut)
              }
            }
          },
        )
        // Feature frames the module full screen, and childContent draws the module's screens
        // inside that frame.
        asContent(
          component = component,
          content = {
            Feature(
              component = component,
              childContent = {
                TicketsContent(it)
              },
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.Reports -> {
        val component = VoyagerComponent(
          componentContext = context,
          dependencies = object : VoyagerComponent.Dependencies {
            // Same routing as the check-ins module. Only the root screen and the rendered content
            // differ.
            override val rootScreen = FinancialsScreen()

            override val goToSettings: VoyagerComponent.GoToSettings
              get() = VoyagerGoToSettings

            override val output: (VoyagerComponent.Output) -> Unit = ::handleOutput

            private fun handleOutput(output: VoyagerComponent.Output) {
              when (output) {
                VoyagerComponent.Output.GetUserInfo -> getUserInfo()
                is VoyagerComponent.Output.ReportBug -> model.onCreateUserFeedback(reason = output.reason)
                is VoyagerComponent.Output.SetLanguage -> model.onSetLanguage(lang = output.lang)
                VoyagerComponent.Output.Pop -> navigation.pop()
                is VoyagerComponent.Output.UpdateStore -> data = data.copy(store = output.store)
                // Qualified for the same reason as in the check-ins branch: an unqualified output
                // here would mean the handler parameter or this object's property.
                VoyagerComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
                VoyagerComponent.Output.LogOut -> this@DashboardComponentImpl.output(DashboardComponent.Output.LogOut)
              }
            }
          },
        )
        asContent(
          component = component,
          content = {
            Feature(
              component = component,
              childContent = {
                FinancialsContent(it)
              },
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.Diagnostic -> {
        // Built from the user, store and organization carried by the Screen configuration rather
        // than from data. It therefore shows the values the screen was pushed with.
        val component = DiagnosticComponent(
          user = screen.user,
          store = screen.store,
          organization = screen.organization,
          componentContext = context,
          dependencies = object : DiagnosticComponent.Dependencies {
            // Each repository is read through the outer instance. An unqualified name here would
            // resolve to the property being initialized on this object, not to the dashboard's
            // repository.
            override val diagnosticRepository: DiagnosticRepository = this@DashboardComponentImpl.diagnosticRepository
            override val vendorRepository: VendorRepository = this@DashboardComponentImpl.vendorRepository
            override val deviceDataRepository: DeviceDataRepository = this@DashboardComponentImpl.deviceDataRepository
            override val deviceDataPresentation: DeviceDataPresentation = this@DashboardComponentImpl.deviceDataPresentation
            // No qualifier is needed here. The dependency is named androidDeviceDataRepository
            // while the dashboard member is androidDataRepository, so the names do not collide.
            override val androidDeviceDataRepository: AndroidDataRepository = androidDataRepository
            override val androidDeviceDataPresentation: AndroidDeviceDataPresentation = this@DashboardComponentImpl.androidDeviceDataPresentation
            override val organizationRepository: OrganizationRepository = this@DashboardComponentImpl.organizationRepository
            override val utilRepository: UtilRepository = this@DashboardComponentImpl.utilRepository
            override val customerRepository: CustomerRepository = this@DashboardComponentImpl.customerRepository
            override val checkInRepository: CheckInRepository = this@DashboardComponentImpl.checkInRepository
            override val output: (DiagnosticComponent.Output) -> Unit = ::handleOutput

            // Maps diagnostic results onto dashboard notifications by severity. Device activation
            // is shown on top and picks success or error from its flag. The testing flag sets the
            // TESTING_MODE alert, and the settings entries push their screens with values taken
            // from the output.
            private fun handleOutput(output: DiagnosticComponent.Output) {
              when (output) {
                is DiagnosticComponent.Output.LogOut -> this@DashboardComponentImpl.output(
                  DashboardComponent.Output.LogOut,
                )

                is DiagnosticComponent.Output.Error -> sendNotification(
                  title = output.title,
                  message = output.message,
                  type = NotificationType.ERROR,
                )

                is DiagnosticComponent.Output.Success -> sendNotification(
                  title = output.title,
                  message = output.message,
                  type = NotificationType.SUCCESS,
                )

                is DiagnosticComponent.Output.Warning -> sendNotification(
                  title = output.title,
                  message = output.message,
                  type = NotificationType.WARNING,
                )

                is DiagnosticComponent.Output.Wait -> sendNotification(
                  title = output.title,
                  message = output.message,
                  type = NotificationType.WAIT,
                )

                is DiagnosticComponent.Output.IsTesting -> setChangeFeatureAlert(
                  value = output.active,
                  changeFeature = ChangeFeatureEnum.TESTING_MODE,
                )

                is DiagnosticComponent.Output.DeviceActivation -> sendNotificationOnTop(
                  title = output.title,
                  message = output.message,
                  type = if (output.success) NotificationType.SUCCESS else NotificationType.ERROR,
                )

                is DiagnosticComponent.Output.InstallDrivers -> data = data.copy(
                  driversInstalled = !output.driversInstalled,
                )

                is DiagnosticComponent.Output.AccountInfo -> navigation.push(
                  DashboardComponent.Screen.AccountInfo(store = output.store, user = output.user),
                )

                is DiagnosticComponent.Output.StatusAutomation -> navigation.push(
                  DashboardComponent.Screen.StatusInfo(
                    store = output.store,
                    organization = output.organization,
                    user = output.user,
                    statusId = 0,
                  ),
                )

                is DiagnosticComponent.Output.PrintingSettings -> navigation.push(
                  DashboardComponent.Screen.PrintingInfo(
                    store = output.store,
                    organization = output.organization,
                    user = output.user,
                  ),
                )

                is DiagnosticComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)

                is DiagnosticComponent.Output.TerminalSettings -> navigation.push(
                  DashboardComponent.Screen.TerminalSettings(
                    store = output.store,
                    organization = output.organization,
                    user = output.user,
                  ),
                )

                is DiagnosticComponent.Output.ReportBug -> model.onCreateUserFeedback(reason = output.reason)
              }
            }
          },
        )
        // The diagnostic child is stored in data while the child is being created, before its
        // content is returned. Each time this branch runs, the newly built component replaces the
        // previous reference.
        data = data.copy(diagnostic = component)
        // remember reads the customer id once, when this content first composes. Later changes to
        // data.organization do not retitle the screen while it stays composed.
        asContent(
          component = component,
          content = {
            val customerId = remember { data.organization.customerId }
            Feature(
              component = component,
              title = customerId,
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.Buyback -> {
        val component = VoyagerComponent(
          componentContext = context,
          dependencies = object : VoyagerComponent.Dependencies {
            // Same host as the buyback manager branch but with the BUYBACK feature type. Both
            // branches render TradeInsContent, so the feature type is the only thing that tells
            // them apart.
            override val rootScreen = TradeInsDashboardScreen(feature = CheckinFeatureTypes.BUYBACK)

            override val goToSettings: VoyagerComponent.GoToSettings
              get() = VoyagerGoToSettings

            override val output: (VoyagerComponent.Output) -> Unit = ::handleOutput

            private fun handleOutput(output: VoyagerComponent.Output) {
              when (output) {
                VoyagerComponent.Output.GetUserInfo -> getUserInfo()
                is VoyagerComponent.Output.ReportBug -> model.onCreateUserFeedback(reason = output.reason)
                is VoyagerComponent.Output.SetLanguage -> model.onSetLanguage(lang = output.lang)
                VoyagerComponent.Output.Pop -> navigation.pop()
                is VoyagerComponent.Output.UpdateStore -> data = data.copy(store = output.store)
                VoyagerComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
                VoyagerComponent.Output.LogOut -> this@DashboardComponentImpl.output(DashboardComponent.Output.LogOut)
              }
            }
          },
        )
        asContent(
          component = component,
          content = {
            Feature(
              component = component,
              childContent = {
                TradeInsContent(it)
              },
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.BuybackManager -> {
        val component = VoyagerComponent(
          componentContext = context,
          dependencies = object : VoyagerComponent.Dependencies {
            // Differs from the Buyback branch only in passing BUYBACK_MANAGER as the feature type.
            override val rootScreen = TradeInsDashboardScreen(feature = CheckinFeatureTypes.BUYBACK_MANAGER)

            override val goToSettings: VoyagerComponent.GoToSettings
              get() = VoyagerGoToSettings

            override val output: (VoyagerComponent.Output) -> Unit = ::handleOutput

            private fun handleOutput(output: VoyagerComponent.Output) {
              when (output) {
                VoyagerComponent.Output.GetUserInfo -> getUserInfo()
                is VoyagerComponent.Output.ReportBug -> model.onCreateUserFeedback(reason = output.reason)
                is VoyagerComponent.Output.SetLanguage -> model.onSetLanguage(lang = output.lang)
                VoyagerComponent.Output.Pop -> navigation.pop()
                is VoyagerComponent.Output.UpdateStore -> data = data.copy(store = output.store)
                VoyagerComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
                VoyagerComponent.Output.LogOut -> this@DashboardComponentImpl.output(DashboardComponent.Output.LogOut)
              }
            }
          },
        )
        asContent(
          component = component,
          content = {
            Feature(
              component = component,
              childContent = {
                TradeInsContent(it)
              },
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.LeadsBoostStore -> {
        val component = VoyagerComponent(
          componentContext = context,
          dependencies = object : VoyagerComponent.Dependencies {
            // Same routing as the check-ins module. This one also titles the frame from a string
            // resource.
            override val rootScreen = LeadsDashboardScreen()

            override val goToSettings: VoyagerComponent.GoToSettings
              get() = VoyagerGoToSettings

            override val output: (VoyagerComponent.Output) -> Unit = ::handleOutput

            private fun handleOutput(output: VoyagerComponent.Output) {
              when (output) {
                VoyagerComponent.Output.GetUserInfo -> getUserInfo()
                is VoyagerComponent.Output.ReportBug -> model.onCreateUserFeedback(reason = output.reason)
                is VoyagerComponent.Output.SetLanguage -> model.onSetLanguage(lang = output.lang)
                VoyagerComponent.Output.Pop -> navigation.pop()
                is VoyagerComponent.Output.UpdateStore -> data = data.copy(store = output.store)
                VoyagerComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
                VoyagerComponent.Output.LogOut -> this@DashboardComponentImpl.output(DashboardComponent.Output.LogOut)
              }
            }
          },
        )
        asContent(
          component = component,
          content = {
            Feature(
              component = component,
              title = stringApp(R.string.module_name_leads_boost_store),
              childContent = {
                LeadsDashboardContent(it)
              },
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.LeadsManager -> {
        val component = VoyagerComponent(
          componentContext = context,
          dependencies = object : VoyagerComponent.Dependencies {
            // Same routing as the check-ins module, titled from a string resource.
            override val rootScreen = LeadsManagerDashboardScreen()

            override val goToSettings: VoyagerComponent.GoToSettings
              get() = VoyagerGoToSettings

            override val output: (VoyagerComponent.Output) -> Unit = ::handleOutput

            private fun handleOutput(output: VoyagerComponent.Output) {
              when (output) {
                VoyagerComponent.Output.GetUserInfo -> getUserInfo()
                is VoyagerComponent.Output.ReportBug -> model.onCreateUserFeedback(reason = output.reason)
                is VoyagerComponent.Output.SetLanguage -> model.onSetLanguage(lang = output.lang)
                VoyagerComponent.Output.Pop -> navigation.pop()
                is VoyagerComponent.Output.UpdateStore -> data = data.copy(store = output.store)
                VoyagerComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
                VoyagerComponent.Output.LogOut -> this@DashboardComponentImpl.output(DashboardComponent.Output.LogOut)
              }
            }
          },
        )
        asContent(
          component = component,
          content = {
            Feature(
              component = component,
              title = stringApp(R.string.module_name_leads_boost),
              childContent = {
                LeadsManagerDashboardContent(it)
              },
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.ReviewsManager -> {
        val component = VoyagerComponent(
          componentContext = context,
          dependencies = object : VoyagerComponent.Dependencies {
            // Same routing as the check-ins module, titled from a string resource.
            override val rootScreen = ReviewManagerScreen()

            override val goToSettings: VoyagerComponent.GoToSettings
              get() = VoyagerGoToSettings

            override val output: (VoyagerComponent.Output) -> Unit = ::handleOutput

            private fun handleOutput(output: VoyagerComponent.Output) {
              when (output) {
                VoyagerComponent.Output.GetUserInfo -> getUserInfo()
                is VoyagerComponent.Output.ReportBug -> model.onCreateUserFeedback(reason = output.reason)
                is VoyagerComponent.Output.SetLanguage -> model.onSetLanguage(lang = output.lang)
                VoyagerComponent.Output.Pop -> navigation.pop()
                is VoyagerComponent.Output.UpdateStore -> data = data.copy(store = output.store)
                VoyagerComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
                VoyagerComponent.Output.LogOut -> this@DashboardComponentImpl.output(DashboardComponent.Output.LogOut)
              }
            }
          },
        )
        asContent(
          component = component,
          content = {
            Feature(
              component = component,
              title = stringApp(R.string.module_name_reviews),
              childContent = {
                ReviewsManagerDashboardContent(it)
              },
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.ReportsManager -> {
        val component = VoyagerComponent(
          componentContext = context,
          dependencies = object : VoyagerComponent.Dependencies {
            // Same routing as the check-ins module, titled from a string resource.
            override val rootScreen = ReportsManagerScreen()

            override val goToSettings: VoyagerComponent.GoToSettings
              get() = VoyagerGoToSettings

            override val output: (VoyagerComponent.Output) -> Unit = ::handleOutput

            private fun handleOutput(output: VoyagerComponent.Output) {
              when (output) {
                VoyagerComponent.Output.GetUserInfo -> getUserInfo()
                is VoyagerComponent.Output.ReportBug -> model.onCreateUserFeedback(reason = output.reason)
                is VoyagerComponent.Output.SetLanguage -> model.onSetLanguage(lang = output.lang)
                VoyagerComponent.Output.Pop -> navigation.pop()
                is VoyagerComponent.Output.UpdateStore -> data = data.copy(store = output.store)
                VoyagerComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
                VoyagerComponent.Output.LogOut -> this@DashboardComponentImpl.output(DashboardComponent.Output.LogOut)
              }
            }
          },
        )
        asContent(
          component = component,
          content = {
            Feature(
              component = component,
              title = stringApp(R.string.module_name_rep_manager),
              childContent = {
                ReportsManagerDashboardContent(it)
              },
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.LeadsRepairStore -> {
        val component = VoyagerComponent(
          componentContext = context,
          dependencies = object : VoyagerComponent.Dependencies {
            // Same routing as the check-ins module, titled from a string resource.
            override val rootScreen = LeadStoreDashboardScreen()

            override val goToSettings: VoyagerComponent.GoToSettings
              get() = VoyagerGoToSettings

            override val output: (VoyagerComponent.Output) -> Unit = ::handleOutput

            private fun handleOutput(output: VoyagerComponent.Output) {
              when (output) {
                VoyagerComponent.Output.GetUserInfo -> getUserInfo()
                is VoyagerComponent.Output.ReportBug -> model.onCreateUserFeedback(reason = output.reason)
                is VoyagerComponent.Output.SetLanguage -> model.onSetLanguage(lang = output.lang)
                VoyagerComponent.Output.Pop -> navigation.pop()
                is VoyagerComponent.Output.UpdateStore -> data = data.copy(store = output.store)
                VoyagerComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
                VoyagerComponent.Output.LogOut -> this@DashboardComponentImpl.output(DashboardComponent.Output.LogOut)
              }
            }
          },
        )
        asContent(
          component = component,
          content = {
            Feature(
              component = component,
              title = stringApp(R.string.module_name_leads_repair_store),
              childContent = {
                LeadsRepairDashboardContent(it)
              },
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.ReplyCentral -> {
        val component = VoyagerComponent(
          componentContext = context,
          dependencies = object : VoyagerComponent.Dependencies {
            // Same routing as the check-ins module, without a title.
            override val rootScreen = ReplyCentralScreen()

            override val goToSettings: VoyagerComponent.GoToSettings
              get() = VoyagerGoToSettings

            override val output: (VoyagerComponent.Output) -> Unit = ::handleOutput

            private fun handleOutput(output: VoyagerComponent.Output) {
              when (output) {
                VoyagerComponent.Output.GetUserInfo -> getUserInfo()
                is VoyagerComponent.Output.ReportBug -> model.onCreateUserFeedback(reason = output.reason)
                is VoyagerComponent.Output.SetLanguage -> model.onSetLanguage(lang = output.lang)
                VoyagerComponent.Output.Pop -> navigation.pop()
                is VoyagerComponent.Output.UpdateStore -> data = data.copy(store = output.store)
                VoyagerComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
                VoyagerComponent.Output.LogOut -> this@DashboardComponentImpl.output(DashboardComponent.Output.LogOut)
              }
            }
          },
        )
        asContent(
          component = component,
          content = {
            Feature(
              component = component,
              childContent = {
                ReplyCentralContent(it)
              },
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.Customers -> {
        val component = VoyagerComponent(
          componentContext = context,
          dependencies = object : VoyagerComponent.Dependencies {
            // Same routing as the check-ins module, without a title.
            override val rootScreen = CustomerDashboardScreen()

            override val goToSettings: VoyagerComponent.GoToSettings
              get() = VoyagerGoToSettings

            override val output: (VoyagerComponent.Output) -> Unit = ::handleOutput

            private fun handleOutput(output: VoyagerComponent.Output) {
              when (output) {
                VoyagerComponent.Output.GetUserInfo -> getUserInfo()
                is VoyagerComponent.Output.ReportBug -> model.onCreateUserFeedback(reason = output.reason)
                is VoyagerComponent.Output.SetLanguage -> model.onSetLanguage(lang = output.lang)
                VoyagerComponent.Output.Pop -> navigation.pop()
                is VoyagerComponent.Output.UpdateStore -> data = data.copy(store = output.store)
                VoyagerComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
                VoyagerComponent.Output.LogOut -> this@DashboardComponentImpl.output(DashboardComponent.Output.LogOut)
              }
            }
          },
        )
        asContent(
          component = component,
          content = {
            Feature(
              component = component,
              childContent = {
                CustomerContent(it)
              },
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.Settings -> {
        // Built from data as it is when the child is created. The screens pushed from its outputs
        // instead read data when each output arrives.
        val component = AdCentralSettingsComponent(
          user = data.user,
          store = data.store,
          organization = data.organization,
          componentContext = context,
          dependencies = object : AdCentralSettingsComponent.Dependencies {
            override val output: (AdCentralSettingsComponent.Output) -> Unit =
              ::handleOutput

            private fun handleOutput(output: AdCentralSettingsComponent.Output) {
              when (output) {
                // Back pops the dashboard stack and returns to the screen below settings.
                AdCentralSettingsComponent.Output.Back -> navigation.pop()
                AdCentralSettingsComponent.Output.LogOut -> this@DashboardComponentImpl.output(
                  DashboardComponent.Output.LogOut,
                )

                // data is read at the moment of the event, so a store updated after this settings
                // screen was created is the one passed on.
                AdCentralSettingsComponent.Output.AccountInfo -> navigation.push(
                  DashboardComponent.Screen.AccountInfo(store = data.store, user = data.user),
                )

                AdCentralSettingsComponent.Output.PrintingSettings -> navigation.push(
                  DashboardComponent.Screen.PrintingInfo(
                    store = data.store,
                    organization = data.organization,
                    user = data.user,
                  ),
                )

                // Every StatusInfo pushed in this file passes statusId = 0 and leaves checkInId at
                // its default. Only the StatusInfo branch reads these values.
                AdCentralSettingsComponent.Output.StatusAutomation -> navigation.push(
                  DashboardComponent.Screen.StatusInfo(
                    store = data.store,
                    organization = data.organization,
                    user = data.user,
                    statusId = 0,
                  ),
                )

                AdCentralSettingsComponent.Output.TerminalSettings -> navigation.push(
                  DashboardComponent.Screen.TerminalSettings(
                    store = data.store,
                    organization = data.organization,
                    user = data.user,
                  ),
                )

                // Store change is not handled here. It is passed up to the dashboard's owner.
                AdCentralSettingsComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(
                  DashboardComponent.Output.ChangeStore,
                )
              }
            }
          },
        )
        // The settings title is the resource string in upper case.
        asContent(
          component = component,
          content = {
            Feature(
              component = component,
              title = stringApp(R.string.feature_settings).uppercase(),
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.AccountInfo -> {
        // The store handed in carries the locale from the current language settings in place of
        // the one in data; data.store itself is left unchanged. The updateData callback ignores
        // its text argument and only refreshes user info.
        val component = AccountInfoSettingsComponent(
          user = data.user,
          store = data.store.copy(locale = utilRepository.getLanguageSettings().locale),
          organization = data.organization,
          componentContext = context,
          dependencies = object : AccountInfoSettingsComponent.Dependencies {
            override val userRepository: UserRepository = this@DashboardComponentImpl.userRepository
            override val organizationRepository: OrganizationRepository = this@DashboardComponentImpl.organizationRepository
            override val pusherRepository: PusherRepository = this@DashboardComponentImpl.pusherRepository
            override val output: (AccountInfoSettingsComponent.Output) -> Unit =
              ::handleOutput

            private fun handleOutput(output: AccountInfoSettingsComponent.Output) {
              when (output) {
                is AccountInfoSettingsComponent.Output.Error -> sendNotification(
                  title = output.title,
                  message = output.message,
                  type = NotificationType.ERROR,
                )

                // Back pops the dashboard stack and leaves account info.
                AccountInfoSettingsComponent.Output.Back -> navigation.pop()
                AccountInfoSettingsComponent.Output.LogOut -> this@DashboardComponentImpl.output(
                  DashboardComponent.Output.LogOut,
                )

                is AccountInfoSettingsComponent.Output.Success -> {
                  // The store in data is replaced before the notification and the user info
                  // refresh, so both run with the new store already in place.
                  data = data.copy(store = output.store)
                  sendNotification(
                    title = output.title,
                    message = output.response,
                    type = NotificationType.SUCCESS,
                  )
                  // The refresh follows every successful save from account info.
                  getUserInfo()
                }

                is AccountInfoSettingsComponent.Output.AccountInfo -> navigation.push(
                  DashboardComponent.Screen.AccountInfo(
                    store = output.store,
                    user = output.user,
                  ),
                )

                is AccountInfoSettingsComponent.Output.StatusAutomation -> navigation.push(
                  DashboardComponent.Screen.StatusInfo(
                    store = output.store,
                    organization = output.organization,
                    user = output.user,
                    statusId = 0,
                  ),
                )

                is AccountInfoSettingsComponent.Output.PrintingSettings -> navigation.push(
                  DashboardComponent.Screen.PrintingInfo(
                    store = output.store,
                    organization = output.organization,
                    user = output.user,
                  ),
                )

                is AccountInfoSettingsComponent.Output.TerminalSettings -> navigation.push(
                  DashboardComponent.Screen.TerminalSettings(
                    store = output.store,
                    organization = output.organization,
                    user = output.user,
                  ),
                )

                is AccountInfoSettingsComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
              }
            }
          },
          updateData = { _: String ->
            getUserInfo()
          },
        )
        // The title is the store name at first composition. A store saved from this screen updates
        // data but not this remembered title.
        asContent(
          component = component,
          content = {
            val title = remember { data.store.name }
            Feature(
              component = component,
              title = title,
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.StatusInfo -> {
        // Unlike Settings and AccountInfo, this child takes user, store, organization, statusId
        // and checkInId from the pushed configuration.
        val component = StatusSettingsComponent(
          user = screen.user,
          store = screen.store,
          organization = screen.organization,
          statusId = screen.statusId,
          checkInId = screen.checkInId,
          componentContext = context,
          dependencies = object : StatusSettingsComponent.Dependencies {
            // Qualified so the override reads the dashboard's repository instead of referring to
            // itself.
            override val checkInRepository: CheckInRepository = this@DashboardComponentImpl.checkInRepository
            override val output: (StatusSettingsComponent.Output) -> Unit = ::handleOutput

            // Routes status settings outputs. GoToAccountDetails opens account info from the
            // current data and passes its selectAccountInfo along, while AccountInfo uses the
            // store and user carried by the output.
            private fun handleOutput(output: StatusSettingsComponent.Output) {
              when (output) {
                is StatusSettingsComponent.Output.Back -> navigation.pop()
                is StatusSettingsComponent.Output.Error -> sendNotification(
                  title = output.title,
                  message = output.message,
                  type = NotificationType.ERROR,
                )

                StatusSettingsComponent.Output.LogOut -> this@DashboardComponentImpl.output(
                  DashboardComponent.Output.LogOut,
                )

                is StatusSettingsComponent.Output.Success -> sendNotification(
                  title = output.title,
                  message = output.message,
                  type = NotificationType.SUCCESS,
                )

                is StatusSettingsComponent.Output.GoToAccountDetails -> navigation.push(
                  DashboardComponent.Screen.AccountInfo(
                    store = data.store,
                    user = data.user,
                    selectAccountInfo = output.selectAccountInfo,
                  ),
                )

                is StatusSettingsComponent.Output.AccountInfo -> navigation.push(
                  DashboardComponent.Screen.AccountInfo(
                    store = output.store,
                    user = output.user,
                  ),
                )

                is StatusSettingsComponent.Output.StatusAutomation -> navigation.push(
                  DashboardComponent.Screen.StatusInfo(
                    store = output.store,
                    organization = output.organization,
                    user = output.user,
                    statusId = 0,
                  ),
                )

                is StatusSettingsComponent.Output.PrintingSettings -> navigation.push(
                  DashboardComponent.Screen.PrintingInfo(
                    store = output.store,
                    organization = output.organization,
                    user = output.user,
                  ),
                )

                is StatusSettingsComponent.Output.TerminalSettings -> navigation.push(
                  DashboardComponent.Screen.TerminalSettings(
                    store = output.store,
                    organization = output.organization,
                    user = output.user,
                  ),
                )

                is StatusSettingsComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
              }
            }
          },
        )
        // Same remembered store-name title as the account screen.
        asContent(
          component = component,
          content = {
            val title = remember { data.store.name }
            Feature(
              component = component,
              title = title,
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.PrintingInfo -> {
        // Built from the pushed configuration. It gets the check-in, util and organization
        // repositories from the dashboard.
        val component = PrintSettingsComponent(
          user = screen.user,
          store = screen.store,
          organization = screen.organization,
          componentContext = context,
          dependencies = object : PrintSettingsComponent.Dependencies {
            override val checkInRepository: CheckInRepository = this@DashboardComponentImpl.checkInRepository
            override val utilRepository: UtilRepository = this@DashboardComponentImpl.utilRepository
            override val organizationRepository: OrganizationRepository = this@DashboardComponentImpl.organizationRepository
            override val output: (PrintSettingsComponent.Output) -> Unit = ::handleOutput

            // Printing outputs can push any settings screen, including another PrintingInfo, on
            // top of this one. Warnings and successes become dashboard notifications.
            private fun handleOutput(output: PrintSettingsComponent.Output) {
              when (output) {
                is PrintSettingsComponent.Output.Back -> navigation.pop()
                is PrintSettingsComponent.Output.LogOut -> this@DashboardComponentImpl.output(
                  DashboardComponent.Output.LogOut,
                )

                is PrintSettingsComponent.Output.AccountInfo -> navigation.push(
                  DashboardComponent.Screen.AccountInfo(
                    store = output.store,
                    user = output.user,
                  ),
                )

                is PrintSettingsComponent.Output.StatusAutomation -> navigation.push(
                  DashboardComponent.Screen.StatusInfo(
                    store = output.store,
                    organization = output.organization,
                    user = output.user,
                    statusId = 0,
                  ),
                )

                is PrintSettingsComponent.Output.PrintingSettings -> navigation.push(
                  DashboardComponent.Screen.PrintingInfo(
                    store = output.store,
                    organization = output.organization,
                    user = output.user,
                  ),
                )

                is PrintSettingsComponent.Output.TerminalSettings -> navigation.push(
                  DashboardComponent.Screen.TerminalSettings(
                    store = output.store,
                    organization = output.organization,
                    user = output.user,
                  ),
                )

                is PrintSettingsComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
                is PrintSettingsComponent.Output.Warning -> sendNotification(
                  title = output.title,
                  message = output.message,
                  type = NotificationType.WARNING,
                )

                is PrintSettingsComponent.Output.Success -> sendNotification(
                  title = output.title,
                  message = output.message,
                  type = NotificationType.SUCCESS,
                )
              }
            }
          },
        )
        // The title is the store name read once at first composition.
        asContent(
          component = component,
          content = {
            val title = remember { data.store.name }
            Feature(
              component = component,
              title = title,
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.Inventory -> {
        val component = VoyagerComponent(
          componentContext = context,
          dependencies = object : VoyagerComponent.Dependencies {
            // Same routing as the check-ins module, without a title.
            override val rootScreen = InventoryScreen()

            override val goToSettings: VoyagerComponent.GoToSettings
              get() = VoyagerGoToSettings

            override val output: (VoyagerComponent.Output) -> Unit = ::handleOutput

            private fun handleOutput(output: VoyagerComponent.Output) {
              when (output) {
                VoyagerComponent.Output.GetUserInfo -> getUserInfo()
                is VoyagerComponent.Output.ReportBug -> model.onCreateUserFeedback(reason = output.reason)
                is VoyagerComponent.Output.SetLanguage -> model.onSetLanguage(lang = output.lang)
                VoyagerComponent.Output.Pop -> navigation.pop()
                is VoyagerComponent.Output.UpdateStore -> data = data.copy(store = output.store)
                VoyagerComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
                VoyagerComponent.Output.LogOut -> this@DashboardComponentImpl.output(DashboardComponent.Output.LogOut)
              }
            }
          },
        )
        asContent(
          component = component,
          content = {
            Feature(
              component = component,
              childContent = {
                InventoryContent(it)
              },
              isFullScreen = true,
            )
          },
        )
      }

      // WebApp is matched without is, so it is a single value and carries no arguments.
      DashboardComponent.Screen.WebApp -> {
        val component = AdCentralTVComponent(
          componentContext = context,
          dependencies = ResolveChildComponent(),
        )
        // The back handler does nothing, so back presses through Feature do not leave this screen.
        asContent(
          component = component,
          content = {
            Feature(
              component = component,
              onBackPress = { /*no-op*/ },
            )
          },
        )
      }

      is DashboardComponent.Screen.Users -> {
        val component = VoyagerComponent(
          componentContext = context,
          dependencies = object : VoyagerComponent.Dependencies {
            // Same routing as the check-ins module, without a title.
            override val rootScreen = UsersScreen()

            override val goToSettings: VoyagerComponent.GoToSettings
              get() = VoyagerGoToSettings

            override val output: (VoyagerComponent.Output) -> Unit = ::handleOutput

            private fun handleOutput(output: VoyagerComponent.Output) {
              when (output) {
                VoyagerComponent.Output.GetUserInfo -> getUserInfo()
                is VoyagerComponent.Output.ReportBug -> model.onCreateUserFeedback(reason = output.reason)
                is VoyagerComponent.Output.SetLanguage -> model.onSetLanguage(lang = output.lang)
                VoyagerComponent.Output.Pop -> navigation.pop()
                is VoyagerComponent.Output.UpdateStore -> data = data.copy(store = output.store)
                VoyagerComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
                VoyagerComponent.Output.LogOut -> this@DashboardComponentImpl.output(DashboardComponent.Output.LogOut)
              }
            }
          },
        )
        asContent(
          component = component,
          content = {
            Feature(
              component = component,
              childContent = {
                UsersContent(it)
              },
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.TerminalSettings -> {
        // Built from the pushed configuration, with only the check-in repository as a dependency.
        val component = TerminalSettingsComponent(
          user = screen.user,
          store = screen.store,
          organization = screen.organization,
          componentContext = context,
          dependencies = object : TerminalSettingsComponent.Dependencies {
            override val checkInRepository: CheckInRepository = this@DashboardComponentImpl.checkInRepository
            override val output: (TerminalSettingsComponent.Output) -> Unit = ::handleOutput

            private fun handleOutput(output: TerminalSettingsComponent.Output) {
              // Terminal outputs can push any settings screen, including another TerminalSettings,
              // on top of this one. Success becomes a dashboard notification.
              when (output) {
                is TerminalSettingsComponent.Output.AccountInfo -> navigation.push(
                  DashboardComponent.Screen.AccountInfo(
                    store = output.store,
                    user = output.user,
                  ),
                )

                is TerminalSettingsComponent.Output.Back -> navigation.pop()
                is TerminalSettingsComponent.Output.LogOut -> this@DashboardComponentImpl.output(
                  DashboardComponent.Output.LogOut,
                )

                is TerminalSettingsComponent.Output.PrintingSettings -> navigation.push(
                  DashboardComponent.Screen.PrintingInfo(
                    store = output.store,
                    organization = output.organization,
                    user = output.user,
                  ),
                )

                is TerminalSettingsComponent.Output.StatusAutomation -> navigation.push(
                  DashboardComponent.Screen.StatusInfo(
                    store = output.store,
                    organization = output.organization,
                    user = output.user,
                    statusId = 0,
                  ),
                )

                is TerminalSettingsComponent.Output.Success -> sendNotification(
                  title = output.title,
                  message = output.message,
                  type = NotificationType.SUCCESS,
                )

                is TerminalSettingsComponent.Output.TerminalSettings -> navigation.push(
                  DashboardComponent.Screen.TerminalSettings(
                    store = output.store,
                    organization = output.organization,
                    user = output.user,
                  ),
                )

                is TerminalSettingsComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
              }
            }
          },
        )
        // The title is the store name read once at first composition.
        asContent(
          component = component,
          content = {
            val title = remember { data.store.name }
            Feature(
              component = component,
              title = title,
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.Expenses -> {
        val component = VoyagerComponent(
          componentContext = context,
          dependencies = object : VoyagerComponent.Dependencies {
            // Same routing as the check-ins module. This one also sets a title from resources next
            // to its child content.
            override val rootScreen = ExpensesScreen()

            override val goToSettings: VoyagerComponent.GoToSettings
              get() = VoyagerGoToSettings

            override val output: (VoyagerComponent.Output) -> Unit = ::handleOutput

            private fun handleOutput(output: VoyagerComponent.Output) {
              when (output) {
                VoyagerComponent.Output.GetUserInfo -> getUserInfo()
                is VoyagerComponent.Output.ReportBug -> model.onCreateUserFeedback(reason = output.reason)
                is VoyagerComponent.Output.SetLanguage -> model.onSetLanguage(lang = output.lang)
                VoyagerComponent.Output.Pop -> navigation.pop()
                is VoyagerComponent.Output.UpdateStore -> data = data.copy(store = output.store)
                VoyagerComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
                VoyagerComponent.Output.LogOut -> this@DashboardComponentImpl.output(DashboardComponent.Output.LogOut)
              }
            }
          },
        )
        asContent(
          component = component,
          content = {
            Feature(
              component = component,
              title = stringApp(R.string.expenses_dashboard_feature_title),
              isFullScreen = true,
              childContent = { ExpensesContent(it) },
            )
          },
        )
      }
    }
}
