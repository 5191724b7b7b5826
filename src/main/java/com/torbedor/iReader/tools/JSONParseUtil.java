package com.torbedor.iReader.tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the list out of a server answer ({"code","msg","body"}): body itself when it is an
 * array, else body's "list".
 */
public class JSONParseUtil {
    public static <T> List<T> parseList(String json, Class<T> clazz) {
        Object body = JSON.parseObject(json).get("body");
        JSONArray array = body instanceof JSONArray ? (JSONArray) body
                : body instanceof JSONObject ? ((JSONObject) body).getJSONArray("list") : null;
        return array == null ? new ArrayList<T>() : array.toJavaList(clazz);
    }
}
