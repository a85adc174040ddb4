/*
 * Plain holder with public mutable fields for one binding. The two times are longs, while the ids,
 * status and KeepRecDay are ints.
 */
package com.SelvoVo.devicebinding;

/**
 * One device bound to a contract. Defaults remain for keys a reply omits.
 */
public class BindingInfo {
    public String Device = "";
    public int Contract = 0;
    public int ID = 0;
    public int ProductID = 0;
    public int Status = 0;
    public String Nickname = "";
    public long StartTime = 0;
    public long EndTime = 0;
    public int KeepRecDay = 0;
}
