/*
 * Robolectric tests for the framework's utility classes: date arithmetic and formatting, string
 * checks and styled spans, key case conversion, country and display lookups, a list popup, alarm
 * scheduling, map markers, and bitmap processing. Each test calls the utility directly and checks
 * its result, or the state the platform shadows record, such as scheduled alarms and map camera
 * targets. The file helpers write pictures or plain text into the application's cache directory
 * for the bitmap tests. The bitmap tests switch to native graphics so that real pixels are encoded
 * and decoded.
 */
package com.melvonix.android.framework.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ListPopupWindow;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.melvonix.android.framework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The xhdpi qualifier fixes the density at 2, so a dp value becomes twice as many pixels in the
 * display tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UtilsTest {

  /**
   * Every test uses this one application context.
   */
  private final Context context = RuntimeEnvironment.getApplication();

  /**
   * Passing a null zone lets DateUtils choose the zone. Every expected date in the date test is
   * built through this same helper, so each comparison uses the same zone on both sides.
   */
  private static Date local(String text) {
    return DateUtils.dateFromString(text, "yyyy-MM-dd HH:mm", null);
  }

  @Test public void dateUtilsParseFormatAndCompare() {
    TimeZone utc = TimeZone.getTimeZone("UTC");
    // Parsing and formatting both use UTC, so 12:00 comes back unchanged as 12:00 and no local
    // offset enters.
    Date noon = DateUtils.dateFromString("2018-01-31 12:00", "yyyy-MM-dd HH:mm", utc);
    assertEquals("31/01 12:00", DateUtils.stringFromDate(noon, "dd/MM HH:mm", utc));
    // Text that does not match the pattern gives null instead of throwing.
    assertNull(DateUtils.dateFromString("soon", "yyyy-MM-dd", utc));

    Date date = local("2018-01-31 21:30");
    // The two times are under three hours apart, yet the result is 1 because they fall in
    // different months.
    assertEquals(1, DateUtils.monthsBetween(date, local("2018-02-01 00:00")));
    // The later date comes first here and the result is still positive. The count also crosses a
    // year: November 2017 to February 2018 is 3.
    assertEquals(3, DateUtils.monthsBetween(local("2018-02-01 00:00"), local("2017-11-30 00:00")));
    // Both ends use the 12-hour clock with AM or PM, joined by " - ". The null third argument
    // leaves the zone to DateUtils.
    assertEquals("9:30 PM - 11:30 PM", DateUtils.timeStringWithDateRange(date, local("2018-01-31 23:30"), null));
    // Two days back from 31 January is 29 January, with the time of day kept.
    assertEquals(local("2018-01-29 21:30"), DateUtils.relativeDateFrom(date, 2));
    // Two days forward crosses the month: 31 January plus 2 days is 2 February.
    assertEquals(local("2018-02-02 21:30"), DateUtils.relativeDateAfter(date, 2));
    assertEquals(local("2018-01-31 18:30"), DateUtils.relativeDateFromHours(date, 3));
    // The day is kept and the hour, minute and second are replaced, so 21:30 becomes 06:15.
    assertEquals(local("2018-01-31 06:15"), DateUtils.dateWithTime(date, 6, 15, 0));
    // The list begins with the given date itself and then steps one day at a time, so a count of 2
    // yields 31 January and 1 February.
    assertEquals(Arrays.asList(date, local("2018-02-01 21:30")), DateUtils.datesAfter(date, 2));
    // Only the calendar day is compared, so 21:30 and 01:00 on the same date match, while the same
    // day a year later does not.
    assertTrue(DateUtils.isSameDayWith(date, local("2018-01-31 01:00")));
    assertFalse(DateUtils.isSameDayWith(date, local("2019-01-31 21:30")));
    // The year is ignored here, so 31 January 2018 matches 31 January 2019.
    assertTrue(DateUtils.isSameDayAndMonthWith(date, local("2019-01-31 08:00")));
  }

  @Test public void stringUtilsValidateFormatAndStyle() {
    assertTrue(StringUtils.isEmail("ali@salam.my"));
    // An address whose domain has no dot is rejected.
    assertFalse(StringUtils.isEmail("ali@salam"));
    assertTrue(StringUtils.isPhone("+60123456789"));
    // A five-digit number is rejected, while a plus sign followed by eleven digits passes.
    assertFalse(StringUtils.isPhone("12345"));
    // The plus sign, spaces and hyphens are all dropped, and only the digits are kept.
    assertEquals("60123456", StringUtils.digitsOnlyFrom("+60 12-345 6"));
    // Tags are removed and the entity &amp; is decoded to a plain ampersand.
    assertEquals("Salam & selamat", StringUtils.stringFromHtml("<b>Salam</b> &amp; selamat"));
    // A three-word name gives only two letters, so the middle word is left out.
    assertEquals("AA", StringUtils.getInitials("Ahmad bin Ali"));

    List<View> clicked = new ArrayList<>();
    TextView textView = new TextView(context);
    // A Range is a start index and a length: Range(6, 5) covers indices 6 to 11, which is "dunia",
    // as the span start checked below shows.
    SpannableString text = new StringUtils.StyledSpannableBuilder("Salam dunia", context)
        .setColor(R.color.colorPrimary, new StringUtils.Range(0, 5))
        .setClickableSpan(clicked::add, new StringUtils.Range(6, 5), textView)
        .build();
    // The colour resource id is resolved to the actual colour value before the span is made.
    assertEquals(context.getResources().getColor(R.color.colorPrimary),
        text.getSpans(0, 5, ForegroundColorSpan.class)[0].getForegroundColor());
    ClickableSpan link = text.getSpans(6, 11, ClickableSpan.class)[0];
    assertEquals(6, text.getSpanStart(link));
    // A click on the span passes the view to the given listener, which records it once.
    link.onClick(textView);
    assertEquals(1, clicked.size());
  }

  @Test public void caseFormatConvertsKeysBothWays() {
    // Each conversion inserts or removes separators at case changes and sets the case of every
    // letter for the target format.
    assertEquals("image_url", CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, "ImageUrl"));
    assertEquals("ImageUrl", CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, "image_url"));
    assertEquals("userUuid", CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, "user_uuid"));
    assertEquals("IMAGE_URL", CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_UNDERSCORE, "imageUrl"));
    assertEquals("image-url", CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_HYPHEN, "image_url"));
    assertEquals("image_url", CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.LOWER_UNDERSCORE, "IMAGE_URL"));
    assertEquals("IMAGE_URL", CaseFormat.LOWER_HYPHEN.to(CaseFormat.UPPER_UNDERSCORE, "image-url"));
    assertEquals("imageUrl", CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, "IMAGE_URL"));
    // A null input gives null, not an exception.
    assertNull(CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_CAMEL, null));
  }

  @Test public void countryAndDisplayLookups() {
    // "+1" is resolved to the United States, and an unknown code gives null.
    assertEquals("United States", CountryUtils.getCountryByPhoneCode(context, "+1").getName());
    assertNull(CountryUtils.getCountryByPhoneCode(context, "+999"));

    assertEquals(102, DisplayUtils.getViewWidthPixel(context, 7));
    // At density 2, 10dp is 20 pixels.
    assertEquals(20, DisplayUtils.convertDpToPixel(context, 10));
  }

  @Test public void listPopUpWindowListsTheStringsUnderItsAnchor() {
    // A fully set-up activity gives the popup a window to attach to when show() is called.
    AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
    TextView anchor = new TextView(activity);
    activity.setContentView(anchor);
    ListPopupWindow popup = UIUtils.getListPopUpWindow(
        new ArrayList<>(Arrays.asList("Kuala Lumpur", "Johor Bahru")), activity, anchor);
    popup.show();

    assertTrue(popup.isModal());
    assertSame(anchor, popup.getAnchorView());
    // The popup's adapter builds each row as a TextView holding the string at that position.
    TextView row = (TextView) popup.getListView().getAdapter().getView(1, null, popup.getListView());
    assertEquals("Johor Bahru", row.getText().toString());
  }

  /**
   * The receivers do nothing. They exist only so that the scheduler has component classes to
   * target.
   */
  public static class AlarmReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) { }
  }

  /**
   * BootReceiver is a separate component, so enabling it can be checked on its own.
   */
  public static class BootReceiver extends AlarmReceiver { }

  @Test public void alarmSchedulerSetsRepeatsAndCancelsAlarms() {
    // The shadow alarm manager records every alarm set or cancelled so the test can inspect them.
    ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    // The fire time is one minute ahead, so it is in the future.
    Date fireDate = new Date(System.currentTimeMillis() + 60000);

    // The number given to the constructor is the alarm's request code. Values put with putString
    // travel in a bundle stored under EXTRA_PAYLOAD in the broadcast intent.
    new AlarmScheduler(context, AlarmReceiver.class, 1).setFireDate(fireDate).putString("solat", "ASAR").schedule();
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
    assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
    // The alarm is set to wake the device, at exactly the given wall-clock time.
    assertEquals(fireDate.getTime(), alarm.triggerAtTime);
    Intent intent = shadowOf(alarm.operation).getSavedIntent();
    assertEquals("ASAR", intent.getBundleExtra(AlarmScheduler.EXTRA_PAYLOAD).getString("solat"));

    // A repeat interval makes a repeating alarm. Setting a boot receiver class enables that
    // component in the package manager.
    new AlarmScheduler(context, AlarmReceiver.class, 2).setFireDate(fireDate)
        .setRepeatIntervalMillis(AlarmManager.INTERVAL_DAY).setBootReceiverClass(BootReceiver.class).schedule();
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager()
        .getComponentEnabledSetting(new ComponentName(context, BootReceiver.class)));

    // With cancelAlarm(true), schedule() removes the alarm with request code 1 instead of setting
    // one. Only the daily alarm with code 2 remains.
    new AlarmScheduler(context, AlarmReceiver.class, 1).cancelAlarm(true).schedule();
    assertEquals(1, alarms.getScheduledAlarms().size());
    assertEquals(AlarmManager.INTERVAL_DAY, alarms.getScheduledAlarms().get(0).interval);
  }

  /**
   * Each place shows its latitude in its marker name, so the focus check can read back which
   * marker was chosen.
   */
  static class Place implements MapUtils.MarkerDisplay {
    final double latitude, longitude;
    Place(double latitude, double longitude) { this.latitude = latitude; this.longitude = longitude; }
    @Override public Double getMarkerLatitude() { return latitude; }
    @Override public Double getMarkerLongitude() { return longitude; }
    @Override public String getMarkerName() { return "Masjid " + latitude; }
    @Override public int getMarkerIcon() { return android.R.drawable.star_on; }
  }

  @Test public void mapUtilsMarkPlacesFitTheCameraAndFocusAMarker() {
    MapView mapView = new MapView(context);
    final GoogleMap[] map = new GoogleMap[1];
    // The map arrives through a callback on the main looper. Idling the looper runs that callback,
    // so map[0] is set before it is used.
    mapView.getMapAsync(ready -> map[0] = ready);
    shadowOf(Looper.getMainLooper()).idle();
    Place second = new Place(3.2, 101.7);

    // The markers come back in input order, each tagged with the place it was built from. The
    // camera is centred on the span of all markers: (101.5 + 101.7) / 2 = 101.6.
    List<Marker> markers = MapUtils.addMarkers(map[0], Arrays.asList(new Place(3.0, 101.5), second));
    assertEquals(2, map[0].getMarkers().size());
    assertSame(second, markers.get(1).getTag());
    assertEquals(101.6, map[0].getCameraTarget().longitude, 1e-9);

    // Focusing moves the camera onto the marker's position at zoom 12. The map view's first child
    // then shows the marker's name.
    MapUtils.focusOnMarker(map[0], MapUtils.addMarker(map[0], new Place(2.9, 101.6)));
    assertEquals(3, map[0].getMarkers().size());
    assertEquals(2.9, map[0].getCameraTarget().latitude, 1e-9);
    assertEquals(12f, map[0].getCameraZoom(), 0);
    assertEquals("Masjid 2.9", ((TextView) mapView.getChildAt(0)).getText().toString());
  }

  /**
   * Writes a blank ARGB bitmap of the given size as a JPEG at quality 100, so each test gets a
   * real image file of a known size.
   */
  private File write(int width, int height, String name) throws IOException {
    File file = new File(context.getCacheDir(), name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
    }
    return file;
  }

  /**
   * A file that holds plain text, so that decoding it as a picture fails.
   */
  private File text(String name) throws IOException {
    File file = new File(context.getCacheDir(), name);
    Files.write(file.toPath(), "Not a picture".getBytes());
    return file;
  }

  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  @Test public void optimizedFromFileTurnsByExifScalesAndOverwrites() throws IOException {
    // The file is saved 200 wide and 100 high. Its orientation tag then asks for a quarter turn.
    File photo = write(200, 100, "photo.jpg");
    ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
    exif.saveAttributes();

    // The first true overwrites the source file with the result.
    Bitmap optimized = BitmapUtils.INSTANCE.optimizedFromFile(photo, 50, true, true);

    // The quarter turn makes the picture 100 by 200, and it is then scaled to 50 by 100, keeping
    // its 1:2 ratio.
    assertEquals(50, optimized.getWidth());
    assertEquals(100, optimized.getHeight());
    // The file on disk now holds the scaled picture, because overwriting was requested.
    assertEquals(50, BitmapFactory.decodeFile(photo.getAbsolutePath()).getWidth());
    // A file that cannot be decoded gives null.
    assertNull(BitmapUtils.INSTANCE.optimizedFromFile(text("notes.txt"), 50, true, false));
  }

  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  @Test public void saveBitmapFileFromUrlWritesAPngOrReportsTheError() throws Exception {
    File source = write(30, 20, "source.jpg");
    File saved = new File(context.getCacheDir(), "saved.png");
    // Single-element arrays let the anonymous listener store results, since captured locals must
    // be effectively final.
    final File[] completed = new File[1];
    final IOException[] failed = new IOException[1];
    // Each of the three calls reports once, through either onCompleted or onError, so the latch
    // counts to three.
    final CountDownLatch done = new CountDownLatch(3);
    BitmapUtils.OnCompletedListener listener = new BitmapUtils.OnCompletedListener() {
      @Override public void onCompleted(File file) { completed[0] = file; done.countDown(); }
      @Override public void onError(IOException e) { failed[0] = e; done.countDown(); }
    };

    // The request succeeds: the 30 by 20 JPEG is written to saved.png.
    BitmapUtils.INSTANCE.saveBitmapFileFromUrl(source.toURI().toString(), saved, listener);
    // The request fails: the file does not exist.
    BitmapUtils.INSTANCE.saveBitmapFileFromUrl(new File(context.getCacheDir(), "none.png").toURI().toString(),
        saved, listener);
    // The request fails: the file does not hold a picture.
    BitmapUtils.INSTANCE.saveBitmapFileFromUrl(text("notes.txt").toURI().toString(),
        new File(context.getCacheDir(), "notes.png"), listener);

    // The callbacks arrive asynchronously, so the test blocks for up to ten seconds until all
    // three have reported.
    assertTrue(done.await(10, TimeUnit.SECONDS));
    assertEquals(saved, completed[0]);
    assertEquals(30, BitmapFactory.decodeFile(saved.getAbsolutePath()).getWidth());
    assertNotNull(failed[0]);
  }

  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  @Test public void videoFramesAndBitmapsBecomeBitmapsAndFiles() throws Throwable {
    Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    // Robolectric serves the no-argument getFrameAtTime() from the frame at time 1.
    ShadowMediaMetadataRetriever.addFrame("/sdcard/clip.mp4", new HashMap<>(), 1, frame);
    // The path must match the one registered with the shadow, so the 8 by 8 frame comes back.
    assertEquals(8, BitmapUtils.INSTANCE.retrieveBitmapFromVideo("/sdcard/clip.mp4").getHeight());

    // The file name is derived from the given string: it is lower-cased, the hyphen is dropped,
    // and a .jpg suffix is added.
    File file = BitmapUtils.INSTANCE.getFileFromBitmap(context, frame, "AB12-CD34");

    assertTrue(file.getName().startsWith("ab12cd34") && file.getName().endsWith(".jpg"));
    assertEquals(8, BitmapFactory.decodeFile(file.getAbsolutePath()).getWidth());
  }
}
