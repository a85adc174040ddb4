/*
 * Plain mutable record. The fields after Info are separate copies, so editing one does not change
 * the Info text that gets sent.
 */
package com.SelvoVo.product;

/**
 * A cloud plan product. Info is the product's info as JSON text, as addProduct and updateProduct
 * send it; the parsers copy its common keys into the fields below it.
 */
public class ProductInfo {
    public int ID = 0;
    public int ProductType = 0;
    public String Nickname = "";
    public String Info = "";
    public String RecordType = "";
    public String PaymentFrequencyInterval = "";
    public String FrequencyInterval = "";
    public int Category = 0;
}
