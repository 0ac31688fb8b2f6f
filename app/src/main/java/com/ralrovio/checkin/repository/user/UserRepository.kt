/*
 * Collects the user-account operations behind one repository. Profile reads and updates go through
 * pgUserClient, while verification codes, phone lookups, password resets, invites, feedback and
 * welcome emails go through apiClient.user. Most methods run inside withRepositoryContext and turn
 * a ServiceException into a logged warning plus either null or a result type's Error holding a
 * localized generic message, so callers inspect the return value instead of catching. userIsReady
 * ties the pieces together: it loads the profile, checks the verification flags, signs in to
 * apiClient with a fresh token, then asks organizationRepository for the organization and stores
 * and picks one UserIsReadyResult. utilRepository only supplies the locale sent with some
 * requests, and CPR_DOMAINS feeds the blocked-user branch of userIsReady.
 */
package com.ralrovio.checkin.repository.user

import com.adcentral.apiclient.core.UserClient
import com.adcentral.client.AdCentralClientException
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.adcentral.localization.MR
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.model.user.UserEntity
import com.ralrovio.checkin.model.user.UserIsReadyResult
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.util.UtilRepository
import com.ralrovio.checkin.server.model.user.UserFeedbackResult
import com.ralrovio.checkin.server.model.user.UserPhoneNumberExistsResponse
import com.ralrovio.checkin.server.model.user.UserResetPasswordResponse
import com.ralrovio.checkin.server.model.user.UserTriggerPasswordPhoneResult
import com.ralrovio.checkin.server.model.user.UserTriggerVerifyEmailResult
import com.ralrovio.checkin.server.model.user.UserTriggerVerifyPhoneResult
import com.ralrovio.checkin.server.model.user.UserVerifyResponse
import com.ralrovio.checkin.server.model.user.VerifyPhoneResult
import com.ralrovio.checkin.server.model.utils.ResponseErrorData
import com.ralrovio.logger.Logger

/**
 * The four collaborators are injected once and kept for the object's lifetime, and no other
 * per-instance state exists, so each method fetches fresh data from the clients on every call.
 * apiClient is internal rather than private, so other code in the same module can reach the same
 * client. Because the constructor is internal, instances can only be built inside this module.
 */
class UserRepository internal constructor(
    internal val apiClient: CheckInServiceClient,
    private val organizationRepository: OrganizationRepository,
    private val utilRepository: UtilRepository,
    private val pgUserClient: UserClient,
) : BaseRepository() {

    /**
     * Both members sit in the companion, so every UserRepository instance shares one logger and
     * one domain list.
     */
    companion object {
        /**
         * The logger tag is the class's simple name. The !! asserts it is present, which holds for
         * this named class.
         */
        internal val logger = Logger(UserRepository::class.simpleName!!)

        /**
         * Used only for exact membership checks in isEmailCprDomain, so order and repeated entries
         * do not change any result. Each check scans the list one entry at a time.
         */
        val CPR_DOMAINS = listOf(
            "cpr.com",
            "cpr-stores.com",
            "assurant.com",
            "cpr-abilene.com",
            "cpr-abqcorrales.com",
            "cpr-aiken.com",
            "cpr-albertville.com",
            "cpr-albuquerque-sanmateo.com",
            "cpr-albuquerque.com",
            "cpr-albuquerquenw.com",
            "cpr-alcoa.com",
            "cpr-alexandria.com",
            "cpr-allendalegvsu.com",
            "cpr-ames.com",
            "cpr-anaheimhills.com",
            "cpr-anchoragedimond.com",
            "cpr-andalusia.com",
            "cpr-andersonin.com",
            "cpr-andover.com",
            "cpr-angola.com",
            "cpr-annarbor.com",
            "cpr-anthem.com",
            "cpr-antioch.com",
            "cpr-antioch.com",
            "cpr-arboretum.com",
            "cpr-arlingtonhighlands.com",
            "cpr-asheville.com",
            "cpr-astoria.com",
            "cpr-atascocita.com",
            "cpr-atlanta-druidhills.com",
            "cpr-augusta.co",
            "cpr-augusta.com",
            "cpr-austin-lakeline.com",
            "cpr-avon.com",
            "cpr-bakersfield.com",
            "cpr-bangor.com",
            "cpr-barboursville.com",
            "cpr-bastrop.com",
            "cpr-baytown.com",
            "cpr-beaufort.com",
            "cpr-beaverton-hallcreek.com",
            "cpr-beckley.com",
            "cpr-beechmont.com",
            "cpr-bellevernon.com",
            "cpr-bellevue.com",
            "cpr-bellingham.com",
            "cpr-bessemer.com",
            "cpr-billings-24thst.com",
            "cpr-billings-mainst.com",
            "cpr-binghamton.com",
            "cpr-boardman.com",
            "cpr-bolingbrook.com",
            "cpr-boone.com",
            "cpr-boston-backbay.com",
            "cpr-boston-downtown.com",
            "cpr-boston.com",
            "cpr-bowlinggreen.com",
            "cpr-bozeman.com",
            "cpr-brandon.com",
            "cpr-brantford.com",
            "cpr-bridgeport.com",
            "cpr-brockton.com",
            "cpr-brtownecenter.com",
            "cpr-bryant.com",
            "cpr-buford.com",
            "cpr-burbank.com",
            "cpr-burleson.com",
            "cpr-burnsville.com",
            "cpr-campbellsville.com",
            "cpr-carmel.com",
            "cpr-castlerock.com",
            "cpr-castleton.com",
            "cpr-cedarfalls.com",
            "cpr-cedarrapids.com",
            "cpr-centerville.com",
            "cpr-centralphoenix.com",
            "cpr-chandler.com",
            "cpr-charleston.com",
            "cpr-charlestonsc.com",
            "cpr-charlestonwv.com",
            "cpr-charlotte.com",
            "cpr-charlotteuptown.com",
            "cpr-chatsworth.com",
            "cpr-chattanooga.com",
            "cpr-cherrydale.com",
            "cpr-chesapeake.com",
            "cpr-chicago-westloop.com",
            "cpr-chicagowpeterson.com",
            "cpr-chico.com",
            "cpr-citycreek.com",
            "cpr-clackamas.com",
            "cpr-clearwater.com",
            "cpr-clinton.com",
            "cpr-coeurdalene.com",
            "cpr-collegestation.com",
            "cpr-colonialheights.com",
            "cpr-coloradosprings.com",
            "cpr-columbia.com",
            "cpr-columbus-polaris.com",
            "cpr-columbus.com",
            "cpr-columbusms.com",
            "cpr-comstockpark.com",
            "cpr-conway.com",
            "cpr-coonrapids.com",
            "cpr-coralville.com",
            "cpr-corinth.com",
            "cpr-corporate.com",
            "cpr-councilbluffs.com",
            "cpr-covington-north.com",
            "cpr-covington.com",
            "cpr-crestview.com",
            "cpr-crestwood.com",
            "cpr-cypress.com",
            "cpr-cypresstx.com",
            "cpr-dallasuptown.com",
            "cpr-danburyfair.com",
            "cpr-davison.com",
            "cpr-daytonabeachfl.com",
            "cpr-dearbornheights.com",
            "cpr-decatur.com",
            "cpr-defiance.com",
            "cpr-delandfl.com",
            "cpr-delcity.com",
            "cpr-denver.com",
            "cpr-desmoines.com",
            "cpr-diberville.com",
            "cpr-doveroh.com",
            "cpr-dtnewhaven.com",
            "cpr-dublinga.com",
            "cpr-dubuque.com",
            "cpr-duluth.com",
            "cpr-durham-southsquare.com",
            "cpr-eastvale.com",
            "cpr-edenprairie.com",
            "cpr-edmond.com",
            "cpr-elpasonorth.com",
            "cpr-elpasowest.com",
            "cpr-enid.com",
            "cpr-erie.com",
            "cpr-escondido.com",
            "cpr-etobicoke-woodbine.com",
            "cpr-etobicoke.com",
            "cpr-eugene.com",
            "cpr-eustis.com",
            "cpr-evansville.com",
            "cpr-fairlawn.com",
            "cpr-fairviewheights.com",
            "cpr-fallschurch.com",
            "cpr-fargo.com",
            "cpr-farmington.com",
            "cpr-farmville.com",
            "cpr-fayetteville-raefordrd.com",
            "cpr-fayetteville.com",
            "cpr-fenton.com",
            "cpr-fentonmo.com",
            "cpr-festus.com",
            "cpr-fishers.com",
            "cpr-flagstaff.com",
            "cpr-flint.com",
            "cpr-florence.com",
            "cpr-flowermound.com",
            "cpr-fortwayne-southwest.com",
            "cpr-fortworth-alliance.com",
            "cpr-fortworth.com",
            "cpr-fredericksburg.com",
            "cpr-freeport.com",
            "cpr-frisco.com",
            "cpr-ftcollins.com",
            "cpr-fto.com",
            "cpr-ftwaynecoliseum.com",
            "cpr-ftworth-benbrook.com",
            "cpr-gahanna.com",
            "cpr-gainesville-villageshoppes.com",
            "cpr-galt.com",
            "cpr-gardendale.com",
            "cpr-gastonia.com",
            "cpr-gigharbor.com",
            "cpr-gilroy.com",
            "cpr-glenallen-shortpump.com",
            "cpr-glencarbon.com",
            "cpr-goldsboro.com",
            "cpr-gonzales.com",
            "cpr-goodyear.com",
            "cpr-granadahills.com",
            "cpr-grandforks.com",
            "cpr-grandrapids-beltine.com",
            "cpr-grandrapids-knappscorner.com",
            "cpr-grandrapids.com",
            "cpr-grandville.com",
            "cpr-greensboro.com",
            "cpr-greensburg.com",
            "cpr-greenwoodsc.com",
            "cpr-gulfport.com",
            "cpr-hallroad.com",
            "cpr-hammond.com",
            "cpr-hampton.com",
            "cpr-harkerheights.com",
            "cpr-harlemirving.com",
            "cpr-harlingen.com",
            "cpr-hattiesburg.com",
            "cpr-henderson.com",
            "cpr-hendersonvilletn.com",
            "cpr-hermitage.com",
            "cpr-hickory.com",
            "cpr-highlandpark.com",
            "cpr-highpoint.com",
            "cpr-hilliard.com",
            "cpr-hollister.com",
            "cpr-hoover.com",
            "cpr-horsham.com",
            "cpr-houston-eldridgepkwy.com",
            "cpr-houston-shepherd.com",
            "cpr-houston-windermere.com",
            "cpr-houstongalleria.com",
            "cpr-howell.com",
            "cpr-hudson.com",
            "cpr-huntersville.com",
            "cpr-huntington.com",
            "cpr-huntsville.com",
            "cpr-hyattsville.com",
            "cpr-illinois.com",
            "cpr-indiana.com",
            "cpr-indianapolis.com",
            "cpr-indiantrail.com",
            "cpr-inverness.com",
            "cpr-jackson.com",
            "cpr-jacksontn.com",
            "cpr-jacksonville.com",
            "cpr-jacksonvillear.com",
            "cpr-jacksonvillenc.com",
            "cpr-johnsoncity.com",
            "cpr-joliette.com",
            "cpr-jubancrossing.com",
            "cpr-kc.com",
            "cpr-kennesaw-deerfield.com",
            "cpr-kingofprussia.com",
            "cpr-kitchener.com",
            "cpr-knoxville.com",
            "cpr-ky.com",
            "cpr-lafayette-thepark.com",
            "cpr-lagunaniguel.com",
            "cpr-lakecharles.com",
            "cpr-lakeoswego.com",
            "cpr-lancaster.com",
            "cpr-lansing.com",
            "cpr-largo.com",
            "cpr-lascruces.com",
            "cpr-lasvegas-craigrd.com",
            "cpr-lasvegassouth.com",
            "cpr-lawrence.com",
            "cpr-lawton.com",
            "cpr-leavenworth.com",
            "cpr-leedsal.com",
            "cpr-leesville.com",
            "cpr-levis.com",
            "cpr-lexington-fayette.com",
            "cpr-lexington.com",
            "cpr-lilburn.com",
            "cpr-lincolnne.com",
            "cpr-lithonia.com",
            "cpr-littleelm.com",
            "cpr-littlerock.com",
            "cpr-littleton.com",
            "cpr-liverpool.com",
            "cpr-loganville.com",
            "cpr-longbeach.com",
            "cpr-longisland.com",
            "cpr-loveland.com",
            "cpr-lubbock.com",
            "cpr-lynnwood.com",
            "cpr-macedonia.com",
            "cpr-mandeville.com",
            "cpr-marietta.com",
            "cpr-maryesther.com",
            "cpr-masoncity.com",
            "cpr-matthewsnc.com",
            "cpr-mcdonough.com",
            "cpr-mckinney.com",
            "cpr-meadville.com",
            "cpr-mequon.com",
            "cpr-meridian.com",
            "cpr-meridianid.com",
            "cpr-merrillville.com",
            "cpr-mesa.com",
            "cpr-midlothian.com",
            "cpr-minnesota.com",
            "cpr-minnetonka.com",
            "cpr-mishawaka.com",
            "cpr-missouri.com",
            "cpr-moncton.com",
            "cpr-monroe.com",
            "cpr-monroega.com",
            "cpr-monroeville.com",
            "cpr-mooresville.com",
            "cpr-morgancity.com",
            "cpr-morgantown.com",
            "cpr-morrisvillecary.com",
            "cpr-moseslake.com",
            "cpr-mountainview.com",
            "cpr-mtjuliet.com",
            "cpr-mtpleasant.com",
            "cpr-mtvernon.com",
            "cpr-muncie.com",
            "cpr-muskegon.com",
            "cpr-myerspark.com",
            "cpr-myrtlebeach.com",
            "cpr-nampa.com",
            "cpr-nashvillewest.com",
            "cpr-natchez.com",
            "cpr-nco.com",
            "cpr-neptunecity.com",
            "cpr-newbraunfels.com",
            "cpr-newhartford.com",
            "cpr-newiberia.com",
            "cpr-newmexico.com",
            "cpr-niles.com",
            "cpr-nkansascity.com",
            "cpr-norfolk.com",
            "cpr-normal.com",
            "cpr-norman.com",
            "cpr-northcalgary.com",
            "cpr-northlafayette.com",
            "cpr-northlasvegas.com",
            "cpr-northmacon.com",
            "cpr-northolmsted.com",
            "cpr-northtampa.com",
            "cpr-novi.com",
            "cpr-ntx.com",
            "cpr-oakharbor.com",
            "cpr-oakville.com",
            "cpr-okc.com",
            "cpr-olathe.com",
            "cpr-olivebranch.com",
            "cpr-omaha.com",
            "cpr-omahacentral.com",
            "cpr-omahawest.com",
            "cpr-onenc.com",
            "cpr-orange.com",
            "cpr-oregon.com",
            "cpr-orlando.com",
            "cpr-orlandpark.com",
            "cpr-overlandpark.com",
            "cpr-owensboro.com",
            "cpr-palatine.com",
            "cpr-palmcoast.com",
            "cpr-pasadenatx.com",
            "cpr-pearland.com",
            "cpr-peekskill.com",
            "cpr-peekskill.com",
            "cpr-peoria.com",
            "cpr-phxahwatukee.com",
            "cpr-picayune.com",
            "cpr-pigeonforge.com",
            "cpr-plainview.com",
            "cpr-plano.com",
            "cpr-plymouth.com",
            "cpr-portsmouth.com",
            "cpr-pottstown.com",
            "cpr-poway.com",
            "cpr-prestonandpark.com",
            "cpr-princetonnorth.com",
            "cpr-pugetsound.com",
            "cpr-raleigh.com",
            "cpr-raleighmidtown.com",
            "cpr-ranchocordova.com",
            "cpr-ranchopenasquitos.com",
            "cpr-renosouth.com",
            "cpr-rensselaer.com",
            "cpr-richmond.com",
            "cpr-roanoke.com",
            "cpr-rockhill.com",
            "cpr-rockville.com",
            "cpr-rogers.com",
            "cpr-rolla.com",
            "cpr-rome.com",
            "cpr-rosedale.com",
            "cpr-roseville.com",
            "cpr-rosevillemn.com",
            "cpr-roundrock.com",
            "cpr-ruston.com",
            "cpr-sacramentoca.com",
            "cpr-saginaw.com",
            "cpr-saintejulie.com",
            "cpr-salinas-east.com",
            "cpr-salinas-north.com",
            "cpr-salinas-south.com",
            "cpr-sanantonione.com",
            "cpr-sanantoniosw.com",
            "cpr-sanantoniow.com",
            "cpr-sandcity.com",
            "cpr-sandsprings.com",
            "cpr-sandysprings.com",
            "cpr-sanmarcos.com",
            "cpr-sanmarcos.com",
            "cpr-santafe.com",
            "cpr-santamaria-betteraviard.com",
            "cpr-santarosabeach.com",
            "cpr-sarasota.com",
            "cpr-saugus.com",
            "cpr-savannah.com",
            "cpr-sc.com",
            "cpr-schererville.com",
            "cpr-scottsdaleaz.com",
            "cpr-scottsdalenorth.com",
            "cpr-sdfashionvalleymall.com",
            "cpr-sebring.com",
            "cpr-seymour.com",
            "cpr-shawnee.com",
            "cpr-shelby.com",
            "cpr-sherman.com",
            "cpr-shorewood.com",
            "cpr-shreveport.com",
            "cpr-silverdale.com",
            "cpr-simivalley.com",
            "cpr-siouxcity.com",
            "cpr-siouxfalls-south.com",
            "cpr-sj.com",
            "cpr-skokie.com",
            "cpr-slidell.com",
            "cpr-snellville.com",
            "cpr-southaustin.com",
            "cpr-southdenton.com",
            "cpr-southeverett.com",
            "cpr-southlake.com",
            "cpr-southmountain.com",
            "cpr-southtacoma.com",
            "cpr-spartanburg.com",
            "cpr-spokanenorth.com",
            "cpr-spokanesouth.com",
            "cpr-springdale.com",
            "cpr-springfieldmo.com",
            "cpr-stadiumvillage.com",
            "cpr-stalbert.com",
            "cpr-starkville.com",
            "cpr-stclairsville.com",
            "cpr-steelecreek.com",
            "cpr-stillwater.com",
            "cpr-storrs.com",
            "cpr-stpete.com",
            "cpr-stpeters.com",
            "cpr-stpetersburg4thst.com",
            "cpr-strobert.com",
            "cpr-strongsville.com",
            "cpr-studiocity.com",
            "cpr-sulphur.com",
            "cpr-summerlin.com",
            "cpr-sumter.com",
            "cpr-sunlandparkmall.com",
            "cpr-surrey.com",
            "cpr-swchicago.com",
            "cpr-syracuse.com",
            "cpr-tallahassee.com",
            "cpr-tampafl.com",
            "cpr-terrebonne.com",
            "cpr-thornton.com",
            "cpr-thousandoaks.com",
            "cpr-toledo.com",
            "cpr-tolleson.com",
            "cpr-topekawest.com",
            "cpr-toronto-upperbeaches.com",
            "cpr-tracy.com",
            "cpr-triangle.com",
            "cpr-tupelo.com",
            "cpr-turkeycreek.com",
            "cpr-tustin.com",
            "cpr-twentyninepalms.com",
            "cpr-universitycity.com",
            "cpr-universitypark.com",
            "cpr-universitywalk.com",
            "cpr-upland.com",
            "cpr-utk.com",
            "cpr-vancouver-dwntwn.com",
            "cpr-vancouver-westbroadway.com",
            "cpr-vernonhills.com",
            "cpr-vicksburg.com",
            "cpr-victoria.com",
            "cpr-virginiabeach.com",
            "cpr-vista.com",
            "cpr-vistaca.com",
            "cpr-vistaridge.com",
            "cpr-waco.com",
            "cpr-wappingersfalls.com",
            "cpr-warnerrobins.com",
            "cpr-wasilla.com",
            "cpr-watauga.com",
            "cpr-waterloo.com",
            "cpr-waterlooia.com",
            "cpr-watsonville.com",
            "cpr-waxahachie.com",
            "cpr-weatherford.com",
            "cpr-wentzville.com",
            "cpr-westchester.com",
            "cpr-westchesterpa.com",
            "cpr-westdesmoines.com",
            "cpr-westford.com",
            "cpr-westland.com",
            "cpr-westlittlerock.com",
            "cpr-westmonroe.com",
            "cpr-wheeling.com",
            "cpr-wichita-eastgateplaza.com",
            "cpr-wichita-northrock.com",
            "cpr-wichita.com",
            "cpr-wichitafalls.com",
            "cpr-willmar.com",
            "cpr-wilmington.com",
            "cpr-winder.com",
            "cpr-winnipeg.com",
            "cpr-winston-salem.com",
            "cpr-winterhaven.com",
            "cpr-wise.com",
            "cpr-woodbury.com",
            "cpr-woodland.com",
            "cpr-woodlands.com",
            "cpr-woodstock.com",
            "cpr-wylie.com",
            "cpr-yukon.com",
            "cpr-yuma.com",
            "cpr-zionsville.com",
            "cprstore-toronto.com",
            "fixitcpr.com",
            "cellphonerepair.com",
            "genius212.com"
        )
    }

    /**
     * Only userIsReady calls this, and only for a user who ended up with no organization. The
     * domain is whatever follows the first @ sign, and it is matched against CPR_DOMAINS as a
     * whole string, so a subdomain or a longer domain that merely contains a listed name does not
     * match.
     */
    private fun isEmailCprDomain(email: String): Boolean {
        val emailDomain = email.split("@")
        // contains compares entries with equals one by one and stops at the first match, so the
        // result is true as soon as any copy of the domain is found.
        return CPR_DOMAINS.contains(emailDomain[1])
    }

    /**
     * Unlike getOrNull, a client failure here reaches the caller. Code that needs to tell no user
     * from a failed call should use this method and catch Exception.
     */
    suspend fun get(): User = withRepositoryContext {
        try {
            pgUserClient.getUser()
        } catch (e: AdCentralClientException) {
            // The client exception is wrapped in a plain Exception, so callers that catch
            // AdCentralClientException will not catch this. The original exception is kept as the
            // cause.
            throw Exception(e)
        }
    }

    /**
     * Any client failure returns null, which looks the same as having no user.
     */
    suspend fun getOrNull(): User? = withRepositoryContext {
        try {
            // Only AdCentralClientException becomes null. Any other exception type thrown by
            // getUser still reaches the caller.
            pgUserClient.getUser()
        } catch (e: AdCentralClientException) {
            null
        }
    }

    /**
     * Returns the User produced by pgUserClient.updateUser, not the argument passed in. Nothing is
     * caught here, so any failure from the client, including AdCentralClientException, reaches the
     * caller unwrapped, which differs from get.
     */
    suspend fun update(user: User): User = withRepositoryContext {
        pgUserClient.updateUser(user)
    }

    /**
     * This sends the whole user object through the same updateUser call as update, so every field
     * goes to the server, not just last-seen.
     */
    suspend fun updateLastSeen(user: User): User = withRepositoryContext {
        // Uses the same call as update and has the same failure behaviour: nothing is caught and
        // the client's returned User is passed through.
        pgUserClient.updateUser(user)
    }

    /**
     * A null or empty field fails. Whitespace-only values pass. Password and confirmPassword are
     * only checked for presence, never compared with each other.
     */
    fun isValidUser(user: UserEntity): Boolean {
        // The ?.isNotEmpty() == true form makes a null field compare null with true, which is
        // false. Example: a firstName of a single space passes, while "" or null fails. The &&
        // chain stops at the first field that fails.
        return user.firstName?.isNotEmpty() == true &&
                user.lastName?.isNotEmpty() == true &&
                user.email?.isNotEmpty() == true &&
                user.password?.isNotEmpty() == true &&
                user.confirmPassword?.isNotEmpty() == true
    }

    /**
     * The request carries the current locale from the language settings. Only ServiceException is
     * turned into a generic Error, and its details go to the log alone. Other exceptions reach the
     * caller.
     */
    suspend fun triggerEmailVerification(): UserTriggerVerifyEmailResult = withRepositoryContext {
        try {
            // The locale is read at call time and inside the try, so a language change in settings
            // applies to the next request, and a ServiceException raised while building this
            // request is handled by the catch below.
            apiClient.user.triggerEmailVerification(
                language = utilRepository.getLanguageSettings().locale
            ).let { response ->
                UserTriggerVerifyEmailResult.Success(
                    codeExpiresInMillis = response.codeExpiresInMillis
                )
            }
        } catch (e: ServiceException) {
            // The warning log gets the full exception. The Error returned to the caller carries
            // only the localized text, so server detail never reaches the UI through this result.
            logger.w(e)
            // The message is localized when the failure happens, using MR.strings, so it follows
            // whatever locale is active at that moment.
            UserTriggerVerifyEmailResult.Error(
                data = ResponseErrorData(
                    message = MR.strings.notifications_unexpected_error_occurred.localized()
                )
            )
        }
    }

    /**
     * Takes no number, unlike the overload further down, and expects the server to use the number
     * already on the user's record.
     */
    suspend fun triggerPhoneVerification(): UserTriggerVerifyPhoneResult = withRepositoryContext {
        try {
            // Only codeExpiresInMillis is copied from the response into Success. Any other field
            // the response carries is dropped here.
            apiClient.user.triggerPhoneVerification().let { response ->
                UserTriggerVerifyPhoneResult.Success(
                    codeExpiresInMillis = response.codeExpiresInMillis
                )
            }
        } catch (e: ServiceException) {
            logger.w(e)
            UserTriggerVerifyPhoneResult.Error(
                data = ResponseErrorData(
                    message = MR.strings.notifications_unexpected_error_occurred.localized()
                )
            )
        }
    }

    /**
     * Every UserVerifyResponse case is mapped here. CodeNotFound gets the invalid-code message,
     * while Unknown and transport failures share the generic message.
     */
    suspend fun phoneVerification(code: String): VerifyPhoneResult = withRepositoryContext {
        try {
            // Used as a value, this when must be exhaustive. With no else branch, the compiler
            // rejects it until every UserVerifyResponse subtype has a case, so a new response case
            // cannot go unmapped silently. Only Success carries the verified user onward.
            apiClient.user.phoneVerification(code = code).let { response ->
                when(response) {
                    is UserVerifyResponse.Success -> VerifyPhoneResult.Success(
                        user = response.user
                    )
                    is UserVerifyResponse.Error.Unknown -> VerifyPhoneResult.Error(
                        data = ResponseErrorData(
                            message = MR.strings.notifications_unexpected_error_occurred.localized()
                        )
                    )
                    is UserVerifyResponse.Error.CodeNotFound -> VerifyPhoneResult.Error(
                        data = ResponseErrorData(
                            message = MR.strings.notifications_invalid_code.localized()
                        )
                    )
                }
            }
        } catch (e: ServiceException) {
            // The ServiceException path uses the same generic message as Error.Unknown, so the
            // caller cannot tell a server-reported unknown error from a failed request.
            logger.w(e)
            VerifyPhoneResult.Error(
                data = ResponseErrorData(
                    message = MR.strings.notifications_unexpected_error_occurred.localized()
                )
            )
        }
    }

    /**
     * The repository coroutine scope is passed on as the context for the request helper.
     */
    suspend fun createUserFeedback(storeId: Int, content: String): UserFeedbackResult = withRepositoryContext {
        // The named arguments pass storeId and content through unchanged. No try surrounds the
        // call, so whatever the helper returns or throws reaches the caller as it is.
        createUserFeedbackRequest(
            storeId = storeId,
            content = content
        )
    }

    /**
     * Null means the request failed, not that the number is unknown.
     */
    suspend fun phoneNumberExists(
        countryCode: String,
        phoneNumber: String,
    ): UserPhoneNumberExistsResponse? = withRepositoryContext {
        try {
            // The raw response is returned, so the caller reads its fields.
            // userPhoneNumberRegistered further down makes the same call but reduces the response
            // to a single Boolean and skips withRepositoryContext.
            apiClient.user.phoneNumberExists(countryCode, phoneNumber)
        } catch (e: ServiceException) {
            logger.w(e)
            null
        }
    }

    /**
     * Null covers both a failed request and a response whose user is null.
     */
    suspend fun userByCodeAndPhone(
        verificationCode: String,
        countryCode: String,
        phoneNumber: String,
    ): User? = withRepositoryContext {
        try {
            // Only the user field of the response is kept, and the verification code, country code
            // and phone number are passed by name.
            apiClient.user.userByCodeAndPhone(
                verificationCode = verificationCode,
                countryCode = countryCode,
                phoneNumber = phoneNumber,
            ).user
        } catch (e: ServiceException) {
            logger.w(e)
            null
        }
    }

    /**
     * Three outcomes: the server's success flag, or null when the request itself failed.
     */
    suspend fun verifyPhoneByCode(
        verificationCode: String,
        countryCode: String,
        phoneNumber: String,
    ): Boolean? = withRepositoryContext {
        try {
            // Only the success field is read. A response whose success is false gives false, not
            // null, so null stays reserved for a failed request.
            apiClient.user.verifyPhoneByCode(
                verificationCode = verificationCode,
                countryCode = countryCode,
                phoneNumber = phoneNumber,
            ).success
        } catch (e: ServiceException) {
            logger.w(e)
            null
        }
    }

    /**
     * Null means the request failed; a response that reports a failed reset is returned as it is.
     */
    suspend fun resetUserPassword(
        email: String,
        password: String,
        verificationCode: String,
        phoneNumber: String,
    ): UserResetPasswordResponse? = withRepositoryContext {
        try {
            // The arguments are passed by position, so this order must match the client method's
            // parameter order: email, password, verificationCode, phoneNumber. Swapping two String
            // parameters would still compile.
            apiClient.user.resetUserPassword(email, password, verificationCode, phoneNumber)
        } catch (e: ServiceException) {
            logger.w(e)
            null
        }
    }

    /**
     * The code expiry comes from the server response and is passed through without change.
     * Failures become the generic error.
     */
    suspend fun triggerPasswordPhoneCode(
        countryCode: String,
        phoneNumber: String,
    ): UserTriggerPasswordPhoneResult = withRepositoryContext {
        try {
            // Follows the same pattern as triggerEmailVerification: Success keeps only
            // codeExpiresInMillis, and any ServiceException becomes the localized generic Error.
            apiClient.user
                .triggerPasswordPhoneCode(countryCode, phoneNumber)
                .let { response ->
                    UserTriggerPasswordPhoneResult.Success(
                        codeExpiresInMillis = response.codeExpiresInMillis
                    )
                }
        } catch (e: ServiceException) {
            logger.w(e)
            UserTriggerPasswordPhoneResult.Error(
                data = ResponseErrorData(
                    message = MR.strings.notifications_unexpected_error_occurred.localized()
                )
            )
        }
    }

    /**
     * The result is null when the server finds no invite. Failures are not caught here, so they go
     * to the caller.
     */
    private suspend fun verifyInvite(): Organization? = withRepositoryContext {
        // Only the organization field of the invite response is returned. The locale is read from
        // utilRepository on each call. userIsReady, the only caller shown, reaches this after the
        // first sign-in with a created token.
        apiClient.user
            .verifyInvite(utilRepository.getLanguageSettings().locale)
            .organization
    }

    /**
     * Checks run in a fixed order and the first failure decides the result: profile load, email
     * verified, phone verified, token and sign-in, organization, then stores. A ServiceException
     * from verifyInvite is logged and reported as OrganizationNotFound.
     */
    suspend fun userIsReady(): UserIsReadyResult = withRepositoryContext {
        // getUserInfo is used here rather than the getUser call behind get and getOrNull. Any
        // AdCentralClientException becomes null, and every later step hangs on that null check.
        // selfUser is a local, so after the check its fields are read without ?. through a smart
        // cast.
        var selfUser: User? = try {
            pgUserClient.getUserInfo()
        } catch (e: AdCentralClientException) {
            null
        }

        // All later checks live inside this branch. A failed profile load therefore skips token
        // creation, sign-in and every organization or store lookup, and ends in the final else.
        if (selfUser != null) {
            val isMobilePhoneVerified = selfUser.isPhoneVerified
            val isEmailVerified = selfUser.isEmailVerified
            // Email is checked before phone, so a user with neither verified gets
            // UserEmailNotVerified.
            if (!isEmailVerified) {
                // The labelled return ends the whole readiness check with this value, so none of
                // the later steps run.
                return@withRepositoryContext UserIsReadyResult.Error.UserEmailNotVerified
            }
            if (!isMobilePhoneVerified) {
                return@withRepositoryContext UserIsReadyResult.Error.UserPhoneNotVerified
            }

            // A failure to create the token is reported as OrganizationNotFound, not as a sign-in
            // error. The caller sees the same result it would get for a user without an
            // organization.
            val token = try {
                apiClient.auth.createToken()
            } catch (e: ServiceException) {
                logger.w(e)
                return@withRepositoryContext UserIsReadyResult.Error.OrganizationNotFound
            }
            // The organization and store lookups below run after this sign-in. Moving them above
            // it would run them under whatever session was active before.
            apiClient.authManager.signInWithCustomToken(token)

            // This var has no initializer. Each path through the try below assigns it before the
            // null check that follows it, and the compiler enforces that.
            var organization: Organization?
            try {
                // An AdCentralClientException from this call lands in the outer catch and counts
                // as having no organization. Exception types other than AdCentralClientException
                // and ServiceException are not caught anywhere in this method.
                organization = organizationRepository.getOrganization()
                // An invite is looked up only when the user has no organization yet. An
                // organization returned by getOrganization skips the invite check and the second
                // sign-in.
                if (organization == null) {
                    // The invite lookup has its own catch for ServiceException, which ends the
                    // check at once, while an AdCentralClientException from it falls to the outer
                    // catch and continues with organization set to null.
                    organization = try {
                        verifyInvite() // Checks if the user was invited to an organization
                    } catch (e: ServiceException) {
                        logger.w(e)
                        return@withRepositoryContext UserIsReadyResult.Error.OrganizationNotFound
                    }
                    // Only an invite that returned an organization leads to the second token and
                    // sign-in. A null invite keeps the first session and carries on with
                    // organization null.
                    if (organization != null) {
                        // Sign in again with a fresh token
                        val newToken = try {
                            apiClient.auth.createToken()
                        } catch (e: ServiceException) {
                            logger.w(e)
                            // A failure to create the second token also ends the check as
                            // OrganizationNotFound, even though an invited organization was found
                            // just before.
                            return@withRepositoryContext UserIsReadyResult.Error.OrganizationNotFound
                        }
                        apiClient.authManager.signInWithCustomToken(newToken)
                    }
                }
            } catch (e: AdCentralClientException) {
                // The failure is logged, and setting organization to null sends a failed
                // organization lookup down the same path as a user with no organization, including
                // the CPR_DOMAINS check.
                logger.w(e)
                organization = null
            }

            // Users from CPR domains without an organization are reported as blocked
            if (organization == null) {
                if (isEmailCprDomain(selfUser.email)) {
                    // The user name is the first and last name joined by a single space.
                    UserIsReadyResult.Error.CPRUserBlocked(
                        userName = selfUser.firstName + " " + selfUser.lastName,
                        email = selfUser.email
                    )
                } else {
                    UserIsReadyResult.Error.OrganizationNotFound
                }
            } else {
                // A failed store lookup counts as no stores and falls through to the
                // assigned-stores check instead of failing.
                val stores: List<Store> = try {
                    // getStores receives only the user id, and the organization found above is not
                    // passed in.
                    organizationRepository.getStores(selfUser.id)
                } catch (e: AdCentralClientException) {
                    logger.w(e)
                    emptyList()
                }
                // Any non-empty list gives Success, whatever the stores' active flags say. The
                // active flag is looked at only in the fallback below.
                if (stores.isNotEmpty()) {
                    UserIsReadyResult.Success(selfUser, organization, stores)
                } else {
                    val allAssignedStores: List<Store> = try {
                        // Reached only when getStores returned an empty list or failed. A failure
                        // here is logged and also treated as an empty list.
                        organizationRepository.getAllAssignedStores(selfUser.id)
                    } catch (e: AdCentralClientException) {
                        logger.w(e)
                        emptyList()
                    }
                    // Only an explicit active == false counts as disabled; a null flag does not.
                    // An empty or failed assigned-store lookup gives StoreNotFound.
                    if (allAssignedStores.any { it.active == false }) {
                        // Example: assigned stores whose active flags are true, null and false
                        // give AccountDisabled. Flags of only true and null give StoreNotFound,
                        // and so does an empty list.
                        UserIsReadyResult.Error.AccountDisabled(organization)
                    } else {
                        UserIsReadyResult.Error.StoreNotFound(organization)
                    }
                }
            }
        } else {
            // Reached when getUserInfo threw an AdCentralClientException of any kind, including
            // failures that are not about credentials.
            UserIsReadyResult.Error.BadEmailOrPassword
        }
    }

    /**
     * On success the raw service response is returned. On ServiceException an Error of
     * UserTriggerPasswordPhoneResult is returned, so the return type is inferred from both
     * branches.
     */
    suspend fun triggerEmailWelcome() = withRepositoryContext {
        try {
            // The locale is read at call time, as in triggerEmailVerification. The success branch
            // returns the client's response object directly, with no mapping into a result type.
            apiClient.user.triggerEmailWelcome(
                language = utilRepository.getLanguageSettings().locale
            )
        } catch (e: ServiceException) {
            // The logged exception keeps its details, but the caller only gets an Error with the
            // generic localized message. It comes from the password-phone result family, not from
            // a welcome-email type.
            logger.w(e)
            UserTriggerPasswordPhoneResult.Error(
                data = ResponseErrorData(
                    message = MR.strings.notifications_unexpected_error_occurred.localized()
                )
            )
        }
    }

    /**
     * This overload sends the given number, while the overload with no arguments does not. Both
     * map ServiceException to the same generic error.
     */
    suspend fun triggerPhoneVerification(
        countryCode: String,
        phoneNumber: String,
    ): UserTriggerPasswordPhoneResult = withRepositoryContext {
        try {
            // This has the same shape as triggerPasswordPhoneCode: the same argument order, the
            // same result type and the same error mapping. Only the client method called differs.
            apiClient.user
                .triggerPhoneVerification(countryCode, phoneNumber)
                .let { response ->
                    UserTriggerPasswordPhoneResult.Success(
                        codeExpiresInMillis = response.codeExpiresInMillis
                    )
                }
        } catch (e: ServiceException) {
            logger.w(e)
            UserTriggerPasswordPhoneResult.Error(
                data = ResponseErrorData(
                    message = MR.strings.notifications_unexpected_error_occurred.localized()
                )
            )
        }
    }

    /**
     * This call is not wrapped in withRepositoryContext, so it runs on the caller's context. It
     * returns true only when the number exists and belongs to a different user. It returns null
     * when the call failed, which is not the same as "not registered".
     */
    suspend fun userPhoneNumberRegistered(countryCode: String, phoneNumber: String): Boolean? =
        try {
            // Example: exists true and isSameUser false gives true. exists true and isSameUser
            // true gives false, so the caller's own number is not counted as taken. exists false
            // gives false whatever isSameUser holds.
            apiClient.user
                .phoneNumberExists(countryCode, phoneNumber)
                .let { response ->
                    response.exists && !response.isSameUser
                }
        } catch (e: ServiceException) {
            // Returning null here, and not false, keeps a failed check apart from a number that is
            // free to use.
            logger.w(e)
            null
        }

    /**
     * Failures are logged and swallowed, so the caller cannot tell whether the report reached the
     * server.
     */
    suspend fun cprUserBlocked(userName: String, email: String) {
        try {
            // Any value the call returns is discarded, and the method returns Unit on every path.
            // Only ServiceException is caught, so other exception types still reach the caller.
            apiClient.user
                .cprUserBlocked(userName, email)
        } catch (e: ServiceException) {
            logger.w(e)
        }
    }
}
