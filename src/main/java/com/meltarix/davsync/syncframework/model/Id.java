package com.meltarix.davsync.syncframework.model;

/**
 * Identifies a kind of entity data. The type parameter ties the id to the data type it names; ids are compared by
 * identity.
 */
public interface Id<T> {
}
