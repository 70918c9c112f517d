package com.meltarix.davsync.syncframework.contracts.calendars.entities;

import com.meltarix.davsync.syncframework.model.Id;

import org.dmfs.jems.optional.Optional;
import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.Duration;
import org.dmfs.rfc5545.recur.RecurrenceRule;

/**
 * The timing of a calendar entity: its start, duration and recurrence (RRULE, EXDATEs, RDATEs).
 */
public interface InstantData {

    Id<InstantData> ID = new Id<InstantData>() {
        @Override
        public String toString() {
            return "InstantData";
        }
    };

    DateTime dtStart();

    Duration duration();

    Optional<RecurrenceRule> rRule();

    Iterable<DateTime> exDates();

    Iterable<DateTime> rDates();

    Id<InstantData> id();
}
