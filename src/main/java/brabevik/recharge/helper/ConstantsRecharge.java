/*
 * Constants shared by implementing this interface, as the base activity, base fragment and Helper
 * do, so the names are used unqualified.
 */
package brabevik.recharge.helper;

public interface ConstantsRecharge {
  int REQUEST_NEEDED_PERMISSION = 213;
  String success = "success";
  String error = "error";
  String resultnotfound = "RNF";
  int SPLASH_LENGTH = 5000;
  int SELECT_OPERATOR = 121;
  int PICK_CONTACT = 122;
  int TO_PIN = 444;

  interface UserType {
    String retailer = "Retailer";
    String distributor = "Distributor";
    String users = "Users";
  }
}
