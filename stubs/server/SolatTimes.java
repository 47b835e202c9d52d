package server;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's prayer times (GET /wp-json/wp/v2/solat-times/?zone_code=&start_date=
 * &end_date=): computed for each date from the zone's coordinates in data/zone.tsv with the usual
 * low-precision solar formulas, in Malaysia time (UTC+8).
 */
class SolatTimes {

    static final ZoneOffset MALAYSIA = ZoneOffset.ofHours(8);

    /** One item per date from start_date to end_date inclusive; none for an unknown zone code. */
    static List<Object> list(Map<String, String> query) throws IOException {
        String zoneCode = query.getOrDefault("zone_code", "");
        LocalDate start = query.containsKey("start_date") ? LocalDate.parse(query.get("start_date")) : LocalDate.now(MALAYSIA);
        LocalDate end = query.containsKey("end_date") ? LocalDate.parse(query.get("end_date")) : start;
        List<Object> days = new ArrayList<>();
        for (Map<String, String> zone : ReplacementServer.table("zone.tsv")) {
            if (zone.get("zone_code").equals(zoneCode)) {
                double latitude = Double.parseDouble(zone.get("gps_latitude#"));
                double longitude = Double.parseDouble(zone.get("gps_longitude#"));
                for (LocalDate date = start; !date.isAfter(end); date = date.plusDays(1)) {
                    days.add(day(zoneCode, date, latitude, longitude));
                }
            }
        }
        return days;
    }

    private static Map<String, Object> day(String zoneCode, LocalDate date, double latitude, double longitude) {
        // The sun at local noon: days since J2000.0, mean anomaly, mean and ecliptic longitude,
        // obliquity, then right ascension, declination and the equation of time.
        double d = date.toEpochDay() - 10957 - longitude / 360;
        double g = Math.toRadians(357.529 + 0.98560028 * d);
        double q = 280.459 + 0.98564736 * d;
        double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        double e = Math.toRadians(23.439 - 0.00000036 * d);
        double rightAscension = Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l))) / 15;
        double declination = Math.asin(Math.sin(e) * Math.sin(l));
        double equationOfTime = q / 15 - rightAscension;
        equationOfTime -= 24 * Math.floor(equationOfTime / 24 + 0.5);

        double phi = Math.toRadians(latitude);
        double noon = 12 + 8 - longitude / 15 - equationOfTime;
        // Asar: an object's shadow is its length plus its shadow at noon.
        double asarAltitude = Math.toDegrees(Math.atan(1 / (1 + Math.tan(Math.abs(phi - declination)))));
        double subuh = noon - fromNoon(-20, phi, declination);
        double sunrise = fromNoon(-0.833, phi, declination);

        Map<String, Object> day = new LinkedHashMap<>();
        day.put("zone_code", zoneCode);
        day.put("date", date.toString());
        day.put("imsak", time(subuh - 10 / 60.0));
        day.put("subuh", time(subuh));
        day.put("syuruk", time(noon - sunrise));
        day.put("zohor", time(noon));
        day.put("asar", time(noon + fromNoon(asarAltitude, phi, declination)));
        day.put("maghrib", time(noon + sunrise));
        day.put("isyak", time(noon + fromNoon(-18, phi, declination)));
        return day;
    }

    /** Hours between solar noon and the sun standing at the given altitude. */
    private static double fromNoon(double altitude, double phi, double declination) {
        double cosine = (Math.sin(Math.toRadians(altitude)) - Math.sin(declination) * Math.sin(phi))
                / (Math.cos(declination) * Math.cos(phi));
        return Math.toDegrees(Math.acos(cosine)) / 15;
    }

    private static String time(double hours) {
        long seconds = Math.round(hours * 3600);
        return String.format("%02d:%02d:%02d", seconds / 3600 % 24, seconds / 60 % 60, seconds % 60);
    }
}
