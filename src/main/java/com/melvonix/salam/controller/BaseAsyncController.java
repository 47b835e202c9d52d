package com.melvonix.salam.controller;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A controller whose data arrives later; it tells its registered listeners, on the main thread,
 * when the data has changed.
 */
public class BaseAsyncController {

    private final List<OnUpdateListener> mListeners = new ArrayList<>();

    public interface OnUpdateListener {
        void onControllerUpdated(BaseAsyncController controller);
    }

    /**
     * A listener registered twice is held once.
     */
    public void registerListener(OnUpdateListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(OnUpdateListener listener) {
        mListeners.remove(listener);
    }

    protected void notifyListeners() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners();
                }
            });
            return;
        }

        // A copy, so that a listener may unregister itself while being notified.
        for (OnUpdateListener listener : new ArrayList<>(mListeners)) {
            listener.onControllerUpdated(this);
        }
    }
}
