/*
 * Holds the request scheme, host names and endpoint paths that, as the class comment says, are
 * joined into full request addresses, such as REQUEST_SCHEME + HOST_URL + INIT_URL. All fields are
 * public static and not final, so any code can reassign them, and readers see the latest value.
 */
package net.zallanor.common;

/**
 * Description: 域名后台拼接请求地址
 **/

public class API {

    public static String REQUEST_SCHEME = "https://";
    public static String HOST_URL_CN = "api.cn-host.example";
    public static String HOST_URL_GLOBAL = "api.global-host.example";
    /**
     * Defaults to the CN host when the class loads; once it is reassigned, for example to
     * HOST_URL_GLOBAL, addresses built from HOST_URL use the new host.
     */
    public static String HOST_URL = HOST_URL_CN;
    public static String INIT_URL = "/publish-api/publish/sdk/init/v3";
    public static String INIT_SET_URL = "/publish-api/publish/sdk/init/set/v2";
    public static String PAGE_CODE_MAPPING_URL = "/publish-api/sc/rl/addScStringRl/v2";
    public static String EVALUATE_STRING_URL = "/publish-api/feedback/add/v2";
    public static String EVALUATE_ALL_STRINGS_URL = "/publish-api/feedback/language/add/v2";
    public static String FIND_STRING_BY_CODE_URL = "/publish-api/string/findByCode/v2";
    public static String UPLOADING_SAMPLING_RESULT_URL = "/publish-api/string/exposure/expUpload/v2";
    public static String UPLOADING_OVERFLOW_RESULT_URL = "/publish-api/bk/add/v2";
    public static String UPLOAD_URL = "/upload-api/upload/uploadImg";
    public static String UPLOAD_FILE = "/upload-api/upload/uploadFile";
    public static String SEND_BACK = "/publish-api/exception/fileback";
    public static String GET_DEVICE_FILTERS = "/publish-api/exception/getDeviceIds";
    public static String TRACK_EXCEPTION = "/publish-api/exception/report";


}
