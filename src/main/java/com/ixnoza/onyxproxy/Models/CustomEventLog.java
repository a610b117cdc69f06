/*
 * Groups the string constants used as analytics names: Events names user actions and screen views,
 * and Params names keys attached to them. Only the string values are recorded, so a constant can
 * be renamed freely, but changing a value changes the recorded name.
 */
package com.ixnoza.onyxproxy.Models;

public class CustomEventLog {

    /**
     * Several values differ from their constant names, such as PROXY_VIEW_EVENT recording
     * "proxy_list_view" and INTERSTITIAL_AD_EVENT recording "interstitial_ad_load", so match
     * recorded data by value.
     */
    public static class Events {
        public static final String START_BUTTON_PRESSED_EVENT = "start_button_pressed";
        public static final String CONNECT_BUTTON_PRESSED_EVENT = "connect_button_pressed";
        public static final String CONNECT_BUTTON_LONG_PRESSED_EVENT = "connect_button_long_pressed";
        public static final String ENTRANCE_VIEW_EVENT = "entrance_view";
        public static final String PROXY_VIEW_EVENT = "proxy_list_view";
        public static final String USER_TRAINED_ENTRANCE_EVENT = "user_trained_entrance";
        public static final String USER_TRAINED_PROXY_EVENT = "user_trained_proxy";
        public static final String LIKE_BUTTON_PRESSED_EVENT = "like_button_pressed";
        public static final String PING_BUTTON_PRESSED_EVENT = "ping_button_pressed";
        public static final String REWARDED_AD_BUTTON_PRESSED_EVENT = "rewarded_ad_button_pressed";
        public static final String RATE_US_BUTTON_PRESSED_EVENT = "rate_us_button_pressed";
        public static final String PROXY_SHARE_BUTTON_PRESSED_EVENT = "proxy_share_button_pressed";
        public static final String APP_SHARE_BUTTON_PRESSED_EVENT = "app_share_button_pressed";
        public static final String HELP_BUTTON_PRESSED_EVENT = "help_button_pressed";
        /**
         * Unlike its neighbours, this name has no _EVENT suffix, though its value follows the same
         * lower-case style.
         */
        public static final String HELP_DISMISSED = "help_dismissed";
        public static final String INTERSTITIAL_AD_EVENT = "interstitial_ad_load";
        public static final String CHANGE_LANG_BUTTON_PRESSED_EVENT = "change_lang_button_pressed";
    }

    /**
     * As with Events, values diverge from names: EVENT_DATETIME is "event_timestamp",
     * FIRST_OPEN_DATE_KEY is "first_open", and AD_BUTTON_CLICKED_NUMBER is
     * "buttons_has_ad_clicks_number".
     */
    public static class Params {
        public static final String EVENT_DATETIME = "event_timestamp";
        public static final String USER_SETTING_LANG = "user_setting_lang";
        public static final String RATE_US_LATEST_ASKED_DATE = "rate_us_latest_asked_date";
        public static final String RATE_US_DONT_SHOW_AGAIN_FLAG = "rate_us_dont_show_again";
        public static final String NUMBER_OF_REWARDED_AD_VISIT = "rewarded_ad_button_clicks_number";
        public static final String AD_BUTTON_CLICKED_NUMBER = "buttons_has_ad_clicks_number";
        public static final String PROXY_SHARE_URL = "proxy_share_url";
        public static final String PROXY_PRIORITY = "proxy_priority";
        public static final String PROXY_IS_SPECIAL = "proxy_is_special";
        public static final String PROXY_PING_TIME = "proxy_ping_time";
        public static final String ON_HELP_BUTTON_PRESSED = "is_help_button_pressed";
        public static final String CANCELABLE_HELP = "cancelable_help";
        public static final String INTERSTITIAL_AD_SHOW_TIME = "interstitial_ad_show_time";
        public static final String INTERSTITIAL_AD_TYPE = "interstitial_ad_type";
        public static final String FIRST_OPEN_DATE_KEY = "first_open";
        public static final String APP_OPEN_TIMES = "app_open_times";
    }

}
