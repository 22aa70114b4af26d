/*
 * Holds shared string constants: package-name prefixes of sharing apps, a folder name and the file
 * name of the picture to share.
 */
package com.telvitor.ble_grill.sharing;

public class Content {
    /**
     * Private so the class is never instantiated; it only holds constants.
     */
    private Content() {
    }

    public static final String DIR_NAME = "sharing";

    /**
     * PictureSharePopupWindow matches installed packages by prefix against this value and the
     * Facebook one.
     */
    public static final String SHARING_TWITTER = "com.twitter.android";

    public static final String SHARING_FACEBOOK = "com.facebook.katana";

    public static final String SHARING_WEIBO = "com.sina.weibo";

    public static final String SHARING_WEIXIN = "com.tencent.mm";

    public static final String SHARING_QQ = "com.tencent.mobileqq";

    /**
     * Read from the app cache directory when sharing.
     */
    public static final String SHARING_PICTURE_NAME = "sharing.jpg";
}
