/*
 * Wraps a status string and a list of Results entries, each naming one payment mode by ID,
 * PAYMENTMODE and STATUS.
 */
package brabevik.recharge.model;

import java.util.List;

public class PaymentMode {

    public String status;
    public List<Results> Results;

    public static class Results {
        public String ID;
        public String PAYMENTMODE;
        public String STATUS;
    }
}
