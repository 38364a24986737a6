/*
 * Holds one fund transfer history row naming both users and their mobile numbers, with the amount
 * and date, all as strings.
 */
package brabevik.recharge.model;

public class FundTransferData {

    public String SNo;
    public String FromUser;
    public String ToUser;
    public String FromMob;
    public String ToMob;
    public String Amount;
    public String Date;
}
