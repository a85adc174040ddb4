/*
 * Mutable holder for one order's fields; numbers default to 0 except State, which starts at -1,
 * and strings default to empty.
 */
package com.SelvoVo.contract;

public class ContractInfo {
    public int ProductID = 0;
    public int PaymentID = 0;
    public int State = -1;
    public String ShortInfo = "";

    public String Description = "";
    public String ID = "";
    public String Expires = "";
    public int ContractID = 0;
    public int PlanID = 0;
    public String RecordType = "";
}
