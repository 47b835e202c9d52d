/*
 * Tests SortableHashMap, which keeps a list of items per key and exposes them flattened by
 * position. Keys are sorted, and each key takes one position followed by one position per item.
 */
package com.melvonix.android.framework;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class SortableHashMapTest {

  @Test public void flattensSortedKeysEachFollowedByItsItems() {
    SortableHashMap<String, Integer> map = new SortableHashMap<>();
    // Repeated puts add to a key's list rather than replacing it, so Asar holds [16, 17] and Zohor
    // holds [13, 14]. That gives 2 keys + 4 items = 6 positions: 0 Asar, 1 16, 2 17, 3 Zohor, 4
    // 13, 5 14. getKey is null at item positions.
    map.put("Zohor", 13);
    map.put("Asar", Arrays.asList(16, 17));
    map.put("Zohor", 14);

    assertEquals(Arrays.asList("Asar", "Zohor"), map.keys());
    assertEquals(6, map.size());
    assertEquals("Asar", map.getKey(0));
    assertNull(map.getKey(1));
    assertEquals(Integer.valueOf(17), map.getItem(2));
    assertEquals("Zohor", map.getKey(3));
    assertEquals(Integer.valueOf(14), map.getItem(5));

    // With reversed key order Zohor takes position 0 and its first item, 13, moves to position 1.
    map.overrideKeySort(Collections.reverseOrder());
    assertEquals("Zohor", map.getKey(0));
    assertEquals(Integer.valueOf(13), map.getItem(1));
  }

  @Test public void keysOfAMapGivenToTheConstructorAreFoundByPosition() {
    // Items of a map given to the constructor are placed by position just like put ones: key at 0,
    // item at 1.
    SortableHashMap<String, Integer> map = new SortableHashMap<>(Collections.singletonMap("Asar", Arrays.asList(16, 17)));

    assertEquals("Asar", map.getKey(0));
    assertNull(map.getKey(1));
  }
}
