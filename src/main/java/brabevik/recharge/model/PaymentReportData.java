/*
 * Wraps a status string and a list of payment request rows. Each row's AMOUNT is an int, while its
 * ID, mode, remarks, dates, status and REF_ID are strings.
 */
package brabevik.recharge.model;

import java.util.List;

public class PaymentReportData {

    public String status;
    public List<Results> Results;

    public static class Results {
        public String ID;
        public int AMOUNT;
        public String PAY_MODE;
        public String REMARKS;
        public String REQ_DATE;
        public String STATUS;
        public String REF_ID;
        public String UPDATED_ON;
    }
}
