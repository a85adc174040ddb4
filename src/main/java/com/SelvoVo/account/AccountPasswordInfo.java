/*
 * Holds a password reply's action and url strings, both empty by default.
 */
package com.SelvoVo.account;

public class AccountPasswordInfo {
    public String action = "";
    public String url = "";

}
