/*
 * Holds one money transfer report row: remitter, account, beneficiary, amount, status, IMPS_ID,
 * charges and date, every value kept as a string.
 */
package brabevik.recharge.model;

public class DmtReportData {

    public String Remitter;
    public String Account;
    public String Beneficiary;
    public String Amount;
    public String Status;
    public String IMPS_ID;
    public String Charges;
    public String Date;
}
