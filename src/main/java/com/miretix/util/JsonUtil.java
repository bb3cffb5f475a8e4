package com.miretix.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Needs a public no-arg constructor; every declared field must have a key in the JSON or a
     * JSONException is thrown.
     */
    public static <T> T parseJson(String jsonStr, Class<T> clazz) throws Exception {
        JSONObject jsonObject = new JSONObject(jsonStr);
        Constructor<T> constructor = clazz.getConstructor();

        T t = constructor.newInstance();
        Field[] declaredFields = clazz.getDeclaredFields();

        for (Field df : declaredFields) {

            df.setAccessible(true);

            // Simple names are lowercased, so boxed types take their primitive's branch (Integer
            // as "integer"), but a class named e.g. "Long" in another package would match too.
            String typeSimpleName = df.getType().getSimpleName().toLowerCase();

            if ("int".equals(typeSimpleName) || "integer".equals(typeSimpleName)) {
                df.set(t, jsonObject.getInt(df.getName()));
            } else if ("float".equals(typeSimpleName)) {
                df.set(t, (float) jsonObject.getDouble(df.getName()));
            } else if ("double".equals(typeSimpleName)) {
                df.set(t, jsonObject.getDouble(df.getName()));
            } else if ("boolean".equals(typeSimpleName)) {
                df.set(t, jsonObject.getBoolean(df.getName()));
            } else if ("long".equals(typeSimpleName)) {
                df.set(t, jsonObject.getLong(df.getName()));
            } else {
                Object typeInstance;
                if (List.class.isAssignableFrom(df.getType())) {
                    typeInstance = new ArrayList<>();
                } else {
                    // Non-list field types are instantiated just to test their kind; other boxed
                    // types like Short lack a no-arg constructor and throw here.
                    typeInstance = df.getType().getConstructor().newInstance();
                }

                if (typeInstance instanceof Integer) {
                    df.set(t, jsonObject.getInt(df.getName()));
                } else if (typeInstance instanceof Boolean) {
                    df.set(t, jsonObject.getBoolean(df.getName()));
                } else if (typeInstance instanceof String) {
                    df.set(t, jsonObject.getString(df.getName()));
                } else if (typeInstance instanceof Double || typeInstance instanceof Float) {
                    df.set(t, jsonObject.getDouble(df.getName()));
                } else if (typeInstance instanceof Long) {
                    df.set(t, jsonObject.getLong(df.getName()));
                } else if (typeInstance instanceof Collection) {

                    JSONArray jsonArray = jsonObject.getJSONArray(df.getName());
                    List<Object> list = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (jsonArray.get(i) instanceof JSONObject) {
                            JSONObject elementObject = jsonArray.getJSONObject(i);

                            // Element type comes from the field's generic argument; a raw List
                            // field fails this cast.
                            ParameterizedType parameterizedType = (ParameterizedType) df.getGenericType();

                            Class<?> genericType = (Class<?>) parameterizedType.getActualTypeArguments()[0];
                            list.add(parseJson(elementObject.toString(), genericType));
                        } else {
                            // Non-object elements go in as returned by JSONArray, e.g. Integer or
                            // String, with no conversion.
                            list.add(jsonArray.get(i));
                        }
                    }
                    df.set(t, list);
                } else {
                    // Any other type is treated as a nested object and parsed recursively.
                    JSONObject childJsonObject = jsonObject.getJSONObject(df.getName());
                    df.set(t, parseJson(childJsonObject.toString(), df.getType()));

                }
            }
        }
        return t;
    }

    /**
     * 解析json 转换成 map
     *
     * @param jsonStr json
     * @return map
     */
    public static synchronized HashMap<String, String> parseJson(String jsonStr) {
        return getJson(jsonStr, null);
    }

    /**
     * 解析json 转换成 map
     *
     * @param jsonObject JSONObject
     * @return map
     */
    public static synchronized HashMap<String, String> parseJson(JSONObject jsonObject) {
        return getJson(null, jsonObject);
    }

    private static HashMap<String, String> getJson(String jsonStr, JSONObject object) {
        HashMap<String, String> map = new HashMap<>();
        try {
            // On malformed input the exception is printed and an empty or partly filled map is
            // returned.
            if (object == null) object = new JSONObject(jsonStr);
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Values become strings, so nested objects and arrays appear as their JSON text
                // and null as "null".
                map.put(key, String.valueOf(object.get(key)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * map 转换成json
     *
     * @param map map
     * @return String json
     */
    public static synchronized String toJson(HashMap<String, Object> map) {
        Iterator<String> iterator = map.keySet().iterator();
        JSONObject object = new JSONObject();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object val = map.get(key);
            try {
                // A value JSONObject rejects, such as a non-finite double, is skipped and the rest
                // still written.
                object.put(key, val);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object.toString();
    }
}
