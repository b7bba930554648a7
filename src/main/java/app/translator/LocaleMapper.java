/*
 * Turns a short language code into a full Locale by pairing it with one fixed region, so callers
 * get a language-plus-country locale from a bare code. The whole mapping lives in a single switch
 * in localeFromCode on the one enum constant. There is no state, and any code not listed falls
 * back to the device's default locale.
 */
package app.translator;

import java.util.Locale;

/**
 * An enum with one constant gives a single shared instance with no construction or initialization
 * order to manage.
 */
public enum LocaleMapper {

    INSTANCE;

    /**
     * Matching is exact and case-sensitive on the whole string: "en" yields en_US, while "EN",
     * "en-GB" or " en" fall to the default branch. A null code throws NullPointerException,
     * because a Java switch on a String dereferences it. Each call builds a new Locale, so compare
     * results with equals, not ==.
     */
    public Locale localeFromCode(String code) {
        // Java matches a String switch by hash and then equals, so label order has no effect on
        // which case is chosen; labels must be unique or the class does not compile.
        switch (code) {
            // Two-letter codes come first; each gets the single region this table assigns it, even
            // where the language is used in several countries.
            case "af":
                return new Locale("af", "ZA");
            case "ak":
                return new Locale("ak", "GH");
            case "am":
                return new Locale("am", "ET");
            // Arabic resolves to the United Arab Emirates region, giving ar_AE.
            case "ar":
                return new Locale("ar", "AE");
            case "as":
                return new Locale("as", "IN");
            case "az":
                return new Locale("az", "AZ");
            case "be":
                return new Locale("be", "BY");
            case "bg":
                return new Locale("bg", "BG");
            case "bn":
                return new Locale("bn", "BD");
            case "bm":
                return new Locale("bm", "ML");
            case "bo":
                return new Locale("bo", "CN");
            case "br":
                return new Locale("br", "FR");
            case "bs":
                return new Locale("bs", "BA");
            case "ca":
                return new Locale("ca", "ES");
            case "cs":
                return new Locale("cs", "CZ");
            case "cy":
                return new Locale("cy", "GB");
            case "da":
                return new Locale("da", "DK");
            case "de":
                return new Locale("de", "DE");
            case "dz":
                return new Locale("dz", "BT");
            case "ee":
                return new Locale("ee", "GH");
            case "el":
                return new Locale("el", "GR");
            // English is fixed to the US region, so locale-dependent formatting such as dates and
            // numbers follows en_US for an en code.
            case "en":
                return new Locale("en", "US");
            case "es":
                return new Locale("es", "ES");
            case "et":
                return new Locale("et", "EE");
            case "eu":
                return new Locale("eu", "ES");
            // Persian is paired with AF rather than IR, so this returns fa_AF.
            case "fa":
                return new Locale("fa", "AF");
            case "ff":
                return new Locale("ff", "CM");
            case "fi":
                return new Locale("fi", "FI");
            case "fo":
                return new Locale("fo", "FO");
            case "fr":
                return new Locale("fr", "FR");
            case "fy":
                return new Locale("fy", "NL");
            case "ga":
                return new Locale("ga", "IE");
            case "gd":
                return new Locale("gd", "GB");
            case "gl":
                return new Locale("gl", "ES");
            case "gu":
                return new Locale("gu", "IN");
            case "gv":
                return new Locale("gv", "IM");
            case "ha":
                return new Locale("ha", "NG");
            case "hi":
                return new Locale("hi", "IN");
            case "hr":
                return new Locale("hr", "HR");
            case "hu":
                return new Locale("hu", "HU");
            case "hy":
                return new Locale("hy", "AM");
            // Both id and in are listed because Java's Locale has long used the older code in for
            // Indonesian; on runtimes that convert id to in, both cases produce equal Locales.
            case "id":
                return new Locale("id", "ID");
            case "ig":
                return new Locale("ig", "NG");
            case "ii":
                return new Locale("ii", "CN");
            case "in":
                return new Locale("in", "ID");
            case "is":
                return new Locale("is", "IS");
            case "it":
                return new Locale("it", "IT");
            // iw is the older code Locale has used for Hebrew; there is no he case, so a caller
            // passing he gets the default locale.
            case "iw":
                return new Locale("iw", "IL");
            case "ja":
                return new Locale("ja", "JP");
            // ji is the older Yiddish code, paired with region 001, the UN M.49 code for the
            // world, instead of a country; there is no yi case.
            case "ji":
                return new Locale("ji", "001");
            case "ka":
                return new Locale("ka", "GE");
            case "ki":
                return new Locale("ki", "KE");
            case "kk":
                return new Locale("kk", "KZ");
            case "kl":
                return new Locale("kl", "GL");
            case "km":
                return new Locale("km", "KH");
            case "kn":
                return new Locale("kn", "IN");
            case "ko":
                return new Locale("ko", "KR");
            case "ks":
                return new Locale("ks", "IN");
            case "kw":
                return new Locale("kw", "GB");
            case "ky":
                return new Locale("ky", "KG");
            case "lb":
                return new Locale("lb", "LU");
            case "lg":
                return new Locale("lg", "UG");
            // Lingala is paired with AO, giving ln_AO rather than a Congo region.
            case "ln":
                return new Locale("ln", "AO");
            case "lo":
                return new Locale("lo", "LA");
            case "lt":
                return new Locale("lt", "LT");
            case "lu":
                return new Locale("lu", "CD");
            case "lv":
                return new Locale("lv", "LV");
            case "mg":
                return new Locale("mg", "MG");
            case "mk":
                return new Locale("mk", "MK");
            case "ml":
                return new Locale("ml", "IN");
            case "mn":
                return new Locale("mn", "MN");
            case "mr":
                return new Locale("mr", "IN");
            case "ms":
                return new Locale("ms", "MY");
            case "mt":
                return new Locale("mt", "MT");
            case "my":
                return new Locale("my", "MM");
            case "nb":
                return new Locale("nb", "NO");
            case "nd":
                return new Locale("nd", "ZW");
            case "ne":
                return new Locale("ne", "NP");
            case "nl":
                return new Locale("nl", "NL");
            case "nn":
                return new Locale("nn", "NO");
            case "om":
                return new Locale("om", "ET");
            case "or":
                return new Locale("or", "IN");
            case "os":
                return new Locale("os", "GE");
            // Punjabi maps to PK, giving pa_PK rather than an Indian region.
            case "pa":
                return new Locale("pa", "PK");
            case "pl":
                return new Locale("pl", "PL");
            case "ps":
                return new Locale("ps", "AF");
            // Portuguese resolves to Brazil, so pt yields pt_BR and never pt_PT from this method.
            case "pt":
                return new Locale("pt", "BR");
            case "qu":
                return new Locale("qu", "BO");
            case "rm":
                return new Locale("rm", "CH");
            case "rn":
                return new Locale("rn", "BI");
            case "ro":
                return new Locale("ro", "RO");
            case "ru":
                return new Locale("ru", "RU");
            case "rw":
                return new Locale("rw", "RW");
            // se is paired with NO, the same region as nb and nn, so three codes here share one
            // country.
            case "se":
                return new Locale("se", "NO");
            case "sg":
                return new Locale("sg", "CF");
            case "si":
                return new Locale("si", "LK");
            case "sk":
                return new Locale("sk", "SK");
            case "sl":
                return new Locale("sl", "SI");
            case "sn":
                return new Locale("sn", "ZW");
            case "so":
                return new Locale("so", "SO");
            case "sq":
                return new Locale("sq", "AL");
            // sr gives sr_RS with no script; this method never sets a script, since it only uses
            // the two-argument constructor.
            case "sr":
                return new Locale("sr", "RS");
            case "sv":
                return new Locale("sv", "SE");
            case "sw":
                return new Locale("sw", "KE");
            case "ta":
                return new Locale("ta", "IN");
            case "te":
                return new Locale("te", "IN");
            case "th":
                return new Locale("th", "TH");
            case "ti":
                return new Locale("ti", "ET");
            case "to":
                return new Locale("to", "TO");
            case "tr":
                return new Locale("tr", "TR");
            // ug is paired with CN, as are bo, ii and zh.
            case "ug":
                return new Locale("ug", "CN");
            case "uk":
                return new Locale("uk", "UA");
            case "ur":
                return new Locale("ur", "PK");
            // Uzbek is paired with AF rather than UZ, so uz yields uz_AF.
            case "uz":
                return new Locale("uz", "AF");
            case "vi":
                return new Locale("vi", "VN");
            case "yo":
                return new Locale("yo", "NG");
            // Chinese maps to the CN region; there is no separate code here for a Traditional
            // Chinese region, so zh always yields zh_CN.
            case "zh":
                return new Locale("zh", "CN");
            case "zu":
                return new Locale("zu", "ZA");
            // Three-letter codes start here; the Locale constructor accepts them as language
            // codes, and they follow the same one-region rule.
            case "agq":
                return new Locale("agq", "CM");
            case "asa":
                return new Locale("asa", "TZ");
            case "bas":
                return new Locale("bas", "CM");
            case "bem":
                return new Locale("bem", "ZM");
            case "bez":
                return new Locale("bez", "TZ");
            case "brx":
                return new Locale("brx", "IN");
            case "cgg":
                return new Locale("cgg", "UG");
            // chr, haw and lkt all map to US, the same region as en.
            case "chr":
                return new Locale("chr", "US");
            case "dav":
                return new Locale("dav", "KE");
            case "dje":
                return new Locale("dje", "NE");
            case "dsb":
                return new Locale("dsb", "DE");
            case "dua":
                return new Locale("dua", "CM");
            case "dyo":
                return new Locale("dyo", "SN");
            case "ebu":
                return new Locale("ebu", "KE");
            case "ewo":
                return new Locale("ewo", "CM");
            // fil is matched only as three letters; no two-letter code for the same language is
            // listed, so such a code would reach the default.
            case "fil":
                return new Locale("fil", "PH");
            case "fur":
                return new Locale("fur", "IT");
            case "gsw":
                return new Locale("gsw", "CH");
            case "guz":
                return new Locale("guz", "KE");
            case "haw":
                return new Locale("haw", "US");
            case "hsb":
                return new Locale("hsb", "DE");
            case "jgo":
                return new Locale("jgo", "CM");
            case "jmc":
                return new Locale("jmc", "TZ");
            case "kab":
                return new Locale("kab", "DZ");
            case "kam":
                return new Locale("kam", "KE");
            case "kde":
                return new Locale("kde", "TZ");
            case "kea":
                return new Locale("kea", "CV");
            case "khq":
                return new Locale("khq", "ML");
            case "kkj":
                return new Locale("kkj", "CM");
            case "kln":
                return new Locale("kln", "KE");
            case "kok":
                return new Locale("kok", "IN");
            case "ksb":
                return new Locale("ksb", "TZ");
            case "ksf":
                return new Locale("ksf", "CM");
            case "ksh":
                return new Locale("ksh", "DE");
            case "lag":
                return new Locale("lag", "TZ");
            case "lkt":
                return new Locale("lkt", "US");
            case "luo":
                return new Locale("luo", "KE");
            case "luy":
                return new Locale("luy", "KE");
            case "mas":
                return new Locale("mas", "TZ");
            case "mer":
                return new Locale("mer", "KE");
            case "mfe":
                return new Locale("mfe", "MU");
            case "mgh":
                return new Locale("mgh", "MZ");
            case "mgo":
                return new Locale("mgo", "CM");
            case "mua":
                return new Locale("mua", "CM");
            case "naq":
                return new Locale("naq", "NA");
            case "nmg":
                return new Locale("nmg", "CM");
            case "nnh":
                return new Locale("nnh", "CM");
            case "nus":
                return new Locale("nus", "SD");
            case "nyn":
                return new Locale("nyn", "UG");
            case "rof":
                return new Locale("rof", "TZ");
            case "rwk":
                return new Locale("rwk", "TZ");
            case "sah":
                return new Locale("sah", "RU");
            case "saq":
                return new Locale("saq", "KE");
            case "sbp":
                return new Locale("sbp", "TZ");
            case "seh":
                return new Locale("seh", "MZ");
            case "ses":
                return new Locale("ses", "ML");
            case "shi":
                return new Locale("shi", "MA");
            case "smn":
                return new Locale("smn", "FI");
            case "teo":
                return new Locale("teo", "UG");
            case "twq":
                return new Locale("twq", "NE");
            // shi, tzm and zgh all resolve to MA.
            case "tzm":
                return new Locale("tzm", "MA");
            case "vai":
                return new Locale("vai", "LR");
            case "vun":
                return new Locale("vun", "TZ");
            case "wae":
                return new Locale("wae", "CH");
            case "xog":
                return new Locale("xog", "UG");
            case "yav":
                return new Locale("yav", "CM");
            case "zgh":
                return new Locale("zgh", "MA");
            // Anything unmatched, including an empty string, returns the device's current default,
            // so the same unknown code can give different locales on different devices or after
            // the user changes language settings.
            default:
                return Locale.getDefault();
        }
    }
}
