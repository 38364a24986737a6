/*
 * A DthRecharge whose only difference is the rechargeOption value "mobile", set at construction.
 */
package brabevik.recharge.ui.fragments.recharge;

/**
 * Mobile prepaid recharge: DthRecharge's screen and request, with the mobile operators.
 */
public class MobileRecharge extends DthRecharge {

    public MobileRecharge() {
        rechargeOption = "mobile";
    }
}
