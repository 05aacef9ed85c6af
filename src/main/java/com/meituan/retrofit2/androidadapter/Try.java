/*
 * Exactly one side is meaningful: `failure` rejects a null throwable, so `isSuccess` just tests
 * whether the throwable is missing.
 */
package com.meituan.retrofit2.androidadapter;

/** The outcome of a load: a value, or the throwable that stopped it. */
public final class Try<D> {
    private final D value;
    private final Throwable throwable;

    private Try(D value, Throwable throwable) {
        this.value = value;
        this.throwable = throwable;
    }

    public static <D> Try<D> success(D value) {
        // A null value is allowed and still counts as success.
        return new Try<>(value, null);
    }

    public static <D> Try<D> failure(Throwable throwable) {
        if (throwable == null) {
            throw new NullPointerException("throwable == null");
        }
        return new Try<>(null, throwable);
    }

    public boolean isSuccess() {
        return throwable == null;
    }

    public D get() {
        // Null for a failure.
        return value;
    }

    public Throwable throwable() {
        return throwable;
    }
}
