/*
 * Holds one utility report row. The Gson @SerializedName tags map keys containing dots, slashes or
 * spaces, which can't be Java identifiers, onto the underscore-named fields.
 */
package brabevik.recharge.model;

import com.google.gson.annotations.SerializedName;

public class UtilityReportData {

    @SerializedName("E.TIME")
    public String E_TIME;
    public String Category;
    public String STATUS;
    public String BILL_AMOUNT;
    public String TOTAL_AMOUNT;
    @SerializedName("Service/R_R No")
    public String Service_R_R_No;
    @SerializedName("Customer Name")
    public String Customer_Name;
    @SerializedName("Customer Mob")
    public String Customer_Mob;
}
