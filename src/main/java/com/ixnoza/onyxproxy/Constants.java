/*
 * Holds app-wide static settings that other classes read. DesignConfig builds three shared
 * gradient drawables from orientation names and color arrays. AppConfig keeps mutable ad IDs,
 * thresholds and ranges, whose defaults stay until something assigns them. Two maps give a flag
 * drawable and a Persian display name for the same lowercase country keys. Nested classes
 * initialize on first use, in field declaration order.
 */
package com.ixnoza.onyxproxy;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Constants {


    public static class DesignConfig
    {
        /**
         * Each orientation string must exactly match a GradientDrawable.Orientation constant name,
         * or valueOf in the gradient fields below throws IllegalArgumentException while
         * DesignConfig initializes.
         */
        public static String onlineGradientOrientation = "TL_BR";
        public static String OfflineGradientOrientation = "TL_BR";
        public static String specialGradientOrientaion = "TL_BR";
        /**
         * Colors are ARGB with five stops whose alpha rises to the middle stop and falls back, so
         * each gradient is symmetric; this array keeps one hue throughout.
         */
        public static int[] onlineGradientColors = new int[]{
                Color.parseColor("#334CAF50"),
                Color.parseColor("#bb4CAF50"),
                Color.parseColor("#ff4CAF50"),
                Color.parseColor("#bb4CAF50"),
                Color.parseColor("#334CAF50")};

        public static int[] offlineGradientColors = new int[]{
                Color.parseColor("#22E57373"),
                Color.parseColor("#99E57373"),
                Color.parseColor("#FFE57373"),
                Color.parseColor("#99E57373"),
                Color.parseColor("#22E57373")};
        public static int[] specialGradientColors = new int[]{
                Color.parseColor("#22fca10b"),
                Color.parseColor("#99fca10b"),
                Color.parseColor("#bbffc200"),
                Color.parseColor("#99fca10b"),
                Color.parseColor("#22fca10b")};
        /**
         * These fields come after the strings and arrays they read because static initializers run
         * top to bottom; placed earlier, they would receive null and fail. Each is a single
         * instance made when DesignConfig first loads.
         */
        public static GradientDrawable onlineGradient =
                new GradientDrawable(GradientDrawable.Orientation.valueOf(onlineGradientOrientation),
                        onlineGradientColors);
        public static GradientDrawable offlineGradient =
                new GradientDrawable(GradientDrawable.Orientation.valueOf(OfflineGradientOrientation),
                        offlineGradientColors);
        public static GradientDrawable specialGradient =
                new GradientDrawable(GradientDrawable.Orientation.valueOf(specialGradientOrientaion),
                        specialGradientColors);

    }
    /**
     * 60 × 60 × 1000 = 3,600,000; the L suffixes keep the multiplication in long.
     */
    public static final long HOUR_IN_MILLI_SECONDS = 60L * 60L * 1000L; //milliseconds

    public static class AppConfig
    {

        /**
         * Set when AppConfig is first loaded and not stored here, so unless something assigns it,
         * it holds the time of first access in the current process.
         */
        public static Date FIRST_OPEN_DATE=new Date();
        /**
         * The ad ID fields have no initializer and stay null until assigned.
         */
        public static String CONF_PROXY_BANNER_AD_ID ;
        public static String CONF_ENTRANCE_BANNER_AD_ID ;
        public static String CONF_NATIVE_AD_ID ;
        public static String CONF_INTERSTITIAL_AD_ID_PING_ID ;
        public static String CONF_INTERSTITIAL_AD_ID_CONNECT_ID ;
        public static String CONF_INTERSTITIAL_AD_ID_GENERAL_ID ;
        public static String CONF_INTERSTITIAL_AD_ID_SHARE_ID ;
        public static String CONF_INTERSTITIAL_AD_ID_ENTRANCE_ID ;
        public static int CONF_NATIVE_AD_INTERVAL =5;
        public static int CONF_CLICKS_TO_SHOW_AD =3;
        public static int CONF_FIRST_AD_POSITION =1;
        public static long CONF_MILLIS_BEFORE_SHOW_PING_TIMES=1500;
        public static int CONF_MIN_PING_TIME_TO_ADD_RANDOMNESS=50;
        public static int CONF_DAYS_THRESHOLD_TO_SHOW_RATE_DIALOG =2;
        public static int CONF_OPEN_TIMES_THRESHOLD_TO_SHOW_RATE_DIALOG =5;
        public static NativeAdSizeEnum CONF_NATIVE_AD_SIZE = NativeAdSizeEnum.SMALL;
        public static String CONF_APP_LATEST_VERSION = "1.0";
        public static int CONF_REWARDED_AD_NUMBER_OF_TRY_ON_FAILED = 3;
        public static String CONF_REWARDED_AD_ID;
        /**
         * Min/max pairs are plain fields, and nothing here checks that a min stays at or below its
         * max.
         */
        public static int CONF_MIN_LIKE_INCREASE = 50;
        public static int CONF_MAX_LIKE_INCREASE = 150;
        public static int CONF_MIN_PING_TIME_INCREASE = -20;
        public static int CONF_MAX_PING_TIME_INCREASE = 20;
        public static int CONF_MAX_FAKE_LIKES = 2000;
        public static int CONF_LIKES_INCREASING_INTERVAL = 70;
        public static int CONF_CONSTANT_INCREASED_LIKE_NUM_PER_INTERVAL = 109;
        public static int CONF_UPDATED_TIME_DISTRIBUTION_IN_HOURS = 10;
    }


    public enum NativeAdSizeEnum {
        SMALL("SMALL"),
        MEDIUM("MEDIUM");
        /**
         * The constructor discards its argument, so name() is what yields SMALL or MEDIUM.
         */
        NativeAdSizeEnum(String s) {
        }
    }

    /**
     * Ends with the id query parameter, so appending an application ID yields that app's store
     * page address.
     */
    public static final String GOOGLE_PLAY_APP_PAGE_BASE_URL = "https://play.google.com/store/apps/details?id=";
    /**
     * Double-brace initialization makes an anonymous HashMap subclass filled at class load. Keys
     * are matched exactly, so get returns null for an unlisted or differently cased location; uk
     * and england share one flag.
     */
    public static final Map<String, Integer> flagsMapping = new HashMap<String, Integer>() {
        {
            put("azerbaijan", R.drawable.flag_azerbaijan);
            put("luxembourg", R.drawable.flag_luxembourg);
            put("uk", R.drawable.flag_england);
            put("england", R.drawable.flag_england);
            put("usa", R.drawable.flag_usa);
            put("france", R.drawable.flag_france);
            put("italy", R.drawable.flag_italy);
            put("uae", R.drawable.flag_uae);
            put("netherlands", R.drawable.flag_netherlands);
            put("sweden", R.drawable.flag_sweden);
            put("turkey", R.drawable.flag_turkey);
            put("germany", R.drawable.flag_germany);
            put("norway", R.drawable.flag_norway);
            put("canada", R.drawable.flag_canada);
            put("belgium", R.drawable.flag_belgium);
            put("finland", R.drawable.flag_finland);
            put("iceland", R.drawable.flag_iceland);
            put("japan", R.drawable.flag_japan);
            put("switzerland", R.drawable.flag_switzerland);
            put("ukraine", R.drawable.flag_ukraine);
        }
    };
    /**
     * Uses the same 20 keys as flagsMapping, so a new location needs entries in both maps; uk and
     * england map to the same name.
     */
    public static final Map<String, String> locationTranslation = new HashMap<String, String>() {
        {
            put("azerbaijan", "آذربایجان");
            put("luxembourg", "لوکزامبورگ");
            put("uk", "انگلستان");
            put("england", "انگلستان");
            put("usa", "آمریکا");
            put("france", "فرانسه");
            put("italy", "ایتالیا");
            put("uae", "امارات");
            put("netherlands", "هلند");
            put("sweden", "سوئد");
            put("turkey", "ترکیه");
            put("germany", "آلمان");
            put("norway", "نروژ");
            put("canada", "کانادا");
            put("belgium", "بلژیک");
            put("finland", "فنلاند");
            put("iceland", "ایسلند");
            put("japan", "ژاپن");
            put("switzerland", "سوئیس");
            put("ukraine", "اوکراین");

        }
    };

}
