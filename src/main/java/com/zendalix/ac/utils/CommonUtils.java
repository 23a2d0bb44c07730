package com.zendalix.ac.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.zendalix.ac.R;
import com.zendalix.ac.activity.dialog.ActivityStatckManager;
import com.zendalix.ac.app.App;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Description : 通用工具类 <br>
 * Null-safe collection checks, value texts for the screens, form checks and app state queries.
 */
public class CommonUtils {

    /**
     * Shown in place of a value the gateway left empty.
     */
    private static final String EMPTY_VALUE = "--";

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * A null collection counts as empty.
     */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * The value itself, or "--" when it is null or empty.
     */
    public static String emptyValue(String value) {
        return TextUtils.isEmpty(value) ? EMPTY_VALUE : value;
    }

    /**
     * value + unit, or "--" + emptyUnit when the value is null or empty. For example ("25", "V", "")
     * gives "25V" and ("", "V", "") gives "--".
     */
    public static String emptyValue(String value, String unit, String emptyUnit) {
        if (TextUtils.isEmpty(value)) {
            return EMPTY_VALUE + (emptyUnit == null ? "" : emptyUnit);
        }
        return value + (unit == null ? "" : unit);
    }

    /**
     * Null, empty or unparsable text gives 0.
     */
    public static float parseFloat(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0f;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * Writes the date part with '-' separators and a space before the time, one character for one,
     * so "2019/01/02T10:30:00" becomes "2019-01-02 10:30:00". The length and every position stay
     * as they were, which DateXAxisFormatter relies on (characters 5-10 date, 11-16 time). Null
     * gives "".
     */
    public static String replaceDateSeparator(String date) {
        if (date == null) {
            return "";
        }
        char[] chars = date.toCharArray();
        for (int i = 0; i < chars.length && i < 10; i++) {
            if (chars[i] == '/' || chars[i] == '.') {
                chars[i] = '-';
            }
        }
        if (chars.length > 10 && chars[10] == 'T') {
            chars[10] = ' ';
        }
        return new String(chars);
    }

    /**
     * English ordinal of a number: 1st, 2nd, 3rd, 4th, ..., 11th, 12th, 13th, 21st.
     */
    public static String getIndexTh(int index) {
        int mod100 = Math.abs(index) % 100;
        int mod10 = Math.abs(index) % 10;
        String suffix = "th";
        if (mod100 < 11 || mod100 > 13) {
            if (mod10 == 1) {
                suffix = "st";
            } else if (mod10 == 2) {
                suffix = "nd";
            } else if (mod10 == 3) {
                suffix = "rd";
            }
        }
        return index + suffix;
    }

    public static boolean containsValue(List<Integer> list, int value) {
        if (list == null) {
            return false;
        }
        for (Integer item : list) {
            if (item != null && item == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks that account, password and address are filled in. The first missing one is reported
     * with a toast and false is returned.
     */
    public static boolean validateForm(String account, String password, String address) {
        if (TextUtils.isEmpty(account) || account.trim().length() == 0) {
            UIUtils.toast(R.string.validate_account_empty_txt);
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            UIUtils.toast(R.string.validate_password_empty_txt);
            return false;
        }
        if (TextUtils.isEmpty(address) || address.trim().length() == 0) {
            UIUtils.toast(R.string.validate_address_empty_txt);
            return false;
        }
        return true;
    }

    /**
     * versionName of the installed package, or "" when it cannot be read.
     */
    public static String getAppVersion() {
        Context context = App.getContext();
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * True when the UI language is English.
     */
    public static boolean isEN() {
        Configuration configuration = App.getContext().getResources().getConfiguration();
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = configuration.getLocales().get(0);
        } else {
            locale = configuration.locale;
        }
        return locale != null && "en".equals(locale.getLanguage());
    }

    /**
     * True when no activity of the app is between onStart and onStop.
     */
    public static boolean isAppInBackground() {
        return !ActivityStatckManager.hasForegroundActivity();
    }

    /**
     * Same as UIUtils.isScreenOn(); the context is not needed.
     */
    public static boolean isScreenOn(Context context) {
        return UIUtils.isScreenOn();
    }
}
