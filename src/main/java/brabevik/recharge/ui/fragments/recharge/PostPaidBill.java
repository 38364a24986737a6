/*
 * A DthRecharge whose only difference is the rechargeOption value "postpaid", set at construction.
 */
package brabevik.recharge.ui.fragments.recharge;

/**
 * Postpaid bill payment: DthRecharge's screen and request, with the postpaid operators.
 */
public class PostPaidBill extends DthRecharge {

    public PostPaidBill() {
        rechargeOption = "postpaid";
    }
}
