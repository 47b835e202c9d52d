package com.melvonix.android.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {

  private final Context context = RuntimeEnvironment.getApplication();

  private File write(Bitmap bitmap, String name, Bitmap.CompressFormat format) throws IOException {
    File file = new File(context.getCacheDir(), name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(format, 100, out);
    }
    return file;
  }

  @Test public void optimizedFromFileTurnsByExifScalesAndOverwrites() throws IOException {
    File photo = write(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), "photo.jpg",
        Bitmap.CompressFormat.JPEG);
    ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
    exif.saveAttributes();

    Bitmap optimized = BitmapUtils.INSTANCE.optimizedFromFile(photo, 50, true, true);

    assertEquals(50, optimized.getWidth());
    assertEquals(100, optimized.getHeight());
    BitmapFactory.Options bounds = new BitmapFactory.Options();
    bounds.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(photo.getAbsolutePath(), bounds);
    assertEquals(50, bounds.outWidth);
  }

  @Test public void saveBitmapFileFromUrlWritesAPngOrReportsTheError() throws Exception {
    File source = write(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888), "source.png",
        Bitmap.CompressFormat.PNG);
    File saved = new File(context.getCacheDir(), "saved.png");
    final File[] completed = new File[1];
    final IOException[] failed = new IOException[1];
    final CountDownLatch done = new CountDownLatch(2);
    BitmapUtils.OnCompletedListener listener = new BitmapUtils.OnCompletedListener() {
      @Override public void onCompleted(File file) { completed[0] = file; done.countDown(); }
      @Override public void onError(IOException e) { failed[0] = e; done.countDown(); }
    };

    BitmapUtils.INSTANCE.saveBitmapFileFromUrl(source.toURI().toString(), saved, listener);
    BitmapUtils.INSTANCE.saveBitmapFileFromUrl(new File(context.getCacheDir(), "none.png").toURI().toString(),
        saved, listener);

    assertTrue(done.await(10, TimeUnit.SECONDS));
    assertEquals(saved, completed[0]);
    assertEquals(30, BitmapFactory.decodeFile(saved.getAbsolutePath()).getWidth());
    assertNotNull(failed[0]);
  }

  @Test public void retrieveBitmapFromVideoGivesAFrame() throws Throwable {
    Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
    // Robolectric serves the no-argument getFrameAtTime() from the frame at time 1.
    ShadowMediaMetadataRetriever.addFrame("/sdcard/clip.mp4", new HashMap<>(), 1, frame);

    assertEquals(9, BitmapUtils.INSTANCE.retrieveBitmapFromVideo("/sdcard/clip.mp4").getHeight());
  }

  @Test public void getFileFromBitmapWritesAJpegNamedAfterTheUuid() throws Throwable {
    File file = BitmapUtils.INSTANCE.getFileFromBitmap(context,
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "AB12-CD34");

    assertTrue(file.getName().startsWith("ab12cd34") && file.getName().endsWith(".jpg"));
    assertEquals(8, BitmapFactory.decodeFile(file.getAbsolutePath()).getWidth());
  }
}
