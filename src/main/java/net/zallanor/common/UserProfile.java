package net.zallanor.common;

/**
 * Description: 用户配置信息
 **/

public class UserProfile {
    public static String USER_ID = "";//用户标识
    public static String USER_NAME = "";//用户名
    public static String SERVER_ID = "";//服务器ID
    public static String USER_TAG = "";//用户tag，以逗号分隔
    /**
     * The default is a JSON object with an empty metadata map, not an empty string.
     */
    public static String CUSTOM_DATA = "{\"elva-custom-metadata\":{}}";//自定义卡片数据

}
