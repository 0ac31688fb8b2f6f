/*
 * Catalogs countries as enum constants, each carrying an ISO alpha-2 code, a calling code, an
 * expected phone-digit count, a display name and one time-zone id, and resolves constants from
 * strings. The companion builds three lookup maps once from the constants in declaration order,
 * keyed by ISO code, by name and by calling code. Strict lookups throw IllegalArgumentException on
 * a miss, while the calling-code digit lookup falls back to 10. Two getSerializedCountry overloads
 * turn either this enum or an external client Country into the same SerializedCountry shape, so
 * callers can handle both sources alike. Serialization of the enum itself is delegated to
 * CountryIso2Serializer.
 */
package com.ralrovio.checkin.server.model

import kotlinx.serialization.Serializable

/**
 * @property iso2CountryCode an ISO 3166-1 alpha-2 country code represents countries and dependent
 * areas, a useful part of ISO 3166
 *
 * @property phoneCountryCode the international calling code of the country
 *
 * @property numPhoneDigits the number of digits expected in a phone number of the country
 */
@Suppress("UNUSED")
@Serializable(CountryIso2Serializer::class)
enum class Country(
    val iso2CountryCode: String,
    val phoneCountryCode: String,
    val numPhoneDigits: Int,
    val countryName: String,
    val zoneId: String
) {
    /**
     * Arguments are positional in constructor order: ISO code, calling code, digit count, name,
     * zone id. Swapping the two String codes would still compile, so check the order when adding a
     * row. Declaration order also matters, because the companion maps keep the last constant for
     * any key that repeats.
     */
    AF("AF", "93", 10, "Afghanistan", "Asia/Kabul"),
    AL("AL", "355", 10, "Albania", "Europe/Tirane"),
    /**
     * Calling codes for territories inside a shared numbering plan are stored with a hyphen, e.g.
     * "1-684". PHONE_COUNTRY_CODE_MAP only matches that exact text, so "1684" or "+1684" misses,
     * and getPhoneDigitsByCountryCode then returns the default 10.
     */
    AS("AS", "1-684", 10, "American Samoa", "Pacific/Pago_Pago"),
    AD("AD", "376", 10, "Andorra", "Europe/Andorra"),
    AO("AO", "244", 10, "Angola", "Africa/Luanda"),
    AI("AI", "1-264", 10, "Anguilla", "America/Anguilla"),
    AQ("AQ", "672", 10, "Antarctica", "Antarctica/Casey"),
    AG("AG", "1-268", 10, "Antigua and Barbuda", "America/Antigua"),
    AR("AR", "54", 10, "Argentina", "America/Argentina/Buenos_Aires"),
    AM("AM", "374", 10, "Armenia", "Asia/Yerevan"),
    AW("AW", "297", 10, "Aruba", "America/Aruba"),
    AU("AU", "61", 10, "Australia", "Australia/Sydney"),
    AT("AT", "43", 10, "Austria", "Europe/Vienna"),
    AZ("AZ", "994", 10, "Azerbaijan", "Asia/Baku"),
    BS("BS", "1-242", 10, "Bahamas", "America/Nassau"),
    BH("BH", "973", 10, "Bahrain", "Asia/Bahrain"),
    BD("BD", "880", 10, "Bangladesh", "Asia/Dhaka"),
    BB("BB", "1-246", 10, "Barbados", "America/Barbados"),
    BY("BY", "375", 10, "Belarus", "Europe/Minsk"),
    BE("BE", "32", 10, "Belgium", "Europe/Brussels"),
    BZ("BZ", "501", 10, "Belize", "America/Belize"),
    BJ("BJ", "229", 10, "Benin", "Africa/Porto-Novo"),
    BM("BM", "1-441", 10, "Bermuda", "Atlantic/Bermuda"),
    BT("BT", "975", 10, "Bhutan", "Asia/Thimphu"),
    BO("BO", "591", 10, "Bolivia", "America/La_Paz"),
    BA("BA", "387", 10, "Bosnia and Herzegovina", "Europe/Sarajevo"),
    BW("BW", "267", 10, "Botswana", "Africa/Gaborone"),
    BR("BR", "55", 10, "Brazil", "America/Sao_Paulo"),
    IO("IO", "246", 10, "British Indian Ocean Territory", "Indian/Chagos"),
    VG("VG", "1-284", 10, "British Virgin Islands", "America/Tortola"),
    BN("BN", "673", 10, "Brunei", "Asia/Brunei"),
    BG("BG", "359", 10, "Bulgaria", "Europe/Sofia"),
    BF("BF", "226", 10, "Burkina Faso", "Africa/Ouagadougou"),
    BI("BI", "257", 10, "Burundi", "Africa/Bujumbura"),
    KH("KH", "855", 10, "Cambodia", "Asia/Phnom_Penh"),
    CM("CM", "237", 10, "Cameroon", "Africa/Douala"),
    /**
     * CA and US both use calling code "1". US is declared later, so PHONE_COUNTRY_CODE_MAP["1"]
     * resolves to US, not Canada. Each row holds a single zone, here America/Vancouver, so any
     * zone-based logic sees only that one.
     */
    CA("CA", "1", 10, "Canada", "America/Vancouver"),
    CV("CV", "238", 10, "Cape Verde", "Atlantic/Cape_Verde"),
    KY("KY", "1-345", 10, "Cayman Islands", "America/Cayman"),
    CF("CF", "236", 10, "Central African Republic", "Africa/Bangui"),
    TD("TD", "235", 10, "Chad", "Africa/Ndjamena"),
    CL("CL", "56", 10, "Chile", "America/Santiago"),
    /**
     * CN is one of the few rows whose digit count differs from 10: CN, DE, PL and GB use 11, IT
     * uses 13 and PT uses 9. Because getPhoneDigitsByCountryCode also returns 10 for unknown
     * codes, only these rows make its result differ from 10.
     */
    CN("CN", "86", 11, "China", "Asia/Shanghai"),
    /**
     * "61" is shared by AU, CX and CC. associateBy keeps the last of them, so "61" maps to CC. All
     * three have 10 digits, so getPhoneDigitsByCountryCode gives the same answer whichever one
     * wins.
     */
    CX("CX", "61", 10, "Christmas Island", "Indian/Christmas"),
    CC("CC", "61", 10, "Cocos Islands", "Indian/Cocos"),
    CO("CO", "57", 10, "Colombia", "America/Bogota"),
    KM("KM", "269", 10, "Comoros", "Indian/Comoro"),
    CK("CK", "682", 10, "Cook Islands", "Pacific/Rarotonga"),
    CR("CR", "506", 10, "Costa Rica", "America/Costa_Rica"),
    HR("HR", "385", 10, "Croatia", "Europe/Zagreb"),
    CU("CU", "53", 10, "Cuba", "America/Havana"),
    CW("CW", "599", 10, "Curacao", "America/Curacao"),
    CY("CY", "357", 10, "Cyprus", "Asia/Famagusta"),
    CZ("CZ", "420", 10, "Czech Republic", "Europe/Prague"),
    CD("CD", "243", 10, "Democratic Republic of the Congo", "Africa/Lubumbashi"),
    DK("DK", "45", 10, "Denmark", "Europe/Copenhagen"),
    DJ("DJ", "253", 10, "Djibouti", "Africa/Djibouti"),
    DM("DM", "1-767", 10, "Dominica", "America/Dominica"),
    DO("DO", "1-809", 10, "Dominican Republic", "America/Santo_Domingo"),
    TL("TL", "670", 10, "East Timor", "Asia/Dili"),
    EC("EC", "593", 10, "Ecuador", "America/Guayaquil"),
    EG("EG", "20", 10, "Egypt", "Africa/Cairo"),
    SV("SV", "503", 10, "El Salvador", "America/El_Salvador"),
    GQ("GQ", "240", 10, "Equatorial Guinea", "Africa/Malabo"),
    ER("ER", "291", 10, "Eritrea", "Africa/Asmara"),
    EE("EE", "372", 10, "Estonia", "Europe/Tallinn"),
    ET("ET", "251", 10, "Ethiopia", "Africa/Addis_Ababa"),
    FK("FK", "500", 10, "Falkland Islands", "Atlantic/Stanley"),
    FO("FO", "298", 10, "Faroe Islands", "Atlantic/Faroe"),
    FJ("FJ", "679", 10, "Fiji", "Pacific/Fiji"),
    FI("FI", "358", 10, "Finland", "Europe/Helsinki"),
    FR("FR", "33", 10, "France", "Europe/Paris"),
    PF("PF", "689", 10, "French Polynesia", "Pacific/Marquesas"),
    GA("GA", "241", 10, "Gabon", "Africa/Libreville"),
    GM("GM", "220", 10, "Gambia", "Africa/Banjul"),
    GE("GE", "995", 10, "Georgia", "Asia/Tbilisi"),
    DE("DE", "49", 11, "Germany", "Europe/Berlin"),
    GH("GH", "233", 10, "Ghana", "Africa/Accra"),
    GI("GI", "350", 10, "Gibraltar", "Europe/Gibraltar"),
    GR("GR", "30", 10, "Greece", "Europe/Athens"),
    GL("GL", "299", 10, "Greenland", "America/Danmarkshavn"),
    GD("GD", "1-473", 10, "Grenada", "America/Grenada"),
    GU("GU", "1-671", 10, "Guam", "Pacific/Guam"),
    GT("GT", "502", 10, "Guatemala", "America/Guatemala"),
    /**
     * The hyphenated code under 44 keeps GG from colliding with GB's "44" key. Looking up "44"
     * therefore always yields GB with 11 digits. The same holds for IM and JE.
     */
    GG("GG", "44-1481", 10, "Guernsey", "Europe/Guernsey"),
    GN("GN", "224", 10, "Guinea", "Africa/Conakry"),
    GW("GW", "245", 10, "Guinea-Bissau", "Africa/Bissau"),
    GY("GY", "592", 10, "Guyana", "America/Guyana"),
    HT("HT", "509", 10, "Haiti", "America/Port-au-Prince"),
    HN("HN", "504", 10, "Honduras", "America/Tegucigalpa"),
    HK("HK", "852", 10, "Hong Kong", "Asia/Hong_Kong"),
    HU("HU", "36", 10, "Hungary", "Europe/Budapest"),
    IS("IS", "354", 10, "Iceland", "Atlantic/Reykjavik"),
    IN("IN", "91", 10, "India", "Asia/Kolkata"),
    ID("ID", "62", 10, "Indonesia", "Asia/Jakarta"),
    IR("IR", "98", 10, "Iran", "Asia/Tehran"),
    IQ("IQ", "964", 10, "Iraq", "Asia/Baghdad"),
    IE("IE", "353", 10, "Ireland", "Europe/Dublin"),
    IM("IM", "44-1624", 10, "Isle of Man", "Europe/Isle_of_Man"),
    IL("IL", "972", 10, "Israel", "Asia/Jerusalem"),
    IT("IT", "39", 13, "Italy", "Europe/Rome"),
    CI("CI", "225", 10, "Ivory Coast", "Africa/Accra"),
    JM("JM", "1-876", 10, "Jamaica", "America/Jamaica"),
    JP("JP", "81", 10, "Japan", "Asia/Tokyo"),
    JE("JE", "44-1534", 10, "Jersey", "Europe/Jersey"),
    JO("JO", "962", 10, "Jordan", "Asia/Amman"),
    KZ("KZ", "7", 10, "Kazakhstan", "Asia/Atyrau"),
    KE("KE", "254", 10, "Kenya", "Africa/Nairobi"),
    KI("KI", "686", 10, "Kiribati", "Pacific/Tarawa"),
    XK("XK", "383", 10, "Kosovo", "Europe/Belgrade"),
    KW("KW", "965", 10, "Kuwait", "Asia/Kuwait"),
    KG("KG", "996", 10, "Kyrgyzstan", "Asia/Bishkek"),
    LA("LA", "856", 10, "Laos", "Asia/Vientiane"),
    LV("LV", "371", 10, "Latvia", "Europe/Riga"),
    LB("LB", "961", 10, "Lebanon", "Asia/Beirut"),
    LS("LS", "266", 10, "Lesotho", "Africa/Maseru"),
    LR("LR", "231", 10, "Liberia", "Africa/Monrovia"),
    LY("LY", "218", 10, "Libya", "Africa/Tripoli"),
    LI("LI", "423", 10, "Liechtenstein", "Europe/Vaduz"),
    LT("LT", "370", 10, "Lithuania", "Europe/Vilnius"),
    LU("LU", "352", 10, "Luxembourg", "Europe/Luxembourg"),
    MO("MO", "853", 10, "Macau", "Asia/Macau"),
    MK("MK", "389", 10, "Macedonia", "Europe/Skopje"),
    MG("MG", "261", 10, "Madagascar", "Indian/Antananarivo"),
    MW("MW", "265", 10, "Malawi", "Africa/Blantyre"),
    MY("MY", "60", 10, "Malaysia", "Asia/Kuala_Lumpur"),
    MV("MV", "960", 10, "Maldives", "Indian/Maldives"),
    ML("ML", "223", 10, "Mali", "Africa/Bamako"),
    MT("MT", "356", 10, "Malta", "Europe/Malta"),
    MH("MH", "692", 10, "Marshall Islands", "Pacific/Kwajalein"),
    MR("MR", "222", 10, "Mauritania", "Africa/Nouakchott"),
    MU("MU", "230", 10, "Mauritius", "Indian/Mauritius"),
    YT("YT", "262", 10, "Mayotte", "Indian/Mayotte"),
    MX("MX", "52", 10, "Mexico", "America/Mexico_City"),
    FM("FM", "691", 10, "Micronesia", "Pacific/Chuuk"),
    MD("MD", "373", 10, "Moldova", "Europe/Chisinau"),
    MC("MC", "377", 10, "Monaco", "Europe/Monaco"),
    MN("MN", "976", 10, "Mongolia", "Asia/Hovd"),
    ME("ME", "382", 10, "Montenegro", "Europe/Podgorica"),
    MS("MS", "1-664", 10, "Montserrat", "America/Montserrat"),
    MA("MA", "212", 10, "Morocco", "Africa/Casablanca"),
    MZ("MZ", "258", 10, "Mozambique", "Africa/Maputo"),
    MM("MM", "95", 10, "Myanmar", "Asia/Yangon"),
    NA("NA", "264", 10, "Namibia", "Africa/Windhoek"),
    NR("NR", "674", 10, "Nauru", "Pacific/Nauru"),
    NP("NP", "977", 10, "Nepal", "Asia/Kathmandu"),
    NL("NL", "31", 10, "Netherlands", "Europe/Amsterdam"),
    /**
     * AN repeats CW's "599" and is declared later, so PHONE_COUNTRY_CODE_MAP["599"] is AN. Both
     * rows carry 10 digits and the same zone.
     */
    AN("AN", "599", 10, "Netherlands Antilles", "America/Curacao"),
    NC("NC", "687", 10, "New Caledonia", "Pacific/Noumea"),
    NZ("NZ", "64", 10, "New Zealand", "Pacific/Auckland"),
    NI("NI", "505", 10, "Nicaragua", "America/Managua"),
    NE("NE", "227", 10, "Niger", "Africa/Niamey"),
    NG("NG", "234", 10, "Nigeria", "Africa/Lagos"),
    NU("NU", "683", 10, "Niue", "Pacific/Niue"),
    KP("KP", "850", 10, "North Korea", "Asia/Pyongyang"),
    MP("MP", "1-670", 10, "Northern Mariana Islands", "Pacific/Saipan"),
    NO("NO", "47", 10, "Norway", "Europe/Oslo"),
    OM("OM", "968", 10, "Oman", "Asia/Muscat"),
    PK("PK", "92", 10, "Pakistan", "Asia/Karachi"),
    PW("PW", "680", 10, "Palau", "Pacific/Palau"),
    PS("PS", "970", 10, "Palestine", "Asia/Gaza"),
    PA("PA", "507", 10, "Panama", "America/Panama"),
    PG("PG", "675", 10, "Papua New Guinea", "Pacific/Bougainville"),
    PY("PY", "595", 10, "Paraguay", "America/Asuncion"),
    PE("PE", "51", 10, "Peru", "America/Lima"),
    PH("PH", "63", 10, "Philippines", "Asia/Manila"),
    PN("PN", "64", 10, "Pitcairn", "Pacific/Pitcairn"),
    PL("PL", "48", 11, "Poland", "Europe/Warsaw"),
    PT("PT", "351", 9, "Portugal", "Atlantic/Azores"),
    PR("PR", "1-787", 10, "Puerto Rico", "America/Puerto_Rico"),
    QA("QA", "974", 10, "Qatar", "Asia/Qatar"),
    CG("CG", "242", 10, "Republic of the Congo", "Africa/Brazzaville"),
    RE("RE", "262", 10, "Reunion", "Indian/Reunion"),
    RO("RO", "40", 10, "Romania", "Europe/Bucharest"),
    /**
     * RU shares "7" with KZ and comes later, so "7" resolves to RU.
     */
    RU("RU", "7", 10, "Russia", "Asia/Anadyr"),
    RW("RW", "250", 10, "Rwanda", "Africa/Kigali"),
    BL("BL", "590", 10, "Saint Barthelemy", "America/St_Barthelemy"),
    SH("SH", "290", 10, "Saint Helena", "Atlantic/St_Helena"),
    KN("KN", "1-869", 10, "Saint Kitts and Nevis", "America/St_Kitts"),
    LC("LC", "1-758", 10, "Saint Lucia", "America/St_Lucia"),
    MF("MF", "590", 10, "Saint Martin", "America/Marigot"),
    PM("PM", "508", 10, "Saint Pierre and Miquelon", "America/Miquelon"),
    VC("VC", "1-784", 10, "Saint Vincent and the Grenadines", "America/St_Vincent"),
    WS("WS", "685", 10, "Samoa", "Pacific/Apia"),
    SM("SM", "378", 10, "San Marino", "Europe/San_Marino"),
    ST("ST", "239", 10, "Sao Tome and Principe", "Africa/Sao_Tome"),
    SA("SA", "966", 10, "Saudi Arabia", "Asia/Riyadh"),
    SN("SN", "221", 10, "Senegal", "Africa/Dakar"),
    RS("RS", "381", 10, "Serbia", "Europe/Belgrade"),
    /**
     * The constant is named SYC while its iso2CountryCode is "SC", and likewise SYR holds "SY".
     * Country.valueOf("SC") throws, but fromIso2CountryCode("SC") returns SYC. When starting from
     * a code, use the companion lookup rather than valueOf.
     */
    SYC("SC", "248", 10, "Seychelles", "Indian/Mahe"),
    SL("SL", "232", 10, "Sierra Leone", "Africa/Freetown"),
    SG("SG", "65", 10, "Singapore", "Asia/Singapore"),
    SX("SX", "1-721", 10, "Sint Maarten", "America/Lower_Princes"),
    SK("SK", "421", 10, "Slovakia", "Europe/Bratislava"),
    SI("SI", "386", 10, "Slovenia", "Europe/Ljubljana"),
    SB("SB", "677", 10, "Solomon Islands", "Pacific/Guadalcanal"),
    SO("SO", "252", 10, "Somalia", "Africa/Mogadishu"),
    ZA("ZA", "27", 10, "South Africa", "Africa/Johannesburg"),
    KR("KR", "82", 10, "South Korea", "Asia/Seoul"),
    SS("SS", "211", 10, "South Sudan", "Africa/Juba"),
    ES("ES", "34", 10, "Spain", "Europe/Madrid"),
    LK("LK", "94", 10, "Sri Lanka", "Asia/Colombo"),
    SD("SD", "249", 10, "Sudan", "Africa/Khartoum"),
    SR("SR", "597", 10, "Suriname", "America/Paramaribo"),
    SJ("SJ", "47", 10, "Svalbard and Jan Mayen", "Arctic/Longyearbyen"),
    SZ("SZ", "268", 10, "Swaziland", "Africa/Mbabane"),
    SE("SE", "46", 10, "Sweden", "Europe/Stockholm"),
    CH("CH", "41", 10, "Switzerland", "Europe/Zurich"),
    SYR("SY", "963", 10, "Syria", "Asia/Damascus"),
    TW("TW", "886", 10, "Taiwan", "Asia/Taipei"),
    TJ("TJ", "992", 10, "Tajikistan", "Asia/Dushanbe"),
    TZ("TZ", "255", 10, "Tanzania", "Africa/Dar_es_Salaam"),
    TH("TH", "66", 10, "Thailand", "Asia/Bangkok"),
    TG("TG", "228", 10, "Togo", "Africa/Lome"),
    TK("TK", "690", 10, "Tokelau", "Pacific/Fakaofo"),
    TO("TO", "676", 10, "Tonga", "Pacific/Tongatapu"),
    TT("TT", "1-868", 10, "Trinidad and Tobago", "America/Port_of_Spain"),
    TN("TN", "216", 10, "Tunisia", "Africa/Tunis"),
    TR("TR", "90", 10, "Turkey", "Europe/Istanbul"),
    TM("TM", "993", 10, "Turkmenistan", "Asia/Ashgabat"),
    TC("TC", "1-649", 10, "Turks and Caicos Islands", "America/Grand_Turk"),
    TV("TV", "688", 10, "Tuvalu", "Pacific/Funafuti"),
    VI("VI", "1-340", 10, "U.S. Virgin Islands", "America/St_Thomas"),
    UG("UG", "256", 10, "Uganda", "Africa/Kampala"),
    UA("UA", "380", 10, "Ukraine", "Europe/Kiev"),
    AE("AE", "971", 10, "United Arab Emirates", "Asia/Dubai"),
    GB("GB", "44", 11, "United Kingdom", "Europe/London"),
    US("US", "1", 10, "United States", "America/Los_Angeles"),
    UY("UY", "598", 10, "Uruguay", "America/Montevideo"),
    UZ("UZ", "998", 10, "Uzbekistan", "Asia/Samarkand"),
    VU("VU", "678", 10, "Vanuatu", "Pacific/Efate"),
    VA("VA", "379", 10, "Vatican", "Europe/Vatican"),
    VE("VE", "58", 10, "Venezuela", "America/Caracas"),
    VN("VN", "84", 10, "Vietnam", "Asia/Ho_Chi_Minh"),
    WF("WF", "681", 10, "Wallis and Futuna", "Pacific/Wallis"),
    /**
     * EH repeats MA's "212" and is later, so "212" maps to Western Sahara. The other repeated
     * calling codes behave the same way: "262" goes to RE, "590" to MF, "47" to SJ and "64" to PN.
     */
    EH("EH", "212", 10, "Western Sahara", "Africa/Casablanca"),
    YE("YE", "967", 10, "Yemen", "Asia/Aden"),
    ZM("ZM", "260", 10, "Zambia", "Africa/Lusaka"),
    ZW("ZW", "263", 10, "Zimbabwe", "Africa/Harare");

    /**
     * The companion is initialized on first access, after every enum constant exists, so
     * Country.values() here sees the full list. Each map is built once and exposed only as a
     * read-only Map.
     */
    companion object {
        /**
         * Keys are iso2CountryCode exactly as written, so lookups are case-sensitive and "sc"
         * finds nothing. The key comes from the property, not the constant name, so renaming a
         * constant leaves lookups unchanged.
         */
        private val ISO2_COUNTRY_CODE_MAP: Map<String, Country> = Country.values().associateBy { it.iso2CountryCode }

        /**
         * Strict ISO lookup. fromIso2CountryCode("DE") returns DE, while "DEU" or "de" throws an
         * IllegalArgumentException whose message includes the input. It never returns null, so
         * callers that must tolerate unknown codes have to catch the exception.
         */
        fun fromIso2CountryCode(iso2CountryCode: String) =
            ISO2_COUNTRY_CODE_MAP[iso2CountryCode]
                ?: throw IllegalArgumentException("Value of $iso2CountryCode didn't match any known countries")

        /**
         * Keyed by the exact countryName, e.g. "United States", so "USA" or "united states"
         * misses. The names are distinct across all constants, so no entry overwrites another.
         */
        private val COUNTRY_NAME_MAP: Map<String, Country> = Country.values().associateBy { it.countryName }

        /**
         * Throws IllegalArgumentException for any name not spelled exactly as in the table,
         * including differences in case or spacing.
         */
        fun fromCountryName(name: String) =
            COUNTRY_NAME_MAP[name] ?: throw IllegalArgumentException("Value of $name didn't match any known countries")

        /**
         * Copies all five properties of this enum into SerializedCountry in constructor order.
         * Adding a property to Country needs a matching change here and in the overload below.
         */
        fun getSerializedCountry(it: Country): SerializedCountry =
            SerializedCountry(it.iso2CountryCode, it.phoneCountryCode, it.numPhoneDigits, it.countryName, it.zoneId)


        /**
         * Same mapping for the external client model: code, phoneCode, phoneNumberDigits, name and
         * zoneId fill the same five positions. A null zoneId is replaced with "", so that argument
         * is never null. Values are copied as given rather than looked up in this enum, so a code
         * unknown here still produces a SerializedCountry.
         */
        fun getSerializedCountry(it: com.adcentral.client.model.core.Country): SerializedCountry =
            SerializedCountry(it.code, it.phoneCode, it.phoneNumberDigits, it.name, it.zoneId ?: "")

        /**
         * Uses the same ISO map as fromIso2CountryCode but returns only the digit count. For
         * example, "GB" gives 11, while "gb" throws.
         */
        fun getPhoneDigitsByCode(code: String) = ISO2_COUNTRY_CODE_MAP[code]?.numPhoneDigits
            ?: throw IllegalArgumentException("Value of $code didn't match any known countries")

        /**
         * Name-based counterpart of getPhoneDigitsByCode. getPhoneDigitsByName("Italy") is 13, and
         * an unknown name throws.
         */
        fun getPhoneDigitsByName(name: String) = COUNTRY_NAME_MAP[name]?.numPhoneDigits
            ?: throw IllegalArgumentException("Value of $name didn't match any known countries")

        /**
         * Public, and keyed by calling code as text. Several constants share a code and
         * associateBy keeps the last one declared, so the map holds fewer entries than there are
         * constants, and some countries cannot be reached through it.
         */
        val PHONE_COUNTRY_CODE_MAP: Map<String, Country> = Country.values().associateBy { it.phoneCountryCode }

        /**
         * Lenient lookup: unlike the other getters it never throws, returning 10 for an unknown or
         * differently formatted code. For example, "44" gives GB's 11, "+44" gives 10 and "1"
         * gives US's 10.
         */
        fun getPhoneDigitsByCountryCode(code: String) = PHONE_COUNTRY_CODE_MAP[code]?.numPhoneDigits ?: 10
    }
}
