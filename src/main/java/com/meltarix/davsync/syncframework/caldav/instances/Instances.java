/*
 * Iterates the start times of a calendar entity's instances, built from its InstantData by
 * lib-recur's RecurrenceSet: the RRULE expansion, or DTSTART alone when there is no rule, joined
 * with the RDATEs and with the EXDATEs removed. Each iterator call builds a new set, so iterations
 * are independent of one another. Results come back in the start's time zone, or as all-day values
 * when the start is all-day.
 */
package com.meltarix.davsync.syncframework.caldav.instances;

import biweekly.ICalendar;
import biweekly.component.VEvent;

import com.meltarix.davsync.syncframework.caldav.instances.entities.VEventInstantData;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.InstantData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dmfs.jems.optional.Optional;
import org.dmfs.jems.optional.elementary.Present;
import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.recur.RecurrenceRule;
import org.dmfs.rfc5545.recurrenceset.RecurrenceList;
import org.dmfs.rfc5545.recurrenceset.RecurrenceRuleAdapter;
import org.dmfs.rfc5545.recurrenceset.RecurrenceSet;
import org.dmfs.rfc5545.recurrenceset.RecurrenceSetIterator;

/**
 * The start times of the instances of a calendar entity, in order: DTSTART and the instances of its RRULE (or DTSTART
 * alone without one), plus the RDATEs, minus the EXDATEs. Each instance lasts {@link InstantData#duration()}.
 * An RRULE without COUNT or UNTIL gives an endless iteration.
 */
public final class Instances implements Iterable<DateTime> {
    private final InstantData instantData;

    public Instances(ICalendar calendar, VEvent event) {
        // The calendar's time zone info is always passed as present, for resolving the event's
        // dates.
        this(new VEventInstantData(new Present<>(calendar.getTimezoneInfo()), event));
    }

    public Instances(InstantData instantData) {
        this.instantData = instantData;
    }

    @Override
    public Iterator<DateTime> iterator() {
        final DateTime start = instantData.dtStart();
        final Optional<RecurrenceRule> rule = instantData.rRule();
        final RecurrenceSet recurrenceSet = new RecurrenceSet();
        // Without a rule, the start is the only regular instance; with a rule, the instances come
        // from the rule, expanded from the start that is given to the iterator below.
        recurrenceSet.addInstances(rule.isPresent()
                ? new RecurrenceRuleAdapter(rule.value())
                : new RecurrenceList(new long[] { start.getTimestamp() }));
        recurrenceSet.addInstances(new RecurrenceList(timestamps(instantData.rDates())));
        recurrenceSet.addExceptions(new RecurrenceList(timestamps(instantData.exDates())));
        // Expansion runs in the start's time zone, beginning at its timestamp.
        final RecurrenceSetIterator instances = recurrenceSet.iterator(start.getTimeZone(), start.getTimestamp());

        return new Iterator<DateTime>() {
            @Override
            public boolean hasNext() {
                return instances.hasNext();
            }

            @Override
            public DateTime next() {
                final long timestamp = instances.next();
                // Timestamps are turned back into DateTime values: through toAllDay for an all-day
                // start, otherwise with the start's calendar metrics and time zone.
                return start.isAllDay()
                        ? new DateTime(timestamp).toAllDay()
                        : new DateTime(start.getCalendarMetrics(), start.getTimeZone(), timestamp);
            }
        };
    }

    /**
     * Copies the timestamps into a long array for RecurrenceList; an empty iterable gives an empty
     * array, which adds nothing.
     */
    private static long[] timestamps(final Iterable<DateTime> dateTimes) {
        final List<Long> values = new ArrayList<>();
        for (final DateTime dateTime : dateTimes) {
            values.add(dateTime.getTimestamp());
        }
        final long[] result = new long[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }
}
