/*
 * Checks that MockData reads a JSON object from an asset path, and returns null instead of
 * throwing when the asset does not exist.
 */
package com.melvonix.android.framework.model;

import static org.junit.Assert.*;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MockDataTest {

  @Test public void loadsAJsonObjectFromTheAssetsOrNullWhenMissing() throws Exception {
    Context context = RuntimeEnvironment.getApplication();

    // The test asset holds a "resource" array whose first object has value "Salam".
    JSONObject settings = MockData.INSTANCE.loadMockData(context, "mock/settings.json");
    assertEquals("Salam", settings.getJSONArray("resource").getJSONObject(0).getString("value"));
    assertNull(MockData.INSTANCE.loadMockData(context, "mock/none.json"));
  }
}
