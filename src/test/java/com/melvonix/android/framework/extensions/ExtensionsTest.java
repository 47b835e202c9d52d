/*
 * Tests Kotlin extension functions, called from Java through their generated Kt classes. The JSON
 * readers treat a missing key, a blank string or the literal text "null" as no value. The view
 * helpers render a laid-out view to a Bitmap, and write it as a PNG in the cache directory shared
 * through a FileProvider. Native graphics mode makes the drawing produce real pixels.
 */
package com.melvonix.android.framework.extensions;

import static com.melvonix.android.framework.extensions.UtilityExtensionsKt.getStringWithFallback;
import static com.melvonix.android.framework.extensions.UtilityExtensionsKt.optNullableString;
import static com.melvonix.android.framework.extensions.UtilityExtensionsKt.optNullableUUID;
import static com.melvonix.android.framework.extensions.ViewExtensionsKt.getScreenshotBitmap;
import static com.melvonix.android.framework.extensions.ViewExtensionsKt.getScreenshotUri;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.melvonix.android.framework.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExtensionsTest {

  @Test public void jsonReadsTreatBlankAndNullAsAbsent() throws Exception {
    UUID uuid = UUID.randomUUID();
    // Holds one valid UUID, the literal text "null", a single space and two ordinary strings, so
    // each reader's edge case has a key.
    JSONObject json = new JSONObject()
        .put("uuid", uuid.toString()).put("owner", "null").put("blank", " ").put("name", "Ali").put("note", "Booking annulled");

    assertEquals(uuid, optNullableUUID(json, "uuid"));
    // A string that does not parse as a UUID gives null rather than an exception.
    assertNull(optNullableUUID(json, "name"));
    assertEquals("Ali", optNullableString(json, "name"));
    assertEquals("Booking annulled", optNullableString(json, "note"));
    // The text "null" and a blank string both read as null.
    assertNull(optNullableString(json, "owner"));
    assertNull(optNullableString(json, "blank"));
    assertEquals("-", getStringWithFallback(json, "missing", "-"));
  }

  @Test public void viewScreenshotsAsABitmapAndASharedFile() {
    Context context = RuntimeEnvironment.getApplication();
    View view = new View(context);
    view.setBackgroundColor(Color.BLUE);
    // The view is measured and laid out at exactly 40×20 px; an unmeasured view has zero size and
    // renders nothing.
    view.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, 40, 20);

    Bitmap bitmap = getScreenshotBitmap(view);
    // (10, 10) lies inside the 40×20 bounds, so it must carry the background colour.
    assertEquals(Color.BLUE, bitmap.getPixel(10, 10));

    // Registers a FileProvider for the authority passed below with the shadow package manager, so
    // the content URI can be resolved from that authority and the path rules in
    // aaf__screenshot_paths.
    ProviderInfo provider = new ProviderInfo();
    provider.authority = "salam.screenshots";
    provider.name = FileProvider.class.getName();
    provider.packageName = context.getPackageName();
    provider.metaData = new Bundle();
    provider.metaData.putInt("android.support.FILE_PROVIDER_PATHS", R.xml.aaf__screenshot_paths);
    shadowOf(context.getPackageManager()).addOrUpdateProvider(provider);

    // The PNG is written as images/screenshot.png under the cache directory, and the provider maps
    // that to the "images" path of the URI.
    Uri uri = getScreenshotUri(view, "salam.screenshots", Bitmap.CompressFormat.PNG, 100);
    assertEquals("content://salam.screenshots/images/screenshot.png", uri.toString());
    File file = new File(context.getCacheDir(), "images/screenshot.png");
    // Decoding the written file gives width 40, matching the laid-out view.
    assertEquals(40, BitmapFactory.decodeFile(file.getAbsolutePath()).getWidth());
  }
}
