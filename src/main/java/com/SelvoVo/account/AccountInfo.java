/*
 * Plain holder with public mutable fields for an account's UID, nickname, vendor and email.
 */
package com.SelvoVo.account;

/**
 * Defaults remain for keys a reply omits: 0 for the ids and empty strings.
 */
public class AccountInfo {
    public int UID = 0;
    public String Nickname = "";
    public int Vendor = 0;
    public String Email = "";
}
