/*
 * Key names for values saved through RechargePreferences; clearPreferences removes only userName
 * and isFirstTime, so the other keys keep their values.
 */
package brabevik.recharge.helper;

public interface PreferenceKeys {
  String isFirstTime = "isFirstTime";
  String userName = "UserName";
  String password = "password";
  String rechargePin = "rechargePin";
  String strMobileNo = "mobile";
  String callMobileNo = "callmobile";
  String userType = "userType";
  String isRememberMe = "isRememberMe";
}
