package com.SelvoVo.logout;

public class LogoutInfo {

    /**
     * Stays null when the logout reply gives no usable "tkn".
     */
    public String token;

    //Gateway Service Url
    public String gatewayUrl;
}
