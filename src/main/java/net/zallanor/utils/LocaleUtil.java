package net.zallanor.utils;

import android.text.TextUtils;

import java.util.Locale;

public class LocaleUtil {

    /**
     * Brings a language to the server's form: lower case with '_' ("pt-BR" gives "pt_br"), and
     * every Chinese form but the traditional ones to "zh_CN". An empty language gives "en".
     */
    public static String getFormatLanguage(String language) {
        if (TextUtils.isEmpty(language)) return "en";
        String lan = language.replace('-', '_').toLowerCase(Locale.ENGLISH);
        if (lan.startsWith("zh")) {
            return lan.contains("tw") || lan.contains("hk") || lan.contains("hant") ? "zh_TW" : "zh_CN";
        }
        return lan;
    }
}
