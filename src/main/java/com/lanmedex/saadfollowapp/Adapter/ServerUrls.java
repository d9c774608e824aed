/*
 * Holds the endpoint strings the app calls, each built from baseUrl when the class is first
 * loaded. The fields are not final, but the derived ones are concatenated only once, so changing
 * baseUrl later does not change them. The upload folders end in a slash so that OfflineStore can
 * append an image name directly.
 */
package com.lanmedex.saadfollowapp.Adapter;

public final class ServerUrls {

    public static String websiteUrl = "http://www.vendor.example/";
    public static String baseUrl = "http://app.vendor.example/";
    public static String requestUrl = baseUrl + "API/GetRequest.php";
    public static String loginUrl = baseUrl + "API/Login.php";
    public static String setRegIdUrl = baseUrl + "API/SetRegID.php";
    public static String votingUrl = baseUrl + "API/Voting.php";
    public static String seenUrl = baseUrl + "API/Seen.php";
    public static String privateMsgUploadUrl = baseUrl + "Uploads/Private_MSG/";
    public static String adviceUploadUrl = baseUrl + "Uploads/Advice/";
    public static String newsUploadUrl = baseUrl + "Uploads/News/";
    public static String noteUploadUrl = baseUrl + "Uploads/Note/";

    static {
        // the chat endpoint is built here but not kept in a field
        String chatUrl = baseUrl + "API/Chat.php";
    }

}
