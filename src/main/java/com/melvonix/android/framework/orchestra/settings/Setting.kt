/*
 * Holds one named string setting and turns it into a JSON object with "name" and "value" keys.
 */
package com.melvonix.android.framework.orchestra.settings

import org.json.JSONObject

data class Setting(val name: String, val value: String) {

    fun toJson(): JSONObject {
        return JSONObject()
            .put("name", name)
            .put("value", value)
    }
}
