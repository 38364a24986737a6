/*
 * Holds one credit history row: who sent credit to whom, the balance before, the amount, the
 * resulting balance and the date, all as strings.
 */
package brabevik.recharge.model;

public class CreditHistory {

    public String SNo;
    public String FromUser;
    public String ToUser;
    public String OldBalance;
    public String Amount;
    public String Balance;
    public String Date;
}
