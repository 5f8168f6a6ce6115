/*
 * Static JSON helpers built on one shared Gson and on org.json.
 */
package net.zallanor.base.net.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonHelper {

    private static final Gson GSON = new Gson();

    /**
     * JSON 数组文本转成 cls 的列表（Gson 按字段名映射）
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> toJavaList(String json, Class<T> cls) {
        // TypeToken.getParameterized builds List<cls> at run time, since a generic List<T> type
        // loses T to erasure.
        return (List<T>) GSON.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }

    /**
     * 数组中是否有与 value 相等的元素
     */
    public static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            // value must not be null. Only String elements can match, so the number 5 does not
            // match "5".
            if (value.equals(array.opt(i))) return true;
        }
        return false;
    }

    /**
     * key 对应的数组；不存在或不是数组时返回空数组
     */
    public static JSONArray getJsonArray(JSONObject jsonObject, String key) {
        JSONArray array = jsonObject.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }
}
