/*
 * Rewrites the top-level keys of a JSON object. flatten lifts the members of named nested objects
 * to the top level and drops the nested object itself, and transform renames keys. Both builder
 * methods return this so rules can be chained, and apply builds a new object from all collected
 * rules.
 */
package com.melvonix.android.framework.volley;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonTransform {

    /**
     * Maps a source key to its new name. A second transform for the same source key replaces the
     * first.
     */
    private final Map<String, String> mTransformationsMap = new HashMap<>();
    private final List<String> mFlattenTargetKeys = new ArrayList<>();

    public JsonTransform transform(String fromKey, String toKey) {
        mTransformationsMap.put(fromKey, toKey);
        return this;
    }

    public JsonTransform flatten(@NonNull String targetKey) {
        mFlattenTargetKeys.add(targetKey);
        return this;
    }

    /**
     * Example: with flatten("user") and transform("name","userName"), {"id":1,"user":{"name":"a"}}
     * becomes {"id":1,"userName":"a"}. Renaming runs after lifting, so lifted keys are renamed
     * too.
     */
    public JSONObject apply(@NonNull JSONObject fromJson) {
        final JSONObject toJson = new JSONObject();

        for (String targetKey : mFlattenTargetKeys) {
            JSONObject tempJson = fromJson.optJSONObject(targetKey);
            if (tempJson != null) {
                Iterator<String> tempIterator = tempJson.keys();
                while (tempIterator.hasNext()) {
                    String key = tempIterator.next();
                    try {
                        // Lifted members are written into fromJson itself, so the caller's object
                        // gains them. A lifted key also replaces any top-level key of the same
                        // name.
                        fromJson.putOpt(key, tempJson.opt(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        Iterator<String> iterator = fromJson.keys();
        while (iterator.hasNext()) {
            String sourceKey = iterator.next();
            // Flattened containers are left out of the result. putOpt skips a pair whose value or
            // mapped key is null.
            if (!mFlattenTargetKeys.contains(sourceKey)) {
                String targetKey = mTransformationsMap.containsKey(sourceKey) ?
                        mTransformationsMap.get(sourceKey) :
                        sourceKey;
                try {
                    toJson.putOpt(targetKey, fromJson.opt(sourceKey));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return toJson;
    }

}
