package com.melvonix.android.framework.extensions

import android.graphics.Bitmap
import android.net.Uri
import android.support.v4.content.FileProvider
import android.view.View
import java.io.File
import java.io.FileOutputStream

//Extension for View - get bitmap (image) of the current view
fun View.getScreenshotBitmap(): Bitmap? {
    var bitmap: Bitmap? = null
    isDrawingCacheEnabled = true
    drawingCacheQuality = View.DRAWING_CACHE_QUALITY_AUTO
    buildDrawingCache(true)

    // The drawing cache can be null, for example before layout, and then no bitmap is returned.
    if (getDrawingCache(true) != null) {
        // Copied so the bitmap outlives destroyDrawingCache below.
        bitmap = Bitmap.createBitmap(getDrawingCache(true))
        isDrawingCacheEnabled = false
        destroyDrawingCache()
    }
    return bitmap
}

//Extension for View - get URI of the current view
fun View.getScreenshotUri(manifestProviderAuthorities: String, compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG, quality: Int = 100): Uri? {
    //Get Screenshot
    val imageToShare = getScreenshotBitmap()

    //Create URI for the Bitmap of the current screen
    return imageToShare?.let {

        //Create required directory(path) to save the image
        val passDirectoryImagePath = File(context.cacheDir, "images")
        passDirectoryImagePath.mkdirs()

        //Get Image extension based on desired compress format param
        val extension: String =
                if(compressFormat == Bitmap.CompressFormat.PNG)
                    "png"
                else
                    "jpg"

        //Create FileOutputStream to save the image to the pass directory path
        val passFileOutputStream = FileOutputStream("${passDirectoryImagePath}/screenshot.${extension}")

        //Compress bitmap image using desired compress format
        it.compress(compressFormat, quality, passFileOutputStream)
        // Closed before the URI is built, so the file is complete when it is shared.
        passFileOutputStream.close()

        //Get saved image file to a file object
        val passImagePath = File(context.cacheDir, "images")
        // Must match the path written above.
        val passNewFile =  File(passImagePath,"screenshot.${extension}")

        //Content Uri for the saved image, served by the FileProvider
        FileProvider.getUriForFile(context, manifestProviderAuthorities, passNewFile)
    }
}
