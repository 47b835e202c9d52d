package com.melvonix.android.framework.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import android.os.Build
import android.util.Log

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object BitmapUtils {

    private val TAG = "BitmapUtils"

    /** Do transformations on a bitmap from a filepath.
     * @param bitmapFile file of the bitmap to be optimized
     * @param maxImageDimension if the smaller side of the bitmap is larger than this value, the
     * bitmap will be scaled down to reduce filesize
     * @param shouldFixRotation if the image is rotated, we should attempt to fix it using the
     * EXIF header
     * @param overwriteFile should we overwrite the file passed in with the optimized bitmap as JPEG
     * @return optimized bitmap after all necessary transformations, or null if the file is not a
     * decodable image or out of memory
     */
    @Throws(IOException::class)
    fun optimizedFromFile(bitmapFile: File,
                          maxImageDimension: Int,
                          shouldFixRotation: Boolean,
                          overwriteFile: Boolean): Bitmap? {

        var degrees = 0

        if (shouldFixRotation) {
            // Rotation in this context is the amount of degrees clockwise rotation to be applied
            // to the image to fix its orientation
            //
            // All possible rotations are 0°, 90°, 180° and 270°
            val exif = ExifInterface(bitmapFile.absolutePath)
            // Falls back to 1, the normal orientation, when the tag is absent. Flipped or
            // transposed orientations also leave degrees at 0.
            val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL)

            try {
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    degrees = 90
                }
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    degrees = 180
                }
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    degrees = 270
                }

            } catch (e: OutOfMemoryError) {
                Log.e(TAG, "OutOfMemoryError caught while attempting to optimize bitmap from file")
                return null
            }
        }

        try {
            var bitmap = BitmapFactory.decodeFile(bitmapFile.absolutePath) ?: return null
            val matrix = Matrix()

            // This method pre-concatenates the given transformation with the current matrix
            // of this object. Remember that the transformation defined by this matrix is
            // described in screen coordinates; i.e. top left of the screen is 0,0.
            //
            // In this case, pre-rotating the matrix by degrees causes all subsequent
            // transformations to occur in the context of this rotation, which is exactly what
            // we want to do first.
            matrix.preRotate(degrees.toFloat())

            // Determine if we need to resize the image by comparing its smaller side
            val needsResizing = Math.min(bitmap.width, bitmap.height) > maxImageDimension
            // When neither step is needed, the decoded bitmap is returned as is and no second
            // bitmap is allocated.
            val rotatedOrScaled = (needsResizing || (degrees > 0))

            // Note we should first handle some possible unnecessary processing to save CPU
            if (rotatedOrScaled) {

                if (needsResizing) {
                    // Resize if necessary to reduce filesize
                    val ratioScale: Double = maxImageDimension * 1.0 / Math.min(bitmap.width, bitmap.height)
                    // Post-scaling applies after the rotation, and because the scale is uniform,
                    // the order does not change the output size.
                    matrix.postScale(ratioScale.toFloat(), ratioScale.toFloat())
                }

                // A 4000x3000 image rotated by 90 and scaled by 0.5 comes out as 1500x2000.
                // Filtering smooths the downscaled pixels.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

            } else {
                Log.d(TAG, "Bitmap looks good, no rotation or resizing necessary")
            }

            // The file is written only after the transform, so it holds the same pixels as the
            // returned bitmap.
            if (overwriteFile) {
                val fos = FileOutputStream(bitmapFile)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.close()
            }

            return bitmap

        } catch (e: OutOfMemoryError) {
            Log.e(TAG, "OutOfMemoryError caught while attempting to optimize bitmap from file")
            return null
        }
    }

    /**
     * Interface for asynchronous completion listener
     */
    interface OnCompletedListener {
        fun onCompleted(file: File)
        fun onError(e: IOException)
    }

    @Throws(IOException::class)
    fun saveBitmapFileFromUrl(
        url: String,
        file: File,
        listener: OnCompletedListener?
    ) {

        // Network and decoding run off the calling thread, so both listener callbacks arrive on
        // this background thread.
        val th = Thread {
            try {
                val input = java.net.URL(url).openConnection().getInputStream()
                val image = BitmapFactory.decodeStream(input)

                try {
                    val fOut = FileOutputStream(file)
                    image.compress(Bitmap.CompressFormat.PNG, 100, fOut)
                    fOut.flush()
                    fOut.close()
                    // onCompleted is only called once the PNG is flushed and closed. A failure in
                    // this block, an undecodable image (null) included, reaches onError.
                    listener?.onCompleted(file)
                } catch (e: Exception) {
                    e.printStackTrace()
                    listener?.onError(e as? IOException ?: IOException(e))
                }

                Log.i(TAG, "saveBitmapFileFromUrl: ")

            } catch (e: IOException) {
                e.printStackTrace()
                listener?.onError(e)
            }
        }
        th.start()
    }

    /**
     * Retrieves bitmap from video file path
     */
    @Throws(Throwable::class)
    fun retrieveBitmapFromVideo(videoPath: String) : Bitmap? {
        var mediaMetadataRetriever: MediaMetadataRetriever? = null
        try {

            try {
                mediaMetadataRetriever = MediaMetadataRetriever()
            } catch (e:Exception) {
                e.printStackTrace()
                throw Throwable("Exception in retrieveBitmapFromVideo(String videoPath)" + e.message)
            }


            // Devices at API 14 and above use the overload that takes request headers, here an
            // empty map.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mediaMetadataRetriever.setDataSource(videoPath, HashMap<String, String>())
            } else {
                mediaMetadataRetriever.setDataSource(videoPath)
            }

            return mediaMetadataRetriever.frameAtTime
        } catch (e:Exception) {
            e.printStackTrace()
            throw Throwable("Exception in retrieveBitmapFromVideo(String videoPath)" + e.message)

        } finally {
            // Runs on success and on failure. The retriever is still null if its constructor
            // threw.
            mediaMetadataRetriever?.release()
        }
    }

    @Throws(Throwable::class)
    fun getFileFromBitmap(context: Context, bitmap: Bitmap, uuidString: String): File? {
        // A UUID such as "AB-12" becomes "ab12".
        val uuidNameFormatted = uuidString.replace("-", "").toLowerCase()
        val filename = String.format("%1s", uuidNameFormatted)
        val storageDir = context.externalCacheDir

        // createTempFile adds a random number before ".jpg" and needs a prefix of at least three
        // characters. A null storageDir falls back to the system temp directory.
        val imageFile = File.createTempFile(filename, ".jpg", storageDir)
        val outputStream = FileOutputStream(imageFile)
        val isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
        if (!isSuccess) {
            throw Exception("Unable to compress image to JPEG")
        }
        outputStream.close()
        return imageFile
    }
}
