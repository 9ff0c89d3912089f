/*
 * Parses JSON into an instance of the given class with a new Gson per call, returning null after
 * printing the stack trace if parsing throws.
 */
package com.braderio.t9ikandian.util;

import com.google.gson.Gson;

/**
 * Desc: gson 解析工具类
 */
public class GsonHelper {


    public static <T> T fromJson(String json, Class<T> clazz) {
        T object = null;
        Gson gson = new Gson();
        try {
            object = gson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }


}
