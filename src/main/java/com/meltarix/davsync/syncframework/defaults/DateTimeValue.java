package com.meltarix.davsync.syncframework.defaults;

import biweekly.io.TimezoneAssignment;
import biweekly.util.DateTimeComponents;

import org.dmfs.jems.optional.Optional;
import org.dmfs.jems.single.Single;
import org.dmfs.rfc5545.DateTime;

/**
 * The lib-recur {@link DateTime} of a biweekly date value: all-day for a date without time, UTC for a UTC value, in
 * the assigned time zone if there is one, floating otherwise.
 */
public final class DateTimeValue implements Single<DateTime> {
    private final Optional<TimezoneAssignment> timezone;
    private final DateTimeComponents components;

    public DateTimeValue(Optional<TimezoneAssignment> timezone, DateTimeComponents components) {
        this.timezone = timezone;
        this.components = components;
    }

    @Override
    public DateTime value() {
        // biweekly months are 1-based, lib-recur months are 0-based
        final int month = components.getMonth() - 1;
        if (!components.hasTime()) {
            return new DateTime(components.getYear(), month, components.getDate());
        }
        if (components.isUtc()) {
            return new DateTime(DateTime.UTC, components.getYear(), month, components.getDate(),
                    components.getHour(), components.getMinute(), components.getSecond());
        }
        if (timezone.isPresent()) {
            return new DateTime(timezone.value().getTimeZone(), components.getYear(), month, components.getDate(),
                    components.getHour(), components.getMinute(), components.getSecond());
        }
        return new DateTime(components.getYear(), month, components.getDate(),
                components.getHour(), components.getMinute(), components.getSecond());
    }
}
