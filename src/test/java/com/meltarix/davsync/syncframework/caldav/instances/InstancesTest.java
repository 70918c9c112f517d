/*
 * Checks the recurrence expansion of Instances and the start and duration of VEventInstantData on
 * events parsed with biweekly. calendar() wraps one event's properties in a full calendar that
 * carries a Berlin time zone definition, so every TZID reference resolves against those rules.
 */
package com.meltarix.davsync.syncframework.caldav.instances;

import static org.junit.Assert.assertEquals;

import biweekly.Biweekly;
import biweekly.ICalendar;

import com.meltarix.davsync.syncframework.caldav.instances.entities.VEventInstantData;

import java.util.ArrayList;
import java.util.List;

import org.dmfs.jems.optional.elementary.Present;
import org.dmfs.rfc5545.DateTime;
import org.junit.Test;

public class InstancesTest {

    /**
     * +01:00 in winter, and +02:00 from the last Sunday in March to the last Sunday in October.
     */
    private static final String VTIMEZONE = "BEGIN:VTIMEZONE\r\nTZID:Europe/Berlin\r\nX-LIC-LOCATION:Europe/Berlin\r\n"
            + "BEGIN:DAYLIGHT\r\nTZOFFSETFROM:+0100\r\nTZOFFSETTO:+0200\r\nTZNAME:CEST\r\nDTSTART:19700329T020000\r\n"
            + "RRULE:FREQ=YEARLY;BYMONTH=3;BYDAY=-1SU\r\nEND:DAYLIGHT\r\n"
            + "BEGIN:STANDARD\r\nTZOFFSETFROM:+0200\r\nTZOFFSETTO:+0100\r\nTZNAME:CET\r\nDTSTART:19701025T030000\r\n"
            + "RRULE:FREQ=YEARLY;BYMONTH=10;BYDAY=-1SU\r\nEND:STANDARD\r\nEND:VTIMEZONE\r\n";

    private static ICalendar calendar(String event) {
        return Biweekly.parse("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//Google Inc//Google Calendar 70.9054//EN\r\n"
                + VTIMEZONE + "BEGIN:VEVENT\r\n" + event + "DTSTAMP:20240310T120000Z\r\nUID:3k5m7n9p@google.com\r\n"
                + "END:VEVENT\r\nEND:VCALENDAR\r\n").first();
    }

    @Test
    public void weeklyEventAcrossDstWithExdateAndRdate() {
        // Mondays at 09:30 local time with COUNT=4. The third Monday is excluded, and one extra
        // Wednesday at 14:00 is added.
        ICalendar calendar = calendar("DTSTART;TZID=Europe/Berlin:20240318T093000\r\nDTEND;TZID=Europe/Berlin:20240318T101500\r\n"
                + "RRULE:FREQ=WEEKLY;COUNT=4;BYDAY=MO\r\nEXDATE;TZID=Europe/Berlin:20240401T093000\r\n"
                + "RDATE;TZID=Europe/Berlin:20240403T140000\r\nSUMMARY:Team meeting\r\n");
        VEventInstantData data = new VEventInstantData(new Present<>(calendar.getTimezoneInfo()), calendar.getEvents().get(0));

        assertEquals(DateTime.parse("Europe/Berlin", "20240318T093000"), data.dtStart());
        // 09:30 to 10:15 in one zone is 45 minutes.
        assertEquals(45 * 60 * 1000L, data.duration().toMillis());
        List<String> instances = new ArrayList<>();
        for (DateTime instance : new Instances(calendar, calendar.getEvents().get(0))) {
            instances.add(instance.shiftTimeZone(DateTime.UTC).toString());
        }
        // The first two Mondays fall before the clock change, so 09:30 at +01:00 is 08:30Z. The
        // extra date and the fourth Monday fall after it, so 14:00 and 09:30 at +02:00 become
        // 12:00Z and 07:30Z. The excluded Monday still uses up one of the four counted
        // occurrences.
        assertEquals(List.of("20240318T083000Z", "20240325T083000Z", "20240403T120000Z", "20240408T073000Z"), instances);
    }

    @Test
    public void durationOfAnEventEndingInAnotherTimeZone() {
        // A flight as calendar programs write it: 10:00 in Berlin (09:00Z) to 13:00 in New York (17:00Z).
        ICalendar calendar = calendar("DTSTART;TZID=Europe/Berlin:20240310T100000\r\nDTEND;TZID=America/New_York:20240310T130000\r\n"
                + "SUMMARY:Flight\r\n");

        // Both ends are turned into instants before subtracting: 17:00Z minus 09:00Z is eight
        // hours, not the three between the local clock times.
        assertEquals(8 * 3600 * 1000L,
                new VEventInstantData(new Present<>(calendar.getTimezoneInfo()), calendar.getEvents().get(0)).duration().toMillis());
    }
}
