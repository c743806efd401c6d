/*
 * Holds a fixed table of Google+ app activity type URIs in one public static array that callers
 * index or scan. The class has no other members or logic.
 */
package com.dallaro.expressgame;

public class MomentUtil {

    // Google+ 앱 활동 종류
    public static final String[] ACTIONS = {
            "http://schemas.google.com/AddActivity",
            "http://schemas.google.com/BuyActivity",
            "http://schemas.google.com/CheckInActivity",
            "http://schemas.google.com/CommentActivity",
            "http://schemas.google.com/CreateActivity",
            "http://schemas.google.com/DiscoverActivity",
            "http://schemas.google.com/ListenActivity",
            "http://schemas.google.com/ReserveActivity",
            "http://schemas.google.com/ReviewActivity",
            "http://schemas.google.com/WantActivity"
    };
}
