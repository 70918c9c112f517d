/*
 * Neither the delegate's value nor the mapped result is stored: each isPresent call and each value
 * call applies the function anew, so checking and then reading runs it twice.
 */
package com.meltarix.davsync.syncframework.defaults;

import org.dmfs.jems.function.Function;
import org.dmfs.jems.optional.Optional;

import java.util.NoSuchElementException;

/**
 * The mapped value of another {@link Optional}. Unlike a plain mapping it is absent when the function returns null.
 */
public final class NullSafeMapped<From, To> implements Optional<To> {
    private final Function<? super From, ? extends To> function;
    private final Optional<? extends From> delegate;

    public NullSafeMapped(Function<? super From, ? extends To> function, Optional<? extends From> delegate) {
        this.function = function;
        this.delegate = delegate;
    }

    @Override
    public boolean isPresent() {
        return delegate.isPresent() && function.value(delegate.value()) != null;
    }

    @Override
    public To value() throws NoSuchElementException {
        // An absent delegate fails in delegate.value(); a null result fails here, which matches
        // isPresent.
        final To result = function.value(delegate.value());
        if (result == null) {
            throw new NoSuchElementException("Mapped value is null");
        }
        return result;
    }
}
