/*
 * Groups items under comparable keys and exposes them as one flat sorted sequence: each key
 * followed by its items, then the next key. keys() sorts a fresh copy of the key set on every
 * call, by the overrideKeySort comparator when set or by natural order otherwise. size, getKey and
 * getItem all rebuild that sequence from it, so a new comparator shifts positions at once.
 */
package com.melvonix.android.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *
 * Sortable Key-Value pair.
 */
public class SortableHashMap<K extends Comparable<K>, T> {
    private final Map<K, List<T>> mStorage = new HashMap<K, List<T>>();

    // custom key sort rule
    private Comparator<K> mCustomKeySort;

    /**
     * Class of the most recently put key, checked by getKey. The map constructor puts each entry,
     * so it sets it too.
     */
    private Class mKeyClass;

    public SortableHashMap(Map<K, List<T>> map) {
        for (Map.Entry<K, List<T>> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    public SortableHashMap() {
    }

    public void overrideKeySort(Comparator<K> keySort) {
        mCustomKeySort = keySort;
    }

    /**
     * put all key-values at once
     *
     * @param key
     * @param item
     */
    public void put(K key, List<T> item) {
        // A null key throws NullPointerException here before anything is stored; the list is kept
        // by reference, so put(K, T) appends into that same list.
        mKeyClass = key.getClass();
        mStorage.put(key, item);
    }

    /**
     * put a key-value pair
     *
     * @param key
     * @param item
     */
    public void put(@NonNull K key, @NonNull T item) {
        List<T> items = mStorage.get(key);
        if (items == null) {
            items = new ArrayList<T>();
        }
        items.add(item);
        put(key, items);
    }

    public void remove(K key) {
        mStorage.remove(key);
    }

    public void clear() {
        mStorage.clear();
    }

    public List<K> keys() {
        List<K> keys = new ArrayList<K>();
        Iterator<K> keysIterator = mStorage.keySet().iterator();
        while (keysIterator.hasNext()) {
            K key = keysIterator.next();
            keys.add(key);
        }
        // sort them by the custom rule if set, otherwise by natural order
        if (mCustomKeySort != null) {
            Collections.sort(keys, mCustomKeySort);
        } else {
            Collections.sort(keys);
        }

        return keys;
    }

    public int size() {
        // One slot per key plus one per item: key A with 2 items and key B with 1 give 2 + 2 + 1 =
        // 5.
        int totalCount = keys().size();
        Iterator<K> keysIterator = mStorage.keySet().iterator();

        while (keysIterator.hasNext()) {
            K key = keysIterator.next();
            totalCount += getItemCount(key);
        }

        return totalCount;
    }

    public int getItemCount(K key) {
        return mStorage.keySet().contains(key) ? getItems(key).size() : 0;
    }

    @Nullable
    public List<T> getItems(K key) {
        return mStorage.get(key);
    }

    @Nullable
    public K getKey(int position) {
        // For A with x, y and B with z the sequence is [A, x, y, B, z], so position 3 gives B and
        // position 1 gives x; a position outside it throws IndexOutOfBoundsException, which is not
        // caught.
        List flatten = new ArrayList();

        for (K key : keys()) {
            flatten.add(key);
            flatten.addAll(getItems(key));
        }

        try {
            // K erases to Comparable, so only a non-Comparable item throws ClassCastException
            // here; a Comparable one goes to the class check, which accepts any object whose class
            // is mKeyClass or a supertype of it.
            K key = (K) flatten.get(position);
            if (key.getClass().isAssignableFrom(mKeyClass)) {
                return key;
            } else {
                return null;
            }
        } catch (ClassCastException e) {
            return null;
        }
    }

    @Nullable
    public T getItem(int position) {
        List flatten = new ArrayList();

        for (K key : keys()) {
            flatten.add(key);
            flatten.addAll(getItems(key));
        }

        T item = null;
        try {
            // T erases to Object, so this cast never throws, and a key position returns the key
            // itself.
            item = (T) flatten.get(position);
        } catch (ClassCastException e) {
            // unable to cast object, return null
        }

        return item;
    }
}
