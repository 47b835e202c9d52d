package com.melvonix.android.framework.volley;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.melvonix.android.framework.util.CaseFormat;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This abstract class is to convert JSON to Java object
 */
public abstract class JsonRecord implements JsonRepresentation {
    private static final String TAG = "JsonRecord";

    /**
     *The default constructor for this class
     */
    public JsonRecord() {}

    /**
     * The constructor for this class. It takes the arguments as JsonObject and maps them onto setter methods
     * @param jsonObject JsonObject to read values from
     */
    public JsonRecord(@NonNull JSONObject jsonObject) throws JSONException {
        // Fills fields by calling this class's setters with values read from the JSON.
        updateWithJson(jsonObject);
    }

    @Override
    public void updateWithJson(@NonNull JSONObject jsonObject) {
        Object dataObj;
        // Only methods declared on the runtime class itself are scanned; setters inherited from a
        // superclass are never called.
        Method[] methods = getClass().getDeclaredMethods();

        for (Method method : methods) {
            String methodName = method.getName();
            if ( methodName.length() >= 3 && methodName.substring(0,3).equals("set") ) {
                // The JSON key is the setter name after "set", converted from upper camel to lower
                // underscore case.
                String jsonKey = CaseFormat.UPPER_CAMEL.to(
                        CaseFormat.LOWER_UNDERSCORE,methodName.substring(3));

                // Every declared method whose name starts with "set" is treated as taking one
                // argument.
                Class parameterType = method.getParameterTypes()[0];
                try {
                    // opt returns null only for a missing key. An explicit JSON null is
                    // JSONObject.NULL and continues to the branches below.
                    Object opt = jsonObject.opt(jsonKey);
                    if (opt != null) {
                        if (opt.getClass() == (JSONObject.class)) {
                            /* handle opt as single JSONObject */
                            try {
                                // A nested object maps to a class in the same package as the
                                // runtime class, named after the key in upper camel case. If there
                                // is no such class, this setter is skipped.
                                Class cls = Class.forName(String.format("%s.%s", getClass().getPackage().getName(),
                                        CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, jsonKey)));
                                dataObj = getObject(cls, (JSONObject)opt);
                            } catch (ClassNotFoundException e) {
                                Log.d(TAG, "JSON key " + jsonKey + " Java class not found");
                                continue;
                            }
                        } else if (opt.getClass() == JSONArray.class) {
                            /* handle opt as array of JSONObject into List<JsonRepresentation> */
                            JSONArray jsonArray = (JSONArray) opt;
                            List dataList = new ArrayList();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Object arrayObj = jsonArray.opt(i);
                                if (arrayObj.getClass() == JSONObject.class) {
                                    // Object elements are built as the setter's generic element
                                    // type, e.g. List<Item>. A raw List parameter fails this cast
                                    // and the outer catch skips the setter.
                                    ParameterizedType genericParamType = (ParameterizedType)(method.getGenericParameterTypes()[0]);
                                    Class cls = (Class)genericParamType.getActualTypeArguments()[0];
                                    JsonRepresentation jsonRepresentation = getObject(cls, (JSONObject) arrayObj);
                                    // Elements that fail to convert are dropped, so the list can
                                    // be shorter than the JSON array.
                                    if (jsonRepresentation != null) dataList.add(jsonRepresentation);
                                } else {
                                    dataList.add(arrayObj);
                                }
                            }
                            dataObj = dataList;
                        } else if (parameterType == Date.class) {
                            /* handle opt as string or milliseconds into a Date */
                            if (opt.getClass() == String.class) {
                                // Strings go through getDate, which may yield null. A number small
                                // enough for an int arrives as Integer, not Long, and is passed on
                                // unchanged.
                                dataObj = getDate((String) opt);
                            } else if (opt.getClass() == Long.class) {
                                dataObj = new Date((Long)opt);
                            } else {
                                dataObj = opt;
                            }
                        } else {
                            dataObj = opt;
                        }

                        // invoke setter using Java reflection
                        method.invoke(this, dataObj);
                    }

                } catch (Exception e) {
                    // A failure skips only this setter; the remaining setters still run.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * This method is used to create a Date object from a parsed String. This method will try to
     * parse the input string based on compatible pattern of strings.
     * @param fromString Date in string
     * @return Date object
     */
    @Nullable
    protected Date getDate(@NonNull String fromString) {
        Date date = null;
        // find() is unanchored and "2020-01-02 03:04:05" also contains a date-only match, so the
        // patterns are tried in this order, the ones with a time of day first.
        Map<String, String> patternFormatsMap = new LinkedHashMap<>();

        // dateString, with or without milliseconds
        patternFormatsMap.put("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}\\.\\d{3}", "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        patternFormatsMap.put("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}", "yyyy-MM-dd'T'HH:mm:ssZ");
        patternFormatsMap.put("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}", "yyyy-MM-dd HH:mm:ss");
        patternFormatsMap.put("\\d{4}-\\d{2}-\\d{2}", "yyyy-MM-dd");
        patternFormatsMap.put("\\d{8}", "yyyyMMdd");

        for (String patternRegex : patternFormatsMap.keySet()) {
            Pattern pattern = Pattern.compile(patternRegex);
            Matcher matcher = pattern.matcher(fromString);
            // The first regex found wins. If its format fails to parse, null is returned without
            // trying the others.
            if (matcher.find()) {
                String dateFormat = patternFormatsMap.get(patternRegex);
                try {
                    // The Z pattern reads "+0800" but not a "Z" zone designator, which is UTC.
                    date = new SimpleDateFormat(dateFormat, Locale.getDefault()).parse(fromString.replaceFirst("Z$", "+0000"));
                } catch (ParseException ignored) {
                }
                break;
            }
        }
        return date;
    }

    /**
     * This method is to create an object of the sub class of this class
     * @param key     String key
     * @param fromJson JSONObject which is used to create the JSON representation
     * @return JSONRepresentation object
     */
    @Nullable
    protected JsonRepresentation getObject(@NonNull String key, @NonNull JSONObject fromJson) {
        JsonRepresentation jsonRepresentation = null;
        /* handle opt as single JSONObject */
        try {
            // The class is resolved the same way as nested objects in updateWithJson: same
            // package, key in upper camel case.
            Class jsonClass = Class.forName(String.format("%s.%s", getClass().getPackage().getName(),
                    CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, key)));
            jsonRepresentation = getObject(jsonClass, fromJson);
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "Class for JSON key " + key + " not found");
        }
        return jsonRepresentation;
    }

    /**
     * This method is used to creating an object of class
     * @param cls Type to be used for creating the object
     * @param fromJson JSONObject for creating the object
     * @return JSONRepresentation object
     */
    @Nullable
    protected <T extends JsonRepresentation> JsonRepresentation getObject(Class<T> cls, @NonNull JSONObject fromJson) {
        JsonRepresentation jsonRepresentation;

        try {
            // The target class must declare a constructor taking a JSONObject. A missing
            // constructor or an exception inside it gives null.
            Constructor<T> constructor = cls.getDeclaredConstructor(JSONObject.class);
            jsonRepresentation = constructor.newInstance(fromJson);
        } catch (Exception e) {
            Log.d(TAG, "Exception caught attempting to convert JSON to " + cls.getSimpleName() + ": " + e);
            jsonRepresentation = null;
        }

        return jsonRepresentation;
    }
}
