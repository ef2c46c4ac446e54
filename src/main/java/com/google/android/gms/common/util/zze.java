/*
 * Builds small read-only sets and maps from fixed arguments. Each public method fills a backing
 * collection chosen by size through newSet or newMap and wraps it with Collections.unmodifiableSet
 * or unmodifiableMap. zzb can also return the shared empty or singleton set for zero or one item.
 */
package com.google.android.gms.common.util;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class zze {
    /**
     * Up to 256 elements use the compact ArraySet. Larger sizes use a HashSet with load factor
     * 1.0, which does not resize before it holds the requested number of elements.
     */
    private static <T> Set<T> newSet(int size, boolean unused) {
        if (size <= 256) {
            return new ArraySet(size);
        }
        return new HashSet(size, 1.0f);
    }

    /**
     * Uses the same size rule as newSet, with ArrayMap and HashMap.
     */
    private static <K, V> Map<K, V> newMap(int size, boolean unused) {
        if (size <= 256) {
            return new ArrayMap(size);
        }
        return new HashMap(size, 1.0f);
    }

    /**
     * Equal keys collapse because the later put replaces the earlier value, so zza(k, 1, k, 2)
     * yields the one-entry map {k=2}.
     */
    public static <K, V> Map<K, V> zza(K key1, V value1, K key2, V value2) {
        Map newMap = newMap(2, false);
        newMap.put(key1, value1);
        newMap.put(key2, value2);
        return Collections.unmodifiableMap(newMap);
    }

    public static <K, V> Map<K, V> zza(K key1, V value1, K key2, V value2, K key3, V value3, K key4, V value4, K key5, V value5, K key6, V value6) {
        Map newMap = newMap(6, false);
        newMap.put(key1, value1);
        newMap.put(key2, value2);
        newMap.put(key3, value3);
        newMap.put(key4, value4);
        newMap.put(key5, value5);
        newMap.put(key6, value6);
        return Collections.unmodifiableMap(newMap);
    }

    /**
     * Duplicate arguments collapse, so zza(x, y, x) yields a two-element set.
     */
    public static <T> Set<T> zza(T first, T second, T third) {
        Set newSet = newSet(3, false);
        newSet.add(first);
        newSet.add(second);
        newSet.add(third);
        return Collections.unmodifiableSet(newSet);
    }

    /**
     * Dispatches on the argument count. 0 gives emptySet and 1 gives singleton. 2 and 4 fill a
     * sized set inline, 3 reuses zza, and 5 or more copy the whole array into a set sized to its
     * length.
     */
    public static <T> Set<T> zzb(T... items) {
        int length = items.length;
        if (length != 0) {
            if (length != 1) {
                if (length != 2) {
                    T first;
                    T second;
                    if (length != 3) {
                        if (length != 4) {
                            Set newSet = newSet(items.length, false);
                            Collections.addAll(newSet, items);
                            return Collections.unmodifiableSet(newSet);
                        }
                        first = items[0];
                        second = items[1];
                        T third = items[2];
                        T fourth = items[3];
                        Set newSet2 = newSet(4, false);
                        newSet2.add(first);
                        newSet2.add(second);
                        newSet2.add(third);
                        newSet2.add(fourth);
                        return Collections.unmodifiableSet(newSet2);
                    }
                    return zza(items[0], items[1], items[2]);
                }
                T first = items[0];
                T second = items[1];
                Set newSet3 = newSet(2, false);
                newSet3.add(first);
                newSet3.add(second);
                return Collections.unmodifiableSet(newSet3);
            }
            return Collections.singleton(items[0]);
        }
        return Collections.emptySet();
    }
}
