/*
 * Holds server base URLs, endpoint file names and query-string fragments as interface constants,
 * which are implicitly public static final and visible unqualified in implementing classes such as
 * WebService. The pieces fit by plain concatenation: a base, an endpoint ending in "?", then key
 * fragments each followed by its value.
 */
package brabevik.recharge.webservice;

public interface WebserviceConstants {


    /**
     * Equals baseUrlWithoutApk + apk, so both forms reach the same apk/ path.
     */
    String baseUrl = "https://portal.rechargehub.example/apk/";
    String baseUrlWithoutApk = "https://portal.rechargehub.example/";

    String apk = "apk/";
    String login = "userlogin.php?";
    String newuser = "newuser.php?";
    /**
     * Unlike the other endpoints it ends with its own key, so a mobile number appended directly
     * completes the query.
     */
    String userOtp = "userotplogin.php?mobileno=";
    String paymentmode = "paymentMode.php?";
    String debithistory = "ddebithistory.php?";
    String ucredithistory="ucredithistory.php?";
    String tranfer = "ectransfer.php?";
    String balanceCheck="balancecheck1.php?";
    String changepassword = "changepass.php?";
    String bookcomplaint = "bookcomplaint.php?";
    String checkstatus = "checkstatus.php?";
    String userlist = "userlist.php?";
    String paymentrequest = "paymentreq.php?";
    String paymentreqreport = "paymentreqreport.php?";
    String dashboard = "dmtdashboard.php?";
    String recharge = "rechargeapi.php?";
    String utilitybill = "utilitybill.php?";
    String utilityreport = "utilityreport.php?";
    String last10rc = "last10rc.php?";
    String dmtapi = "dmtapi.php?";
    String ecTransferNew="dmt_ectransfer.php?";

    /**
     * These carry no "?" or ".php" suffix, unlike the endpoint names above.
     */
    String dmt = "dmt";
    String dmtReport = "Dmt_Report.php?";
    String dmtStatement = "Dmt_Statement.php?";
    String register = "Register";
    String fund_transfer="Fund_Transfer";

    String remitterSearch = "R_Search";
    String remitterRegister = "R_Register";

    String remitterMobileNumber = "rmobile";
    String remitterPINCode = "rpincode";
    String remitterName = "rname";
    String versionupdate="versionUpdate.php?";

    String equalSymbol = "=";
    String andSymbol = "&";
    // Parameters for API
    interface ApiParams {

        /**
         * password and username are bare names with no "=", unlike the fragments below.
         */
        String password = "password";
        String username = "username";
        /**
         * A value, not a key; appended after version it gives "&version=4.0".
         */
        String versionNum="4.0";

        /**
         * Fragments without "&" start a query and those with "&" follow one: uname + "A" + oldpass
         * + "B" + newpass + "C" gives "uname=A&oldpass=B&newpass=C".
         */
        String mobno = "mobno=";
        String provider = "provider=";
        String amount = "amount=";
        String bamount = "&bamount=";
        String ctype = "&ctype=";
        String cuser = "&cuser=";
        String cmob = "&cmob=";
        String rrno = "&rrno=";
        String utype = "&utype=";
        String cname = "&cname=";
        String transnum = "&transnum=";
        String uname = "uname=";
        String rshop = "&rshop=";
        String rmob = "&rmob=";
        String rmail = "&rmail=";
        String rcom = "&rcom=";
        String runame = "&runame=";
        String rpwd = "&rpwd=";
        String oldpass = "&oldpass=";
        String remarks = "&remarks=";
        String id = "&id=";
        String paymentmode = "&paymentmode=";
        String sec = "&sec=";
        String sdiv = "&sdiv=";
        String paymentamount = "&paymentAmount=";
        String touser = "&touser=";
        String tomobile = "&tomobile=";
        String billtype = "&billtype=";
        String newpass = "&newpass=";
        String notes = "&notes=";
        String version ="&version=";

    }
}
