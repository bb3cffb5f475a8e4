/*
 * Converts between JSON text and Java objects with org.json. parseJson(String, Class) builds an
 * instance through the class's public no-arg constructor and fills each declared field from the
 * key with the same name. It recurses for nested objects and for JSONObject elements of List
 * fields. The map variants flatten one object's top-level values to strings, and toJson writes a
 * map back out as a JSON object string. All three map methods are synchronized on the class, so
 * none of them runs alongside another.
 */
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
     * getConstructor finds only a public no-arg constructor. Each declared field, static or
     * private, needs a matching key, or the getter throws JSONException to the caller. Fields
     * inherited from superclasses are not filled, because getDeclaredFields covers only this
     * class.
     */
    public static <T> T parseJson(String jsonStr, Class<T> clazz) throws Exception {
        JSONObject jsonObject = new JSONObject(jsonStr);
        Constructor<T> constructor = clazz.getConstructor();

        T instance = constructor.newInstance();
        Field[] declaredFields = clazz.getDeclaredFields();

        for (Field field : declaredFields) {

            // This lets private fields be written through Field.set.
            field.setAccessible(true);

            // Simple names are lowercased, so boxed types take their primitive's branch (Integer
            // as "integer"), but a class named e.g. "Long" in another package would match too.
            String typeSimpleName = field.getType().getSimpleName().toLowerCase();

            if ("int".equals(typeSimpleName) || "integer".equals(typeSimpleName)) {
                field.set(instance, jsonObject.getInt(field.getName()));
            } else if ("float".equals(typeSimpleName)) {
                // The double is narrowed first because Field.set unboxes a Double but will not
                // narrow it to fill a float field.
                field.set(instance, (float) jsonObject.getDouble(field.getName()));
            } else if ("double".equals(typeSimpleName)) {
                field.set(instance, jsonObject.getDouble(field.getName()));
            } else if ("boolean".equals(typeSimpleName)) {
                field.set(instance, jsonObject.getBoolean(field.getName()));
            } else if ("long".equals(typeSimpleName)) {
                field.set(instance, jsonObject.getLong(field.getName()));
            } else {
                Object typeInstance;
                // List is an interface and cannot be instantiated, so an ArrayList stands in to
                // route the field to the Collection branch.
                if (List.class.isAssignableFrom(field.getType())) {
                    typeInstance = new ArrayList<>();
                } else {
                    // Non-list field types are instantiated just to test their kind; other boxed
                    // types like Short lack a no-arg constructor and throw here.
                    typeInstance = field.getType().getConstructor().newInstance();
                }

                if (typeInstance instanceof Integer) {
                    field.set(instance, jsonObject.getInt(field.getName()));
                } else if (typeInstance instanceof Boolean) {
                    field.set(instance, jsonObject.getBoolean(field.getName()));
                } else if (typeInstance instanceof String) {
                    field.set(instance, jsonObject.getString(field.getName()));
                } else if (typeInstance instanceof Double || typeInstance instanceof Float) {
                    field.set(instance, jsonObject.getDouble(field.getName()));
                } else if (typeInstance instanceof Long) {
                    field.set(instance, jsonObject.getLong(field.getName()));
                } else if (typeInstance instanceof Collection) {

                    // getJSONArray throws if the key is missing or its value is not an array.
                    JSONArray jsonArray = jsonObject.getJSONArray(field.getName());
                    List<Object> list = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (jsonArray.get(i) instanceof JSONObject) {
                            JSONObject elementObject = jsonArray.getJSONObject(i);

                            // The element class comes from the field's first generic argument, so
                            // List<Item> parses each object element as Item. The field must be
                            // declared with a concrete class there for the cast to Class to
                            // succeed.
                            ParameterizedType parameterizedType = (ParameterizedType) field.getGenericType();

                            Class<?> genericType = (Class<?>) parameterizedType.getActualTypeArguments()[0];
                            list.add(parseJson(elementObject.toString(), genericType));
                        } else {
                            // Non-object elements are stored as the raw values that org.json
                            // returns, so a nested array is stored as a JSONArray.
                            list.add(jsonArray.get(i));
                        }
                    }
                    field.set(instance, list);
                } else {
                    // Any remaining type is read as a nested object and parsed recursively from
                    // its string form.
                    JSONObject childJsonObject = jsonObject.getJSONObject(field.getName());
                    field.set(instance, parseJson(childJsonObject.toString(), field.getType()));

                }
            }
        }
        return instance;
    }

    /**
     * 解析json 转换成 map
     *
     * @param jsonStr json
     * @return map
     */
    public static synchronized HashMap<String, String> parseJson(String jsonStr) {
        // A null object tells getJson to parse the string.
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

    /**
     * Expects exactly one argument non-null. Values go through String.valueOf, so
     * {"a":1,"b":{"c":true}} gives a="1" and b="{\"c\":true}". A parse error is printed and leaves
     * the map empty.
     */
    private static HashMap<String, String> getJson(String jsonStr, JSONObject object) {
        HashMap<String, String> map = new HashMap<>();
        try {
            if (object == null) object = new JSONObject(jsonStr);
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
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
                // If one put throws, that key is printed and left out; the rest are still written.
                object.put(key, val);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object.toString();
    }
}
