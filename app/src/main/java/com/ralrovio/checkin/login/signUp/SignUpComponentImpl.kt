/*
 * Backs a sign-up form, turning field edits and validation statuses from the UI into one published
 * State and into Output events for the parent. Each field callback on model first stores its input
 * through data and then calls isValidUser, which recomputes allowContinue from the whole State.
 * onCreateUser applies its own stricter gates. It then either shows a blocking modal and reports
 * the user for an email domain found in CPR_DOMAINS, or calls authRepository.signUp and maps the
 * result to an Output. The UI should report every field status before asking to create, because
 * unset statuses block creation even while allowContinue is true.
 */
package com.ralrovio.checkin.login.signUp

import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.user.UserEntity
import com.ralrovio.checkin.server.model.user.SignUpResult
import com.ralrovio.checkin.server.model.user.UserSignUpRequest
import java.awt.Desktop
import java.net.URI

/**
 * Sign-up screen logic. State lives in one MutableValue exposed read-only through model.
 * userRepository, authRepository and output come from the delegated Dependencies.
 */
internal class SignUpComponentImpl(
    context: ComponentContext,
    dependencies: SignUpComponent.Dependencies,
):
    SignUpComponent,
    ComponentContext by context,
    SignUpComponent.Dependencies by dependencies {

    /**
     * Starts from the default State.
     */
    private val state = MutableValue(SignUpComponent.State())
    /**
     * Shorthand for state.value. Each assignment publishes a whole new State to subscribers, so
     * updates are made with copy rather than by mutating fields.
     */
    private var data: SignUpComponent.State
        get() = state.value
        set(value) {
            // This setter is the only place state.value is written in this class, so every update
            // below, including those made inside resumePauseLaunch blocks, passes through here.
            state.value = value
        }

    /**
     * model is an anonymous object, so its private helper isEmailCprDomain can only be reached
     * from code inside this object, and it reads the outer State through data.
     */
    override val model = object: SignUpComponent.Model {
        // The MutableValue is returned typed as Value, so holders of model can read and subscribe
        // to state but have no way to assign it.
        override val state: Value<SignUpComponent.State>
            get() = this@SignUpComponentImpl.state

        // Each field callback stores its input first and then reruns isValidUser, so isFormValid
        // always reflects the latest change.
        override fun onUserChange(user: UserEntity) {
            // The whole UserEntity is replaced, and the per-field statuses are left untouched, so
            // an edited field keeps its old status until the UI reports a new one.
            data = data.copy(user = user)
            // The user is compared here through userRepository.isValidUser and the password and
            // email equality checks. Typing in any field can therefore flip allowContinue even
            // though no status changed.
            isValidUser()
        }

        // Each status callback only records what the UI decided. The component never derives these
        // statuses from the user fields itself.
        override fun onFirstNameError(value: ErrorStatus) {
            data = data.copy(firstNameIsValid = value)
            // A FAIL status here clears allowContinue. SUCCESS or any other value leaves the
            // outcome to the remaining checks.
            isValidUser()
        }

        override fun onLastNameError(value: ErrorStatus) {
            // lastNameIsValid is read by both isValidUser and dataInfoIsValid, so it affects
            // allowContinue and creation alike.
            data = data.copy(lastNameIsValid = value)
            isValidUser()
        }

        override fun onEmailError(value: ErrorStatus) {
            // emailIsValid must be exactly SUCCESS for onCreateUser to get as far as the domain
            // check that splits the email.
            data = data.copy(emailIsValid = value)
            isValidUser()
        }

        override fun onPasswordError(value: ErrorStatus) {
            // passwordIsValid and confirmPasswordIsValid are kept apart from the text equality
            // check, so both must be SUCCESS and the two strings must still match before signUp is
            // reached.
            data = data.copy(passwordIsValid = value)
            isValidUser()
        }

        override fun onConfirmPasswordError(value: ErrorStatus) {
            // A SUCCESS status here does not by itself mean the two passwords are equal.
            // onCreateUser compares the strings separately.
            data = data.copy(confirmPasswordIsValid = value)
            isValidUser()
        }

        override fun onCheckTermsPrivacy(value: Boolean) {
            // checkTermsAndPrivacy only feeds allowContinue. dataInfoIsValid and onCreateUser
            // never read it, so creation itself does not depend on this flag.
            data = data.copy(checkTermsAndPrivacy = value)
            isValidUser()
        }

        override fun goToLogin() {
            // Only an Output is emitted. loading, showCprModal and the user are left as they are
            // in State.
            output(SignUpComponent.Output.Login)
        }

        // Creation passes two gates before any request. First, dataInfoIsValid must hold, with
        // every listed field status exactly SUCCESS. Second, password must equal confirmPassword.
        // Failing either only updates state or emits a warning.
        override fun onCreateUser() {
            // Neither allowContinue nor confirmEmailIsValid nor checkTermsAndPrivacy is consulted
            // on this path, so creation depends only on the five statuses in dataInfoIsValid and
            // the password match.
            when (dataInfoIsValid()) {
                true -> {
                    // Kotlin == on nullable strings treats two nulls as equal, so empty password
                    // fields would pass this comparison. They are stopped earlier only because
                    // passwordIsValid must be SUCCESS.
                    when (data.user.password == data.user.confirmPassword) {
                        true -> {
                            // isLoading is set once both gates have passed. Each branch below
                            // clears it again, either in the modal update or on every sign-up
                            // result.
                            data = data.copy(loading = true)

                            // The domain check runs before authRepository is touched, so an
                            // address matching CPR_DOMAINS never reaches signUp.
                            when (isEmailCprDomain()) {
                                true -> {
                                    // Emails from listed domains are reported and shown a modal instead of signing up
                                    resumePauseLaunch {
                                        // The modal is shown before the report call, so the user
                                        // sees it while cprUserBlocked is still running.
                                        data = data.copy(loading = false, showCprModal = true)
                                        // For example, firstName "Ana" and lastName "Ruiz" give
                                        // "Ana Ruiz".
                                        val fullName = "${data.user.firstName!!} ${data.user.lastName!!}"
                                        // The return value of cprUserBlocked is not read, and
                                        // loading was already cleared above, so nothing in State
                                        // reflects how the report ended. firstName and lastName
                                        // must be non-null at this point for the name to be built.
                                        userRepository.cprUserBlocked(fullName, data.user.email!!)
                                    }
                                }
                                // Only an email whose text after "@" is absent from CPR_DOMAINS
                                // reaches this branch.
                                false -> {
                                    // The request reads data inside the coroutine, so it uses the
                                    // user values current when the coroutine runs. Null fields are
                                    // sent as empty strings.
                                    resumePauseLaunch {
                                        // The result decides the Output: Success carries a token,
                                        // EmailExists carries nothing, and Unknown carries
                                        // localized text. Each of these branches writes loading =
                                        // false first.
                                        when (
                                            val res = authRepository.signUp(
                                                UserSignUpRequest(
                                                    email = data.user.email ?: "",
                                                    password = data.user.password ?: "",
                                                    firstName = data.user.firstName ?: "",
                                                    lastName = data.user.lastName ?: "",
                                                    created = false
                                                )
                                            )
                                        ) {
                                            is SignUpResult.Success -> {
                                                // Every result clears isLoading before emitting
                                                // output, so the spinner is off whatever the parent
                                                // does with the output.
                                                data = data.copy(loading = false)
                                                // The customToken is handed to the parent inside
                                                // Output.Success and is not stored in this
                                                // component's State.
                                                output(SignUpComponent.Output.Success(res.customToken))
                                            }

                                            is SignUpResult.Error.EmailExists -> {
                                                // The entered user and all statuses stay unchanged,
                                                // so after the parent reacts the form can be edited
                                                // and submitted again.
                                                data = data.copy(loading = false)
                                                // EmailExists carries no text, so any message shown
                                                // for it comes from whoever handles the output.
                                                output(SignUpComponent.Output.EmailExists)
                                            }

                                            is SignUpResult.Error.Unknown -> {
                                                // Only generic localized title and message text is
                                                // emitted for this result.
                                                data = data.copy(loading = false)
                                                // Only fixed localized strings are sent, so the
                                                // parent cannot tell one unknown failure from
                                                // another through this Output.
                                                output(
                                                    SignUpComponent.Output.Error(
                                                        MR.strings.unexpected_error.localized(),
                                                        MR.strings.something_went_wrong_oops.localized()
                                                    )
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Mismatched passwords emit a localized warning and mark the form invalid.
                        // isLoading is never set on this path, so there is nothing to clear.
                        false -> {
                            // Warning is a different Output type from Error, so the parent can
                            // present a missing-info notice differently from a failed request.
                            output(
                                SignUpComponent.Output.Warning(
                                    MR.strings.missing_info.localized(),
                                    MR.strings.notifications_confirm_password.localized()
                                )
                            )
                            // isValidUser already compares password with confirmPassword after
                            // each onUserChange, so allowContinue is usually false at this point
                            // already. This write still publishes a fresh State.
                            data = data.copy(allowContinue = false)
                        }
                    }
                }
                // When a status is not SUCCESS, the form is only marked invalid and no message is
                // emitted.
                false -> {
                    // No request is made and loading is not set. A status that is still unset is
                    // enough to land here, even when allowContinue is true.
                    data = data.copy(allowContinue = false)
                }
            }
        }

        // The UI is expected to report confirmEmailIsValid the same way as the other statuses, and
        // the same recompute of allowContinue follows.
        override fun onConfirmEmailError(value: ErrorStatus) {
            data = data.copy(confirmEmailIsValid = value)
            // confirmEmailIsValid counts toward allowContinue but not toward dataInfoIsValid, so a
            // confirm-email status that is not SUCCESS can still allow creation.
            isValidUser()
        }

        // Only hides the modal. The user, the statuses and isFormValid stay as they were.
        override fun onCloseCprModal() {
            // loading was already set to false when the modal opened, so after this call the form
            // is idle with the same user data. Submitting it again shows the modal again.
            data = data.copy(showCprModal = false)
        }

        // java.awt.Desktop needs a desktop environment that supports browsing; otherwise
        // getDesktop or browse throws.
        override fun onClickTermsURL() {
            // The call runs on the caller's thread, and any exception from getDesktop or browse
            // propagates to whoever invoked this callback, because nothing here catches it.
            Desktop.getDesktop().browse(URI("https://www.company.example/terms-and-conditions"))
        }

        override fun onClickPrivacyURL() {
            // This follows the same path as onClickTermsURL, with the same environment
            // requirement, and only the target differs.
            Desktop.getDesktop().browse(URI("https://www.company.example/privacy-policy"))
        }

        // This is only reached after dataInfoIsValid has passed inside onCreateUser, and email
        // must be non-null here for the non-null assertion to succeed.
        private fun isEmailCprDomain(): Boolean {
            val emailDomain = data.user.email!!.split("@")[1]
            // The match is exact and case-sensitive on whole entries. "CPR.com" or "mail.cpr.com"
            // will not match "cpr.com", and a duplicated entry does not change the result.
            return CPR_DOMAINS.contains(emailDomain)
        }
    }

    /**
     * Recomputes isFormValid from scratch after every field change. userRepository must accept the
     * user, and no field status may be FAIL. Password must equal confirmPassword, email must equal
     * confirmEmail, and terms must be checked. Any status other than FAIL passes here, so this is
     * looser than the check run on create.
     */
    private fun isValidUser() {
        data = when (userRepository.isValidUser(data.user) &&
                data.emailIsValid != ErrorStatus.FAIL &&
                data.passwordIsValid != ErrorStatus.FAIL &&
                data.confirmPasswordIsValid != ErrorStatus.FAIL &&
                data.firstNameIsValid != ErrorStatus.FAIL &&
                data.lastNameIsValid != ErrorStatus.FAIL &&
                data.confirmEmailIsValid != ErrorStatus.FAIL &&
                data.user.password == data.user.confirmPassword &&
                data.user.email == data.user.confirmEmail &&
                data.checkTermsAndPrivacy
        ) {
            // A new State is published even when allowContinue keeps its old value. One field
            // callback therefore publishes twice: once for its own copy and once here.
            true -> data.copy(allowContinue = true)
            // Any single failing condition gives false, including userRepository rejecting the
            // user while every status is SUCCESS.
            false -> data.copy(allowContinue = false)
        }
    }

    /**
     * Stricter than isValidUser because each status must be exactly SUCCESS. A field whose status
     * is still unset fails this check even though it would not clear isFormValid.
     */
    private fun dataInfoIsValid(): Boolean = data.passwordIsValid == ErrorStatus.SUCCESS &&
            data.confirmPasswordIsValid == ErrorStatus.SUCCESS &&
            data.emailIsValid == ErrorStatus.SUCCESS &&
            data.firstNameIsValid == ErrorStatus.SUCCESS &&
            data.lastNameIsValid == ErrorStatus.SUCCESS

    /**
     * Holds bare domains with no "@". Each entry must equal the whole text after "@" for
     * isEmailCprDomain to match.
     */
    private val CPR_DOMAINS: List<String> = listOf(
        "cpr.com","cpr-stores.com","assurant.com","cpr-abilene.com","cpr-abqcorrales.com",
        "cpr-aiken.com","cpr-albertville.com","cpr-albuquerque-sanmateo.com","cpr-albuquerque.com",
        "cpr-albuquerquenw.com","cpr-alcoa.com","cpr-alexandria.com","cpr-allendalegvsu.com",
        "cpr-ames.com","cpr-anaheimhills.com","cpr-anchoragedimond.com","cpr-andalusia.com",
        "cpr-andersonin.com","cpr-andover.com","cpr-angola.com","cpr-annarbor.com",
        "cpr-anthem.com","cpr-antioch.com","cpr-antioch.com","cpr-arboretum.com",
        "cpr-arlingtonhighlands.com","cpr-asheville.com","cpr-astoria.com","cpr-atascocita.com",
        "cpr-atlanta-druidhills.com","cpr-augusta.co","cpr-augusta.com",
        "cpr-austin-lakeline.com","cpr-avon.com","cpr-bakersfield.com",
        "cpr-bangor.com","cpr-barboursville.com","cpr-bastrop.com",
        "cpr-baytown.com","cpr-beaufort.com","cpr-beaverton-hallcreek.com",
        "cpr-beckley.com","cpr-beechmont.com","cpr-bellevernon.com",
        "cpr-bellevue.com","cpr-bellingham.com","cpr-bessemer.com",
        "cpr-billings-24thst.com","cpr-billings-mainst.com","cpr-binghamton.com",
        "cpr-boardman.com","cpr-bolingbrook.com","cpr-boone.com",
        "cpr-boston-backbay.com","cpr-boston-downtown.com","cpr-boston.com",
        "cpr-bowlinggreen.com","cpr-bozeman.com","cpr-brandon.com",
        "cpr-brantford.com","cpr-bridgeport.com","cpr-brockton.com",
        "cpr-brtownecenter.com","cpr-bryant.com","cpr-buford.com",
        "cpr-burbank.com","cpr-burleson.com","cpr-burnsville.com",
        "cpr-campbellsville.com","cpr-carmel.com","cpr-castlerock.com",
        "cpr-castleton.com","cpr-cedarfalls.com","cpr-cedarrapids.com",
        "cpr-centerville.com","cpr-centralphoenix.com","cpr-chandler.com",
        "cpr-charleston.com","cpr-charlestonsc.com","cpr-charlestonwv.com",
        "cpr-charlotte.com","cpr-charlotteuptown.com","cpr-chatsworth.com",
        "cpr-chattanooga.com","cpr-cherrydale.com","cpr-chesapeake.com",
        "cpr-chicago-westloop.com","cpr-chicagowpeterson.com","cpr-chico.com",
        "cpr-citycreek.com","cpr-clackamas.com","cpr-clearwater.com",
        "cpr-clinton.com","cpr-coeurdalene.com","cpr-collegestation.com",
        "cpr-colonialheights.com","cpr-coloradosprings.com",
        "cpr-columbia.com","cpr-columbus-polaris.com","cpr-columbus.com",
        "cpr-columbusms.com","cpr-comstockpark.com","cpr-conway.com",
        "cpr-coonrapids.com","cpr-coralville.com","cpr-corinth.com",
        "cpr-corporate.com","cpr-councilbluffs.com","cpr-covington-north.com",
        "cpr-covington.com","cpr-crestview.com","cpr-crestwood.com",
        "cpr-cypress.com","cpr-cypresstx.com","cpr-dallasuptown.com",
        "cpr-danburyfair.com","cpr-davison.com","cpr-daytonabeachfl.com",
        "cpr-dearbornheights.com","cpr-decatur.com","cpr-defiance.com",
        "cpr-delandfl.com","cpr-delcity.com","cpr-denver.com",
        "cpr-desmoines.com","cpr-diberville.com","cpr-doveroh.com",
        "cpr-dtnewhaven.com","cpr-dublinga.com","cpr-dubuque.com",
        "cpr-duluth.com","cpr-durham-southsquare.com","cpr-eastvale.com",
        "cpr-edenprairie.com","cpr-edmond.com","cpr-elpasonorth.com",
        "cpr-elpasowest.com","cpr-enid.com","cpr-erie.com",
        "cpr-escondido.com","cpr-etobicoke-woodbine.com","cpr-etobicoke.com",
        "cpr-eugene.com","cpr-eustis.com","cpr-evansville.com",
        "cpr-fairlawn.com","cpr-fairviewheights.com","cpr-fallschurch.com",
        "cpr-fargo.com","cpr-farmington.com","cpr-farmville.com",
        "cpr-fayetteville-raefordrd.com","cpr-fayetteville.com","cpr-fenton.com",
        "cpr-fentonmo.com","cpr-festus.com","cpr-fishers.com",
        "cpr-flagstaff.com","cpr-flint.com","cpr-florence.com",
        "cpr-flowermound.com","cpr-fortwayne-southwest.com","cpr-fortworth-alliance.com",
        "cpr-fortworth.com","cpr-fredericksburg.com","cpr-freeport.com",
        "cpr-frisco.com","cpr-ftcollins.com","cpr-fto.com",
        "cpr-ftwaynecoliseum.com","cpr-ftworth-benbrook.com","cpr-gahanna.com",
        "cpr-gainesville-villageshoppes.com","cpr-galt.com","cpr-gardendale.com",
        "cpr-gastonia.com","cpr-gigharbor.com","cpr-gilroy.com",
        "cpr-glenallen-shortpump.com","cpr-glencarbon.com","cpr-goldsboro.com",
        "cpr-gonzales.com","cpr-goodyear.com","cpr-granadahills.com",
        "cpr-grandforks.com","cpr-grandrapids-beltine.com","cpr-grandrapids-knappscorner.com",
        "cpr-grandrapids.com","cpr-grandville.com","cpr-greensboro.com",
        "cpr-greensburg.com","cpr-greenwoodsc.com","cpr-gulfport.com",
        "cpr-hallroad.com","cpr-hammond.com","cpr-hampton.com",
        "cpr-harkerheights.com","cpr-harlemirving.com","cpr-harlingen.com",
        "cpr-hattiesburg.com","cpr-henderson.com","cpr-hendersonvilletn.com",
        "cpr-hermitage.com","cpr-hickory.com","cpr-highlandpark.com",
        "cpr-highpoint.com","cpr-hilliard.com","cpr-hollister.com",
        "cpr-hoover.com","cpr-horsham.com","cpr-houston-eldridgepkwy.com",
        "cpr-houston-shepherd.com","cpr-houston-windermere.com","cpr-houstongalleria.com",
        "cpr-howell.com","cpr-hudson.com","cpr-huntersville.com",
        "cpr-huntington.com","cpr-huntsville.com","cpr-hyattsville.com",
        "cpr-illinois.com","cpr-indiana.com","cpr-indianapolis.com",
        "cpr-indiantrail.com","cpr-inverness.com","cpr-jackson.com",
        "cpr-jacksontn.com","cpr-jacksonville.com","cpr-jacksonvillear.com",
        "cpr-jacksonvillenc.com","cpr-johnsoncity.com","cpr-joliette.com",
        "cpr-jubancrossing.com","cpr-kc.com","cpr-kennesaw-deerfield.com",
        "cpr-kingofprussia.com","cpr-kitchener.com","cpr-knoxville.com",
        "cpr-ky.com","cpr-lafayette-thepark.com","cpr-lagunaniguel.com",
        "cpr-lakecharles.com","cpr-lakeoswego.com","cpr-lancaster.com",
        "cpr-lansing.com","cpr-largo.com","cpr-lascruces.com",
        "cpr-lasvegas-craigrd.com","cpr-lasvegassouth.com","cpr-lawrence.com",
        "cpr-lawton.com","cpr-leavenworth.com","cpr-leedsal.com",
        "cpr-leesville.com","cpr-levis.com","cpr-lexington-fayette.com",
        "cpr-lexington.com","cpr-lilburn.com","cpr-lincolnne.com",
        "cpr-lithonia.com","cpr-littleelm.com","cpr-littlerock.com",
        "cpr-littleton.com","cpr-liverpool.com","cpr-loganville.com",
        "cpr-longbeach.com","cpr-longisland.com","cpr-loveland.com",
        "cpr-lubbock.com","cpr-lynnwood.com","cpr-macedonia.com",
        "cpr-mandeville.com","cpr-marietta.com","cpr-maryesther.com",
        "cpr-masoncity.com","cpr-matthewsnc.com","cpr-mcdonough.com",
        "cpr-mckinney.com","cpr-meadville.com","cpr-mequon.com",
        "cpr-meridian.com","cpr-meridianid.com","cpr-merrillville.com",
        "cpr-mesa.com","cpr-midlothian.com","cpr-minnesota.com",
        "cpr-minnetonka.com","cpr-mishawaka.com","cpr-missouri.com",
        "cpr-moncton.com","cpr-monroe.com","cpr-monroega.com",
        "cpr-monroeville.com","cpr-mooresville.com","cpr-morgancity.com",
        "cpr-morgantown.com","cpr-morrisvillecary.com","cpr-moseslake.com",
        "cpr-mountainview.com","cpr-mtjuliet.com","cpr-mtpleasant.com",
        "cpr-mtvernon.com","cpr-muncie.com","cpr-muskegon.com",
        "cpr-myerspark.com","cpr-myrtlebeach.com","cpr-nampa.com",
        "cpr-nashvillewest.com","cpr-natchez.com","cpr-nco.com",
        "cpr-neptunecity.com","cpr-newbraunfels.com","cpr-newhartford.com",
        "cpr-newiberia.com","cpr-newmexico.com","cpr-niles.com",
        "cpr-nkansascity.com","cpr-norfolk.com","cpr-normal.com",
        "cpr-norman.com","cpr-northcalgary.com","cpr-northlafayette.com",
        "cpr-northlasvegas.com","cpr-northmacon.com","cpr-northolmsted.com",
        "cpr-northtampa.com","cpr-novi.com","cpr-ntx.com",
        "cpr-oakharbor.com","cpr-oakville.com","cpr-okc.com",
        "cpr-olathe.com","cpr-olivebranch.com","cpr-omaha.com",
        "cpr-omahacentral.com","cpr-omahawest.com","cpr-onenc.com",
        "cpr-orange.com","cpr-oregon.com","cpr-orlando.com",
        "cpr-orlandpark.com","cpr-overlandpark.com","cpr-owensboro.com",
        "cpr-palatine.com","cpr-palmcoast.com","cpr-pasadenatx.com",
        "cpr-pearland.com","cpr-peekskill.com","cpr-peekskill.com",
        "cpr-peoria.com","cpr-phxahwatukee.com","cpr-picayune.com",
        "cpr-pigeonforge.com","cpr-plainview.com","cpr-plano.com",
        "cpr-plymouth.com","cpr-portsmouth.com","cpr-pottstown.com",
        "cpr-poway.com","cpr-prestonandpark.com","cpr-princetonnorth.com",
        "cpr-pugetsound.com","cpr-raleigh.com","cpr-raleighmidtown.com",
        "cpr-ranchocordova.com","cpr-ranchopenasquitos.com","cpr-renosouth.com",
        "cpr-rensselaer.com","cpr-richmond.com","cpr-roanoke.com",
        "cpr-rockhill.com","cpr-rockville.com","cpr-rogers.com",
        "cpr-rolla.com","cpr-rome.com","cpr-rosedale.com",
        "cpr-roseville.com","cpr-rosevillemn.com","cpr-roundrock.com",
        "cpr-ruston.com","cpr-sacramentoca.com","cpr-saginaw.com",
        "cpr-saintejulie.com","cpr-salinas-east.com","cpr-salinas-north.com",
        "cpr-salinas-south.com","cpr-sanantonione.com","cpr-sanantoniosw.com",
        "cpr-sanantoniow.com","cpr-sandcity.com","cpr-sandsprings.com",
        "cpr-sandysprings.com","cpr-sanmarcos.com","cpr-sanmarcos.com",
        "cpr-santafe.com","cpr-santamaria-betteraviard.com","cpr-santarosabeach.com",
        "cpr-sarasota.com","cpr-saugus.com","cpr-savannah.com",
        "cpr-sc.com","cpr-schererville.com","cpr-scottsdaleaz.com",
        "cpr-scottsdalenorth.com","cpr-sdfashionvalleymall.com","cpr-sebring.com",
        "cpr-seymour.com","cpr-shawnee.com","cpr-shelby.com",
        "cpr-sherman.com","cpr-shorewood.com","cpr-shreveport.com",
        "cpr-silverdale.com","cpr-simivalley.com","cpr-siouxcity.com",
        "cpr-siouxfalls-south.com","cpr-sj.com","cpr-skokie.com",
        "cpr-slidell.com","cpr-snellville.com","cpr-southaustin.com",
        "cpr-southdenton.com","cpr-southeverett.com","cpr-southlake.com",
        "cpr-southmountain.com","cpr-southtacoma.com","cpr-spartanburg.com",
        "cpr-spokanenorth.com","cpr-spokanesouth.com","cpr-springdale.com",
        "cpr-springfieldmo.com","cpr-stadiumvillage.com","cpr-stalbert.com",
        "cpr-starkville.com","cpr-stclairsville.com","cpr-steelecreek.com",
        "cpr-stillwater.com","cpr-storrs.com","cpr-stpete.com",
        "cpr-stpeters.com","cpr-stpetersburg4thst.com","cpr-strobert.com",
        "cpr-strongsville.com","cpr-studiocity.com","cpr-sulphur.com",
        "cpr-summerlin.com","cpr-sumter.com","cpr-sunlandparkmall.com",
        "cpr-surrey.com","cpr-swchicago.com","cpr-syracuse.com",
        "cpr-tallahassee.com","cpr-tampafl.com","cpr-terrebonne.com",
        "cpr-thornton.com","cpr-thousandoaks.com","cpr-toledo.com",
        "cpr-tolleson.com","cpr-topekawest.com","cpr-toronto-upperbeaches.com",
        "cpr-tracy.com","cpr-triangle.com","cpr-tupelo.com",
        "cpr-turkeycreek.com","cpr-tustin.com","cpr-twentyninepalms.com",
        "cpr-universitycity.com","cpr-universitypark.com","cpr-universitywalk.com",
        "cpr-upland.com","cpr-utk.com","cpr-vancouver-dwntwn.com",
        "cpr-vancouver-westbroadway.com","cpr-vernonhills.com","cpr-vicksburg.com",
        "cpr-victoria.com","cpr-virginiabeach.com","cpr-vista.com",
        "cpr-vistaca.com","cpr-vistaridge.com","cpr-waco.com",
        "cpr-wappingersfalls.com","cpr-warnerrobins.com","cpr-wasilla.com",
        "cpr-watauga.com","cpr-waterloo.com","cpr-waterlooia.com",
        "cpr-watsonville.com","cpr-waxahachie.com","cpr-weatherford.com",
        "cpr-wentzville.com","cpr-westchester.com","cpr-westchesterpa.com",
        "cpr-westdesmoines.com","cpr-westford.com","cpr-westland.com",
        "cpr-westlittlerock.com","cpr-westmonroe.com","cpr-wheeling.com",
        "cpr-wichita-eastgateplaza.com","cpr-wichita-northrock.com","cpr-wichita.com",
        "cpr-wichitafalls.com","cpr-willmar.com","cpr-wilmington.com",
        "cpr-winder.com","cpr-winnipeg.com","cpr-winston-salem.com",
        "cpr-winterhaven.com","cpr-wise.com","cpr-woodbury.com",
        "cpr-woodland.com","cpr-woodlands.com","cpr-woodstock.com",
        "cpr-wylie.com","cpr-yukon.com","cpr-yuma.com",
        "cpr-zionsville.com","cprstore-toronto.com","fixitcpr.com",
        "cellphonerepair.com", "genius212.com"
    )
}
