/*
 * URL building blocks for the gateway, playback and account services: full base URLs, path
 * segments, and query keys that end in "=" so a value can be appended directly. Most paths begin
 * with "/", so they follow a bare domain such as DOMAIN without doubling the slash. The constants
 * hold no state; their users concatenate or format them.
 */
package com.SelvoVo;

public class VS3API {

    public static final String DOMAIN = "https://gateway.example";
    /**
     * This URL ends in "?", so query text goes straight after it. LIVE_VIEW_DOMAIN holds the same
     * URL.
     */
    public static final String PLAY_BACK_DOMAIN = "https://playback.example:8080/index3.php?";
    /**
     * LOGIN already carries its own query string with the vendor id written in, so any further
     * parameters must be joined with "&".
     */
    public static final String LOGIN = "/oauth/login/?vendor_id=YOUR_VENDOR_ID&vsaas_appcb=1";
    public static final String LOGOUT = "auth/logout";
    public static final String VENDORSERVICES = "/account/vendorservices/";
    public static final String API = "/api/v1";
    public static final String DEVS = "/devices/";
    public static final String ACCOUNTS = "/accounts/";
    public static final String EVENT = "/event/";
    public static final String INVOICES = "/invoices/";
    public static final String PAYMENTS = "/payments/";
    public static final String CONTRACTS = "/contracts/";
    public static final String PRODUCTS = "/products/";
    public static final String EVENT_FULLTIMES = "/event/fulltimes/";
    public static final String EVENT_GENERALS = "/event/generals/";
    public static final String EVENT_ARCHIVED = "/event/archives/";
    public static final String EVENT_ARCHIVED_GENERALS="/event/archived/generals/";
    public static final String EVENT_TYPES = "/event//types/";
    public static final String PAYMENT_TYPES = "/payment/types/";
    /**
     * Example: START_TIME_KEY followed by 1000 gives "start_time=1000".
     */
    public static final String START_TIME_KEY = "start_time=";
    public static final String END_TIME_KEY = "end_time=";
    public static final String PAGE_KEY = "page=";
    public static final String DEVICE_KEY = "device=";

    public static final String LIST_DEV_TYPE = "/device/types/";
    public static final String PRODUCT_TYPES = "/product/types/";
    public static final int SUCCESS = 1;

    public static final String RECORD_TYPE_EVENT = "EVENT";
    public static final String RECORD_TYPE_FREE_PLAN = "FREE_PLAN";
    public static final String RECORD_TYPE_FULLTIME = "FULLTIME";

    public static final String REFRESH_TOKEN = "/vsaas/token/";
    public static final String REVOKEN_TOKEN = "/vsaas/revoke-token/";
    public static final String EVENT_FULLTIMES_TAGES = "/event/fulltimetags/";
    public static final String EVENT_ARCHIVED_TAGES = "/event/archives/fulltimetags/";

    /**
     * Same path as LIST_DEV_TYPE.
     */
    public static final String DEV_TYPE = "/device/types/";

    /**
     * The same literal is written into LOGIN and AFTER_LOGOUT rather than built from this
     * constant, so changing the vendor id means editing all three.
     */
    public static final String VENDOR_ID = "YOUR_VENDOR_ID";

    public static final String ACCOUNTS_RELOGIN = "/account/profile/";
    public static final String CHANGE_PASSWORD_LOGIN = "/accounts/login/";
    public static final String CHANGE_PASSWORD_CHANGE = "/accounts/change_password/";
    public static final String CHANGE_PASSWORD_RELOGIN = "/accounts/profile/";

    public static final String CHANGE_PASSWORD_DOMAIN = "https://account.example";

    /**
     * CB is a query key like the *_KEY constants, ending in "=".
     */
    public static final String CB = "cb=";

    public static final String BUY_PLAN = "https://store.example/";
    public static final String CLIENT_CALLBACK = "/oauth/client-callback?";
    /**
     * A String.format pattern that takes the token first and the next URL second: ("abc", "x")
     * gives ".../logout/?token=abc&next=x". A next URL holding "&" or "?" would need encoding
     * first.
     */
    public static final String LOGOUT_URL = "https://gateway.example/oauth/logout/?token=%s&next=%s";
    public static final String AFTER_LOGOUT = "https://gateway.example/oauth/login/?vendor_id=YOUR_VENDOR_ID";
    public static final String CONTRACT_BINDING = "/contract/bindings/";
    public static final String LIVE_VIEW_DOMAIN = "https://playback.example:8080/index3.php?";
    /**
     * The firmware server, a path of the gateway: the newest firmware of the camera model named
     * after "model=" (FWUpgradeUtils).
     */
    public static final String FIRMWARE_LATEST = "https://vsaas-gateway.example/firmware/latest/?model=";

    /**
     * All members are static constants; the public constructor sets nothing.
     */
    public VS3API() {
    }
}
