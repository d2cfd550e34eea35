/*
 * Immutable pair that serializes only when both values do. It defines no equals or hashCode, so
 * two pairs compare by identity.
 */
package com.pelvemex.platform.dataTransfer;

import java.io.Serializable;

/**
 * An ordered pair of values.
 */
public class Tuple<T0, T1> implements Serializable {
    private final T0 t0;
    private final T1 t1;

    public Tuple(T0 t0, T1 t1) {
        this.t0 = t0;
        this.t1 = t1;
    }

    public T0 getT0() {
        return t0;
    }

    public T1 getT1() {
        return t1;
    }
}
