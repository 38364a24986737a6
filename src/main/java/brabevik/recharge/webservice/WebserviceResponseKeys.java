/*
 * Gathers string constants, implicitly public static final; results ("Results") and result
 * ("result") differ only in case, so they are distinct strings.
 */
package brabevik.recharge.webservice;

public interface WebserviceResponseKeys {
    String message = "message";
    String results = "Results";
    String result = "result";
    String status_message = "status_message";
    String status_code = "status_code";
    String error = "error";
    String status = "status";
    String response = "response";
    String userType= "UserType";
    String sitter="sitter";
    String support="support";
    String news="news";


}
