package com.melvonix.android.framework.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.melvonix.android.framework.model.Country;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UtilsTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

  private static Date local(String text) {
    return DateUtils.dateFromString(text, "yyyy-MM-dd HH:mm", null);
  }

  @Test public void dateUtilsParseFormatAndCompare() {
    Date noon = DateUtils.dateFromString("2018-01-31 12:00", "yyyy-MM-dd HH:mm", UTC);
    assertEquals("31/01/2018 12:00", DateUtils.stringFromDate(noon, "dd/MM/yyyy HH:mm", UTC));
    assertNull(DateUtils.dateFromString("soon", "yyyy-MM-dd", UTC));

    Date date = local("2018-01-31 21:30");
    assertEquals("2018-01-31", DateUtils.stringFromDate(date, "yyyy-MM-dd"));
    assertEquals(1, DateUtils.monthsBetween(date, local("2018-02-01 00:00")));
    assertEquals(3, DateUtils.monthsBetween(local("2018-02-01 00:00"), local("2017-11-30 00:00")));
    assertEquals("9:30 PM - 11:30 PM",
        DateUtils.timeStringWithDateRange(date, local("2018-01-31 23:30"), null));
    assertEquals(local("2018-01-29 21:30"), DateUtils.relativeDateFrom(date, 2));
    assertEquals(local("2018-02-02 21:30"), DateUtils.relativeDateAfter(date, 2));
    assertEquals(local("2018-01-31 18:30"), DateUtils.relativeDateFromHours(date, 3));
    assertEquals(local("2018-01-31 06:15"), DateUtils.dateWithTime(date, 6, 15, 0));
    List<Date> days = DateUtils.datesAfter(date, 3);
    assertEquals(3, days.size());
    assertEquals(local("2018-02-02 21:30"), days.get(2));
    assertTrue(DateUtils.isSameDayWith(date, local("2018-01-31 01:00")));
    assertFalse(DateUtils.isSameDayWith(date, local("2019-01-31 21:30")));
    assertTrue(DateUtils.isSameDayAndMonthWith(date, local("2019-01-31 08:00")));
  }

  @Test public void stringUtilsValidateAndFormat() {
    assertTrue(StringUtils.isEmail("ali@salam.my"));
    assertFalse(StringUtils.isEmail("ali@salam"));
    assertTrue(StringUtils.isPhone("+60123456789"));
    assertFalse(StringUtils.isPhone("12345"));
    assertEquals("60123456", StringUtils.digitsOnlyFrom("+60 12-345 6"));
    assertEquals("Salam & selamat", StringUtils.stringFromHtml("<b>Salam</b> &amp; selamat"));
    assertEquals("AA", StringUtils.getInitials("Ahmad bin Ali"));
    assertEquals("S", StringUtils.getInitials("siti"));
  }

  @Test public void styledSpannableBuilderColoursAndLinksRanges() {
    final List<View> clicked = new ArrayList<>();
    TextView textView = new TextView(context);
    SpannableString text = new StringUtils.StyledSpannableBuilder("Salam dunia", context)
        .setColor(R.color.colorPrimary, new StringUtils.Range(0, 5))
        .setClickableSpan(clicked::add, new StringUtils.Range(6, 5), textView)
        .build();

    ForegroundColorSpan[] colors = text.getSpans(0, 5, ForegroundColorSpan.class);
    assertEquals(context.getResources().getColor(R.color.colorPrimary), colors[0].getForegroundColor());
    ClickableSpan[] links = text.getSpans(6, 11, ClickableSpan.class);
    assertEquals(6, text.getSpanStart(links[0]));
    links[0].onClick(textView);
    assertEquals(1, clicked.size());
  }

  @Test public void caseFormatConvertsKeysBothWays() {
    assertEquals("image_url", CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, "ImageUrl"));
    assertEquals("ImageUrl", CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, "image_url"));
    assertEquals("userProfileUuid", CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, "user_profile_uuid"));
    assertEquals("IMAGE_URL", CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_UNDERSCORE, "imageUrl"));
    assertEquals("", CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_CAMEL, ""));
    assertNull(CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_CAMEL, null));
  }

  @Test public void countryUtilsLookups() {
    List<Country> countries = CountryUtils.getCountries(context);
    // Antarctica, with no calling code, is left out.
    assertEquals(9, countries.size());
    assertEquals("United States", CountryUtils.getCountryByPhoneCode(context, "+1").getName());
    assertEquals("Malaysia", CountryUtils.getCountryByPhoneCode(context, "60").getName());
    assertNull(CountryUtils.getCountryByPhoneCode(context, "+999"));
    List<Country> united = CountryUtils.getCountriesByName(context, "UNITED");
    assertEquals(2, united.size());
    Collections.sort(countries);
    assertEquals("Brunei", countries.get(0).getName());
  }

  @Test public void displayUtilsDivideTheScreenAndConvertDp() {
    assertEquals(720, DisplayUtils.getWidthPixel(context));
    assertEquals(102, DisplayUtils.getViewWidthPixel(context, 7));
    assertEquals(20, DisplayUtils.convertToDp(context, 10));
  }

  @Test public void listPopUpWindowListsTheStringsUnderItsAnchor() {
    AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
    TextView anchor = new TextView(activity);
    activity.setContentView(anchor);
    ListPopupWindow popup = UIUtils.getListPopUpWindow(
        new ArrayList<>(Arrays.asList("Kuala Lumpur", "Johor Bahru")), activity, anchor);
    popup.show();

    assertTrue(popup.isModal());
    assertSame(anchor, popup.getAnchorView());
    TextView row = (TextView) popup.getListView().getAdapter().getView(1, null, popup.getListView());
    assertEquals("Johor Bahru", row.getText().toString());
  }

  public static class AlarmReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) { }
  }

  public static class BootReceiver extends AlarmReceiver { }

  @Test public void alarmSchedulerSetsRepeatsAndCancelsAlarms() {
    ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    Date fireDate = new Date(System.currentTimeMillis() + 60000);

    new AlarmScheduler(context, AlarmReceiver.class, 1).setFireDate(fireDate)
        .putString("solat", "ASAR").putInt("minutes", 5).schedule();
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
    assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
    assertEquals(fireDate.getTime(), alarm.triggerAtTime);
    Intent intent = shadowOf(alarm.operation).getSavedIntent();
    assertEquals("ASAR", intent.getBundleExtra(AlarmScheduler.EXTRA_PAYLOAD).getString("solat"));

    new AlarmScheduler(context, AlarmReceiver.class, 2).setFireDate(fireDate)
        .setRepeatIntervalMillis(AlarmManager.INTERVAL_DAY).setBootReceiverClass(BootReceiver.class)
        .schedule();
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager()
        .getComponentEnabledSetting(new ComponentName(context, BootReceiver.class)));

    new AlarmScheduler(context, AlarmReceiver.class, 1).cancelAlarm(true).schedule();
    assertEquals(1, alarms.getScheduledAlarms().size());
    assertEquals(AlarmManager.INTERVAL_DAY, alarms.getScheduledAlarms().get(0).interval);
  }

  static class Place implements MapUtils.MarkerDisplay {
    final double latitude, longitude;
    final String name;

    Place(double latitude, double longitude, String name) {
      this.latitude = latitude;
      this.longitude = longitude;
      this.name = name;
    }

    @Override public Double getMarkerLatitude() { return latitude; }
    @Override public Double getMarkerLongitude() { return longitude; }
    @Override public String getMarkerName() { return name; }
    @Override public int getMarkerIcon() { return android.R.drawable.star_on; }
  }

  @Test public void mapUtilsMarkPlacesFitTheCameraAndFocusAMarker() {
    MapView mapView = new MapView(context);
    final GoogleMap[] map = new GoogleMap[1];
    mapView.getMapAsync(ready -> map[0] = ready);
    shadowOf(Looper.getMainLooper()).idle();
    Place masjidNegara = new Place(3.14, 101.69, "Masjid Negara");

    List<Marker> markers = MapUtils.addMarkers(map[0], Arrays.asList(new Place(3.0, 101.5, "Masjid Jamek"), masjidNegara));
    assertEquals(2, map[0].getMarkers().size());
    assertSame(masjidNegara, markers.get(1).getTag());
    assertEquals(3.07, map[0].getCameraTarget().latitude, 1e-9);
    assertEquals(101.595, map[0].getCameraTarget().longitude, 1e-9);

    MapUtils.focusOnMarker(map[0], markers.get(1));
    assertEquals(101.69, map[0].getCameraTarget().longitude, 1e-9);
    assertEquals(12f, map[0].getCameraZoom(), 0);
    assertEquals("Masjid Negara", ((TextView) mapView.getChildAt(0)).getText().toString());

    assertEquals("Surau", MapUtils.addMarker(map[0], new Place(2.9, 101.6, "Surau")).getTitle());
  }
}
