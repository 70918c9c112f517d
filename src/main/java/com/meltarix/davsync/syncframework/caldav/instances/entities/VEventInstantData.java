/*
 * Adapts a biweekly VEvent to the InstantData contract by converting its start, duration,
 * recurrence rule, exception dates and recurrence dates into dmfs rfc5545 values. Each date's raw
 * wall-clock components are paired with the time zone that the optional TimezoneInfo assigns to
 * that property, and DateTimeValue combines them. The duration comes from the DURATION property
 * when one is set. Otherwise it is the span from the start to an end chosen by
 * getEndDateOrMaxDate. Nothing is cached, so each accessor recomputes its value from the two final
 * fields.
 */
package com.meltarix.davsync.syncframework.caldav.instances.entities;

import biweekly.ICalVersion;
import biweekly.component.VEvent;
import biweekly.io.TimezoneAssignment;
import biweekly.io.TimezoneInfo;
import biweekly.io.WriteContext;
import biweekly.io.scribe.property.RecurrenceRuleScribe;
import biweekly.property.DateEnd;
import biweekly.util.DateTimeComponents;
import biweekly.util.ICalDate;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.InstantData;
import com.meltarix.davsync.syncframework.defaults.DateTimeValue;
import com.meltarix.davsync.syncframework.defaults.NullSafeMapped;
import com.meltarix.davsync.syncframework.model.Id;

import java.util.Calendar;
import java.util.Date;

import org.dmfs.jems.iterable.decorators.Expanded;
import org.dmfs.jems.optional.Optional;
import org.dmfs.jems.optional.decorators.Mapped;
import org.dmfs.jems.optional.elementary.NullSafe;
import org.dmfs.jems.single.combined.Backed;
import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.Duration;
import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException;
import org.dmfs.rfc5545.recur.RecurrenceRule;

public final class VEventInstantData implements InstantData {
    /**
     * When this is empty, each NullSafeMapped lookup below has no time zone to supply.
     */
    private final Optional<TimezoneInfo> timezoneInfo;
    private final VEvent event;

    public VEventInstantData(Optional<TimezoneInfo> timezoneInfo, VEvent event) {
        this.timezoneInfo = timezoneInfo;
        this.event = event;
    }

    @Override
    public DateTime dtStart() {
        // Uses DTSTART's raw components and its assigned zone; getDateStart() is dereferenced
        // directly, so the event must carry a DTSTART.
        return new DateTimeValue(
                new NullSafeMapped<>(tzinfoValue -> tzinfoValue.getTimezone(event.getDateStart()), timezoneInfo),
                event.getDateStart().getValue().getRawComponents())
                    .value();
    }

    @Override
    public Duration duration() {
        // Backed returns the DURATION value, reparsed from its text form, when present, and
        // otherwise evaluates the fallback supplier.
        return new Backed<>(
                new Mapped<>(durationValue -> Duration.parse(durationValue.toString()),
                        new NullSafe<>(event.getDuration() == null || event.getDuration().getValue() == null
                                ? null : event.getDuration().getValue())),
                () -> {
                    // The end's zone is looked up from DTEND when it exists, else from DTSTART,
                    // which also covers the synthesized end-of-start-day value; the millisecond
                    // difference is divided by 1000, so a start of 10:00 and an end of 11:30 give
                    // 5400 seconds.
                    int durationInSeconds = (int) ((new DateTimeValue(
                              new NullSafeMapped<>(tzinfoValue -> tzinfoValue.getTimezone(event.getDateEnd() != null ? event.getDateEnd() : event.getDateStart()), timezoneInfo),
                              getRawComponentsFrom(getEndDateOrMaxDate(event).getValue())).value().getTimestamp() - dtStart().getTimestamp())
                                    / 1000);

                    // Splits the seconds into whole days and leftover seconds with a positive
                    // sign, so 90000 seconds becomes 1 day and 3600 seconds.
                    return new Duration(1, durationInSeconds / (60 * 60 * 24), durationInSeconds % (60 * 60 * 24));
                })
                        .value();
    }

    /**
     * When the ICalDate carries no raw components, such as the Calendar-built end date, they are
     * rebuilt from the date value itself.
     */
    protected static DateTimeComponents getRawComponentsFrom(final ICalDate iCalDate){
        final DateTimeComponents dateTimeComponents = iCalDate.getRawComponents();
        return dateTimeComponents == null ? new DateTimeComponents(iCalDate) : dateTimeComponents;
}

    @Override
    public Optional<RecurrenceRule> rRule() {
        return new Mapped<>(recurrence -> {
            try {
                // The RRULE is serialized to text for iCalendar 2.0 with a UTC assignment, then
                // reparsed leniently in RFC 2445 lax mode; a parse failure becomes an
                // IllegalArgumentException naming the rule value.
                return new RecurrenceRule(new RecurrenceRuleScribe().writeText(recurrence,
                        new WriteContext(ICalVersion.V2_0, new TimezoneInfo(), new TimezoneAssignment(DateTime.UTC, "UTC"))),
                        RecurrenceRule.RfcMode.RFC2445_LAX);
            } catch (final InvalidRecurrenceRuleException e) {
                throw new IllegalArgumentException("Can't parse " + recurrence.getValue().toString(), e);
            }
        }, new NullSafe<>(event.getRecurrenceRule()));
    }

    /**
     * Flattens the dates of every EXDATE property into one iterable.
     */
    @Override
    public Iterable<DateTime> exDates() {
        // Each EXDATE property's dates are resolved in that property's own time zone.
        return new Expanded<>(exDate -> new org.dmfs.jems.iterable.decorators.Mapped<>(exDateValue -> new DateTimeValue(
                new NullSafeMapped<>(tzinfoValue -> tzinfoValue.getTimezone(exDate), timezoneInfo),
                exDateValue.getRawComponents()).value(),
                exDate.getValues()), event.getExceptionDates());
    }

    /**
     * Flattens the dates of every RDATE property into one iterable.
     */
    @Override
    public Iterable<DateTime> rDates() {
        // Each RDATE property's dates are resolved in that property's own time zone.
        return new Expanded<>(rDate -> new org.dmfs.jems.iterable.decorators.Mapped<>(rDateValue -> new DateTimeValue(
                   new NullSafeMapped<>(tzinfoValue -> tzinfoValue.getTimezone(rDate), timezoneInfo),
                   rDateValue.getRawComponents()).value(),
                rDate.getDates()), event.getRecurrenceDates());
    }

    @Override
    public Id<InstantData> id() {
        return ID;
    }

    /**
     * Tries three sources in order: a DTEND that has raw components, then the end of the DTSTART
     * day, then the maximum representable date.
     */
    public DateEnd getEndDateOrMaxDate(final VEvent event) {

        // The maximum date is built first so that both the null-event path and the path with
        // neither date can return it.
        final Date maxDate = new Date(Long.MAX_VALUE);
        final ICalDate maxICalDate = new ICalDate(new DateTimeComponents(maxDate), false);
        final DateEnd maxDateEnd = new DateEnd(maxICalDate);
        if (event == null) {
            return maxDateEnd;
        }

        /*
         * if we have a DTEND field, return it
         */
        if (event.getDateEnd() != null
                && event.getDateEnd().getValue() != null
                && event.getDateEnd().getValue().getRawComponents() != null) {

            return event.getDateEnd();
        }

        /*
         * no DTEND, but a DTSTART. We don't know when the event ends, so we assume it ends
         * at the end of the start day.
         */
        if (event.getDateStart() != null
                && event.getDateStart().getValue() != null
                && event.getDateStart().getValue().getRawComponents() != null) {

            final DateTimeComponents startDatetime = event.getDateStart().getValue().getRawComponents();

            // The start's year, month and day are set at 23:59:59 in the JVM's default zone, so a
            // start on day 14 of month 3 ends at 23:59:59 on that day in that zone.
            final Calendar cal = Calendar.getInstance();
            // DateTimeComponents months are 1-based, Calendar months are 0-based
            cal.set(startDatetime.getYear(),
                    startDatetime.getMonth() - 1,
                    startDatetime.getDate(),
                    23,
                    59,
                    59);
            return new DateEnd(cal.getTime());
        }

        /*
         * neither DTEND nor DTSTART, return maxDate
         */
        return maxDateEnd;
    }

}
