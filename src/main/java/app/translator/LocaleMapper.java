package app.translator;

import java.util.Locale;

/**
 * Maps a language code to a Locale with one fixed region per code. Every match builds a new Locale
 * object.
 */
public enum LocaleMapper {

    INSTANCE;

    /**
     * Matching is exact and case-sensitive: "en" matches, but "EN" or "en-US" fall through to the
     * default. A null code throws NullPointerException, as any switch on a String does.
     */
    public Locale localeFromCode(String code) {
        // Case order does not affect matching, so new codes can go anywhere. Each label may appear
        // only once, or the class will not compile.
        switch (code) {
            case "af":
                return new Locale("af_ZA");
            case "ak":
                return new Locale("ak_GH");
            case "am":
                return new Locale("am_ET");
            case "ar":
                return new Locale("ar_AE");
            case "as":
                return new Locale("as_IN");
            case "az":
                return new Locale("az_AZ");
            case "be":
                return new Locale("be_BY");
            case "bg":
                return new Locale("bg_BG");
            case "bn":
                return new Locale("bn_BD");
            case "bm":
                return new Locale("bm_ML");
            case "bo":
                return new Locale("bo_CN");
            case "br":
                return new Locale("br_FR");
            case "bs":
                return new Locale("bs_BA");
            case "ca":
                return new Locale("ca_ES");
            case "cs":
                return new Locale("cs_CZ");
            case "cy":
                return new Locale("cy_GB");
            case "da":
                return new Locale("da_DK");
            case "de":
                return new Locale("de_DE");
            case "dz":
                return new Locale("dz_BT");
            case "ee":
                return new Locale("ee_GH");
            case "el":
                return new Locale("el_GR");
            // Changing the region here changes it for every caller. "en" gives US, "es" gives
            // Spain and "pt" gives Brazil, with no per-country alternatives.
            case "en":
                return new Locale("en_US");
            case "es":
                return new Locale("es_ES");
            case "et":
                return new Locale("et_EE");
            case "eu":
                return new Locale("eu_ES");
            // Regions are fixed per code and do not follow the device. For example, "fa" and "uz"
            // both use AF, and "pa" uses PK.
            case "fa":
                return new Locale("fa_AF");
            case "ff":
                return new Locale("ff_CM");
            case "fi":
                return new Locale("fi_FI");
            case "fo":
                return new Locale("fo_FO");
            case "fr":
                return new Locale("fr_FR");
            case "fy":
                return new Locale("fy_NL");
            case "ga":
                return new Locale("ga_IE");
            case "gd":
                return new Locale("gd_GB");
            case "gl":
                return new Locale("gl_ES");
            case "gu":
                return new Locale("gu_IN");
            case "gv":
                return new Locale("gv_IM");
            case "ha":
                return new Locale("ha_NG");
            case "hi":
                return new Locale("hi_IN");
            case "hr":
                return new Locale("hr_HR");
            case "hu":
                return new Locale("hu_HU");
            case "hy":
                return new Locale("hy_AM");
            // Both "id" and the older "in" map to Indonesia.
            case "id":
                return new Locale("id_ID");
            case "ig":
                return new Locale("ig_NG");
            case "ii":
                return new Locale("ii_CN");
            case "in":
                return new Locale("in_ID");
            case "is":
                return new Locale("is_IS");
            case "it":
                return new Locale("it_IT");
            // "iw" and "ji" are the older codes for Hebrew and Yiddish. The newer "he" and "yi"
            // are not listed, so they fall through to the default.
            case "iw":
                return new Locale("iw_IL");
            case "ja":
                return new Locale("ja_JP");
            case "ji":
                return new Locale("ji_001");
            case "ka":
                return new Locale("ka_GE");
            case "ki":
                return new Locale("ki_KE");
            case "kk":
                return new Locale("kk_KZ");
            case "kl":
                return new Locale("kl_GL");
            case "km":
                return new Locale("km_KH");
            case "kn":
                return new Locale("kn_IN");
            case "ko":
                return new Locale("ko_KR");
            case "ks":
                return new Locale("ks_IN");
            case "kw":
                return new Locale("kw_GB");
            case "ky":
                return new Locale("ky_KG");
            case "lb":
                return new Locale("lb_LU");
            case "lg":
                return new Locale("lg_UG");
            case "ln":
                return new Locale("ln_AO");
            case "lo":
                return new Locale("lo_LA");
            case "lt":
                return new Locale("lt_LT");
            case "lu":
                return new Locale("lu_CD");
            case "lv":
                return new Locale("lv_LV");
            case "mg":
                return new Locale("mg_MG");
            case "mk":
                return new Locale("mk_MK");
            case "ml":
                return new Locale("ml_IN");
            case "mn":
                return new Locale("mn_MN");
            case "mr":
                return new Locale("mr_IN");
            case "ms":
                return new Locale("ms_MY");
            case "mt":
                return new Locale("mt_MT");
            case "my":
                return new Locale("my_MM");
            case "nb":
                return new Locale("nb_NO");
            case "nd":
                return new Locale("nd_ZW");
            case "ne":
                return new Locale("ne_NP");
            case "nl":
                return new Locale("nl_NL");
            case "nn":
                return new Locale("nn_NO");
            case "om":
                return new Locale("om_ET");
            case "or":
                return new Locale("or_IN");
            case "os":
                return new Locale("os_GE");
            case "pa":
                return new Locale("pa_PK");
            case "pl":
                return new Locale("pl_PL");
            case "ps":
                return new Locale("ps_AF");
            case "pt":
                return new Locale("pt_BR");
            case "qu":
                return new Locale("qu_BO");
            case "rm":
                return new Locale("rm_CH");
            case "rn":
                return new Locale("rn_BI");
            case "ro":
                return new Locale("ro_RO");
            case "ru":
                return new Locale("ru_RU");
            case "rw":
                return new Locale("rw_RW");
            case "se":
                return new Locale("se_NO");
            case "sg":
                return new Locale("sg_CF");
            case "si":
                return new Locale("si_LK");
            case "sk":
                return new Locale("sk_SK");
            case "sl":
                return new Locale("sl_SI");
            case "sn":
                return new Locale("sn_ZW");
            case "so":
                return new Locale("so_SO");
            case "sq":
                return new Locale("sq_AL");
            case "sr":
                return new Locale("sr_RS");
            case "sv":
                return new Locale("sv_SE");
            case "sw":
                return new Locale("sw_KE");
            case "ta":
                return new Locale("ta_IN");
            case "te":
                return new Locale("te_IN");
            case "th":
                return new Locale("th_TH");
            case "ti":
                return new Locale("ti_ET");
            case "to":
                return new Locale("to_TO");
            case "tr":
                return new Locale("tr_TR");
            case "ug":
                return new Locale("ug_CN");
            case "uk":
                return new Locale("uk_UA");
            case "ur":
                return new Locale("ur_PK");
            case "uz":
                return new Locale("uz_AF");
            case "vi":
                return new Locale("vi_VN");
            case "yo":
                return new Locale("yo_NG");
            // This is the only Chinese entry, so any Chinese text must arrive as "zh" and gets CN.
            // A variant such as "zh-TW" falls through to the default.
            case "zh":
                return new Locale("zh_CN");
            case "zu":
                return new Locale("zu_ZA");
            // Three-letter codes start here. They are for languages with no two-letter code, such
            // as "fil", "haw" and "chr".
            case "agq":
                return new Locale("agq_CM");
            case "asa":
                return new Locale("asa_TZ");
            case "bas":
                return new Locale("bas_CM");
            case "bem":
                return new Locale("bem_ZM");
            case "bez":
                return new Locale("bez_TZ");
            case "brx":
                return new Locale("brx_IN");
            case "cgg":
                return new Locale("cgg_UG");
            case "chr":
                return new Locale("chr_US");
            case "dav":
                return new Locale("dav_KE");
            case "dje":
                return new Locale("dje_NE");
            case "dsb":
                return new Locale("dsb_DE");
            case "dua":
                return new Locale("dua_CM");
            case "dyo":
                return new Locale("dyo_SN");
            case "ebu":
                return new Locale("ebu_KE");
            case "ewo":
                return new Locale("ewo_CM");
            case "fil":
                return new Locale("fil_PH");
            case "fur":
                return new Locale("fur_IT");
            case "gsw":
                return new Locale("gsw_CH");
            case "guz":
                return new Locale("guz_KE");
            case "haw":
                return new Locale("haw_US");
            case "hsb":
                return new Locale("hsb_DE");
            case "jgo":
                return new Locale("jgo_CM");
            case "jmc":
                return new Locale("jmc_TZ");
            case "kab":
                return new Locale("kab_DZ");
            case "kam":
                return new Locale("kam_KE");
            case "kde":
                return new Locale("kde_TZ");
            case "kea":
                return new Locale("kea_CV");
            case "khq":
                return new Locale("khq_ML");
            case "kkj":
                return new Locale("kkj_CM");
            case "kln":
                return new Locale("kln_KE");
            case "kok":
                return new Locale("kok_IN");
            case "ksb":
                return new Locale("ksb_TZ");
            case "ksf":
                return new Locale("ksf_CM");
            case "ksh":
                return new Locale("ksh_DE");
            case "lag":
                return new Locale("lag_TZ");
            case "lkt":
                return new Locale("lkt_US");
            case "luo":
                return new Locale("luo_KE");
            case "luy":
                return new Locale("luy_KE");
            case "mas":
                return new Locale("mas_TZ");
            case "mer":
                return new Locale("mer_KE");
            case "mfe":
                return new Locale("mfe_MU");
            case "mgh":
                return new Locale("mgh_MZ");
            case "mgo":
                return new Locale("mgo_CM");
            case "mua":
                return new Locale("mua_CM");
            case "naq":
                return new Locale("naq_NA");
            case "nmg":
                return new Locale("nmg_CM");
            case "nnh":
                return new Locale("nnh_CM");
            case "nus":
                return new Locale("nus_SD");
            case "nyn":
                return new Locale("nyn_UG");
            case "rof":
                return new Locale("rof_TZ");
            case "rwk":
                return new Locale("rwk_TZ");
            case "sah":
                return new Locale("sah_RU");
            case "saq":
                return new Locale("saq_KE");
            case "sbp":
                return new Locale("sbp_TZ");
            case "seh":
                return new Locale("seh_MZ");
            case "ses":
                return new Locale("ses_ML");
            case "shi":
                return new Locale("shi_MA");
            case "smn":
                return new Locale("smn_FI");
            case "teo":
                return new Locale("teo_UG");
            case "twq":
                return new Locale("twq_NE");
            case "tzm":
                return new Locale("tzm_MA");
            case "vai":
                return new Locale("vai_LR");
            case "vun":
                return new Locale("vun_TZ");
            case "wae":
                return new Locale("wae_CH");
            case "xog":
                return new Locale("xog_UG");
            case "yav":
                return new Locale("yav_CM");
            case "zgh":
                return new Locale("zgh_MA");
            // Any code that matches no case returns the device default at the time of the call, so
            // the result follows later changes to the default. Callers cannot tell a fallback from
            // a real match.
            default:
                return Locale.getDefault();
        }
    }
}
