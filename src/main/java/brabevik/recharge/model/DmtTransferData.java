/*
 * Holds one transfer entry with the From_To party, old and new balances, beneficiary, amount,
 * status, IMPS_ID and date, all as strings.
 */
package brabevik.recharge.model;

public class DmtTransferData {

    public String From_To;
    public String Old_Balance;
    public String New_Balance;
    public String Beneficiary;
    public String Amount;
    public String Status;
    public String IMPS_ID;
    public String Date;
}
