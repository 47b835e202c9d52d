package com.melvonix.network.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Class that contains method(s) for loading image from URL into {@link ImageView}.
 */
public class APTVolleyImageUtils {
    /**
     * Interface definition of a callback to be invoked
     * when the loading of image from url is completed.
     */
    public interface OnCompletionListener {
        /**
         * Invoked when the loading from the image from url is completed.
         * NOTE: in order to check if loading has succeeded, check if the bitmap is null instead
         * of checking the exception as loading failure could result due to unavailability
         * of the image on the server provided URL.
         *
         * @param bitmap Bitmap of the loaded image.
         * @param e      Exception indicating any error that occurred during the loading process.
         *               Note this parameter is set to null when loading has succeeded.
         */
        void onComplete(@Nullable Bitmap bitmap, @Nullable Exception e);
    }

    /**
     * Created once from the first context seen and shared by every later call. Creating it builds
     * a whole client with its own request queue.
     */
    private static ImageLoader sImageLoader;

    /**
     * Method for loading image using the "image url" specified. The image loading process
     * will happen asynchronously.
     * @param imageUrl      URL location of the image.
     * @param imageView     ImageView to show the loaded image.
     */
    public static void setImage(String imageUrl, ImageView imageView) {
        // 0 means no placeholder is set.
        setImage(imageUrl, imageView, 0);
    }

    /**
     * Method for loading image using the "image url" specified. The image loading process
     * will happen asynchronously.
     * @param imageUrl      URL location of the image.
     * @param imageView     ImageView to show the loaded image.
     * @param placeHolderId Drawable resource ID representing an image resource to use as a placeholder
     *                      when loading is in progress/unable to load the image from the URL.
     */
    public static void setImage(@Nullable final String imageUrl, @Nullable final ImageView imageView, @DrawableRes final int placeHolderId) {
        setImage(imageUrl, imageView, placeHolderId, null);
    }

    /**
     * Method for loading image using the "image url" specified. The image loading process
     * will happen asynchronously. A specified callback will be invoked when the loading process has
     * completed.
     * @param imageUrl      URL location of the image.
     * @param imageView     ImageView to show the loaded image.
     * @param placeHolderId Drawable resource ID representing an image resource to use as a placeholder
     *                      when loading is in progress/unable to load the image from the URL.
     * @param listener      Listener for recording the loading process completion.
     */
    public static void setImage(@Nullable final String imageUrl, @Nullable final ImageView imageView, @DrawableRes final int placeHolderId, final OnCompletionListener listener) {
        if (imageView != null) {
            // With 0, whatever image the view already shows stays until a bitmap arrives.
            if (placeHolderId != 0) {
                imageView.setImageResource(placeHolderId);
            }

            if (imageUrl == null) {
                // A null tag makes earlier pending loads for this view skip setting their bitmap.
                // Their listener is still called.
                imageView.setTag(null);
            }
            else {
                // Get the Volley Image Loader
                if (sImageLoader == null) {
                    // A client is built only to borrow its image loader.
                    sImageLoader = new APTVolleyHttpClient(imageView.getContext().getApplicationContext()).getImageLoader();
                }

                // For an empty URL, the placeholder is set but nothing loads, the tag is left as
                // is, and the listener is never called.
                if (imageUrl.length() > 0) {
                    // The tag marks the latest URL for this view. Callbacks from older loads see a
                    // different tag and leave the image alone. It is set before the post, so a
                    // later call for this view, even with null, replaces it.
                    imageView.setTag(imageUrl);

                    // Posted so the size is read after the view is laid out. A width or height of
                    // 0 lets Volley decode at full size in that dimension.
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            DisplayMetrics metrics = imageView.getContext().getResources().getDisplayMetrics();

                            sImageLoader.get(imageUrl, new ImageLoader.ImageListener() {
                                @Override
                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                    if (response != null && response.getBitmap() != null) {
                                        if (imageView.getTag() != null && ViewCompat.isAttachedToWindow(imageView)) {
                                            // The bitmap is shown only when the view is visible
                                            // and still tagged with this URL. The listener below
                                            // is called either way.
                                            if (imageView.getVisibility() == View.VISIBLE && imageView.getTag().equals(imageUrl)) {
                                                Bitmap bitmap = response.getBitmap();
                                                imageView.setImageBitmap(bitmap);
                                            }

                                            if (listener != null) {
                                                listener.onComplete( response.getBitmap(), null);
                                            }
                                        }
                                        else {
                                            if (listener != null) {
                                                listener.onComplete(response.getBitmap(), null);
                                            }
                                        }
                                    }
                                    else {
                                        if (listener != null) {
                                            // Volley first answers an uncached URL immediately
                                            // with a null bitmap, so the listener can get (null,
                                            // null) before the real bitmap.
                                            listener.onComplete(null, null);
                                        }
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    if (listener != null) {
                                        listener.onComplete(null, error);
                                    }
                                }
                            },  (int)(imageView.getWidth() * metrics.density),  (int)(imageView.getHeight() * metrics.density), ImageView.ScaleType.CENTER_INSIDE);
                        }
                    });
                }
            }
        }
    }

    /**
     * Method for loading image into Bitmap using the "image url" specified in {@link Context}
     * provided.
     * @param context       Context that the bitmap is to be loaded to.
     * @param imageUrl      URL location of the image.
     * @param listener      Completion callback listener that receive the Bitmap
     *                      or error when the loading process has finished/error.
     */
    public static void loadImage(@NonNull final Context context,
                                 @NonNull final String imageUrl,
                                 final OnCompletionListener listener) {
        // The context only matters on the first call, when the shared loader is created.
        if (sImageLoader == null) {
            // Instantiate the HTTP Client
            sImageLoader = new APTVolleyHttpClient(context).getImageLoader();
        }

        // No size is given, so the image is decoded at full size.
        sImageLoader.get(imageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (listener != null) {
                    Bitmap bitmap = null;
                    if (response != null) {
                        bitmap = response.getBitmap();
                    }
                    // As in setImage, an uncached URL first reports a null bitmap with no
                    // exception.
                    listener.onComplete(bitmap, null);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onComplete(null, error);
                }
            }
        });
    }
}
