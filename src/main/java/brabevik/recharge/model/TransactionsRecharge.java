/*
 * Holds one recharge transaction with provider, mobile, status, commission, balances and operator
 * id as strings, but the amount AMT as an int.
 */
package brabevik.recharge.model;

public class TransactionsRecharge {

    public String DT;
    public String RC_ID;
    public String PROVIDER;
    public String COMMISSION;
    public String STAT;
    public String MOB;
    public int AMT;
    public String OLD_BAL;
    public String NEW_BAL;
    public String OPERATOR_ID;
}
