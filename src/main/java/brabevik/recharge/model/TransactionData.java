/*
 * A holder of public string fields with no behavior, one field per beneficiary attribute.
 */
package brabevik.recharge.model;

/**
 * One beneficiary of a remitter, as dmtapi.php lists it.
 */
public class TransactionData {

    public String id;
    public String name;
    public String account;
    public String ifsc;
    public String bank;
    public String mobile;
    public String status;
}
