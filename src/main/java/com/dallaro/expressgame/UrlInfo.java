/*
 * Holds the server base URL and the page addresses derived from it, plus builders for the start
 * and login URLs. The static page fields are built from URL_ROOT once, when the class initialises,
 * while the three methods read URL_ROOT each time they run.
 */
package com.dallaro.expressgame;

public class UrlInfo {

    /**
     * The page constants are built from this value at class initialisation, so changing it later
     * does not update them.
     */
    public static String URL_ROOT = "http://www.app-host.example/";
    public static String URL_EXP_INDEX2 = URL_ROOT + "index2.php";
    public static String URL_EXP_PRE = URL_ROOT + "index-pre.php";
    public static String URL_EXP_PRE1 = URL_ROOT + "index-pre1.php";
    public static String URL_EXP_COMMUNITY = URL_ROOT + "comminity.php";
    public static String URL_EXP_UPLOAD = URL_ROOT + "upload.php";
    public static String URL_EXP_G_SDKLOGIN = URL_ROOT + "g_sdk_login.php";
    public static String URL_EXP_F_SDKLOGIN = URL_ROOT.replace("http://", "https://") + "f_sdk_login.php";
    public static String URL_EXP_REGID = URL_ROOT + "gcm_register_regid.php";


    /**
     * Adds the raw parameters with no encoding. For example, getStartUrl("abc") gives URL_ROOT +
     * "?start=1&android_id=abc".
     */
    public static String getStartUrl(String android_id) {
        return URL_ROOT + "?start=1" + "&android_id=" + android_id ;
    }
    public static String getGoogleConnectUrl(String android_id)
    {
        return URL_EXP_G_SDKLOGIN + "?gbn=2" + "&android_id=" + android_id;
    }
    public static String getFacebookConnectUrl(String android_id, String Token)
    {
        return URL_EXP_F_SDKLOGIN +"?android_id="+ android_id +"&Token="+ Token;
    }

}
