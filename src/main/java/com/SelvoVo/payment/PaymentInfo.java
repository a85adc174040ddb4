/*
 * Plain mutable record used by Payment's form, its parser and its listeners.
 */
package com.SelvoVo.payment;

/**
 * One payment of the account; defaults remain for keys a reply omits.
 */
public class PaymentInfo {
    public int ID = 0;
    public String PaymentType = "";
    public String Title = "";
}
