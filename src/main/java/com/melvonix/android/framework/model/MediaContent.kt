/*
 * An abstract media item that is both a JSON record and Parcelable. It holds its kind, URL, an
 * optional display drawable and an untyped payload, and type starts as UNKNOWN.
 */
package com.melvonix.android.framework.model

import android.graphics.drawable.Drawable
import android.os.Parcelable
import com.melvonix.android.framework.volley.JsonRecord

abstract class MediaContent: JsonRecord(), Parcelable{
    /**
     * Instance Variables
     */
    var type: ContentType = ContentType.UNKNOWN
    var url: String = ""
    var drawableImageToDisplay: Drawable? = null
    var payload: Any? = null


    /**
     * Enum - Media Content Type
     */
    enum class ContentType {
        UNKNOWN,
        VIDEO,
        IMAGE
    }

}
