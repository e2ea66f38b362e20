/*
 * Stand-in for droidparts' older JSON API (org.droidparts.persist.json.JSONSerializer), which
 * droidparts 2.9.6 from Maven Central no longer has. Written from the app's own callers:
 * fills the non-static @Key fields of a model from a JSONObject and back.
 */
package org.droidparts.persist.json;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.List;

import org.droidparts.annotation.json.Key;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONSerializer<T> {
    private final Class<T> cls;

    /**
     * The context argument is ignored in this stub.
     */
    public JSONSerializer(Class<T> cls, Context context) {
        this.cls = cls;
    }

    public T deserialize(JSONObject json) throws JSONException {
        try {
            T obj = cls.newInstance();
            for (Field field : cls.getFields()) {
                Key key = field.getAnnotation(Key.class);
                if (key == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                String name = keyName(key, field);
                if (!json.has(name)) {
                    if (key.optional()) {
                        continue;
                    }
                    throw new JSONException("Missing key: " + name);
                }
                field.set(obj, read(json, name, field.getType()));
            }
            return obj;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new JSONException(e.toString());
        }
    }

    public JSONArray serialize(List<T> items) throws JSONException {
        JSONArray array = new JSONArray();
        for (T item : items) {
            JSONObject json = new JSONObject();
            for (Field field : cls.getFields()) {
                Key key = field.getAnnotation(Key.class);
                if (key == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    Object value = field.get(item);
                    json.put(keyName(key, field), value instanceof Date ? ((Date) value).getTime() : value == null ? JSONObject.NULL : value);
                } catch (IllegalAccessException e) {
                    throw new JSONException(e.toString());
                }
            }
            array.put(json);
        }
        return array;
    }

    private static String keyName(Key key, Field field) {
        return key.name().length() == 0 ? field.getName() : key.name();
    }

    /**
     * Only Long, Integer, Double, Boolean and Date fields are converted here, and every other
     * field type is read as a String, whereas droidparts also converts types such as enums and
     * nested models.
     */
    private static Object read(JSONObject json, String name, Class<?> type) throws JSONException {
        if (json.isNull(name)) {
            return type == boolean.class ? Boolean.FALSE : type.isPrimitive() ? 0 : null;
        }
        if (type == Long.class || type == long.class) {
            return json.getLong(name);
        } else if (type == Integer.class || type == int.class) {
            return json.getInt(name);
        } else if (type == Double.class || type == double.class) {
            return json.getDouble(name);
        } else if (type == Boolean.class || type == boolean.class) {
            return json.getBoolean(name);
        } else if (type == Date.class) {
            return new Date(json.getLong(name));
        }
        return json.getString(name);
    }
}
