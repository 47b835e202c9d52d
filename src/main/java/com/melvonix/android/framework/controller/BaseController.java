package com.melvonix.android.framework.controller;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A controller that tells its registered listeners what changed.
 *
 * @param <T> the controller's own type, handed to its listeners
 */
public abstract class BaseController<T extends BaseController<T>> {

    private final List<OnUpdateListener<T>> mListeners = new ArrayList<>();

    /**
     * A listener registered twice is held once.
     */
    public void registerListener(@NonNull OnUpdateListener<T> listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(@NonNull OnUpdateListener<T> listener) {
        mListeners.remove(listener);
    }

    @SuppressWarnings("unchecked")
    protected void notifyListeners(@NonNull UpdateType type) {
        // A copy, so that a listener may unregister itself while being notified.
        for (OnUpdateListener<T> listener : new ArrayList<>(mListeners)) {
            listener.onControllerUpdated((T) this, type);
        }
    }

    /**
     * What changed; each controller lists its own kinds of update.
     */
    public interface UpdateType {
    }

    public interface OnUpdateListener<T> {
        void onControllerUpdated(@NonNull T controller, @NonNull UpdateType type);
    }
}
