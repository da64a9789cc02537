/*
 * Wraps Gson to parse JSON into one object, a typed list, or a list of string-keyed maps. Each
 * method catches every exception and returns a fallback value instead of throwing.
 */
package com.talnovex.tljs.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GsonUtils {


    /**
     * Returns null when parsing fails and logs the error under the "utils" tag.
     */
    public static <T> T getPerson(String jsonString, Class<T> cls) {
        T t = null;
        try {
            Gson gson = new Gson();
            t = gson.fromJson(jsonString, cls);
        } catch (Exception e) {
            Log.i("utils", e.toString());
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Parses the array itself and converts each element with the given class. On failure, elements
     * converted before the error stay in the returned list, and input that is not an array returns
     * an empty list.
     */
    public static <T> List<T> getPersons(String jsonString, Class<T> cls) {
        List<T> list = new ArrayList<T>();
        try {
            JsonParser parser = new JsonParser();// 解释器
            Gson gson = new Gson();
            for (JsonElement elem : parser.parse(jsonString).getAsJsonArray()) {
                list.add(gson.fromJson(elem, cls));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("utils", e.toString());
        }

        return list;
    }

    /**
     * The anonymous TypeToken subclass carries the full generic type to Gson. Numbers in the
     * resulting maps come back as Double, and any parse error leaves the initial empty list.
     */
    public static List<Map<String,Object>> listKeyMaps(String jsonString) {
        List<Map<String,Object>> list = new ArrayList<>();
        try {
            Gson gson = new Gson();
            list = gson.fromJson(jsonString, new TypeToken<List<Map<String,Object>>>() {}.getType());
        } catch (Exception e) {

        }
        return list;
    }


}
