/*
 * Contract for one adapter change; execute returns whether it took effect.
 */
package com.pelbetec.gesturerecycler.transactions;

public interface AdapterTransaction {
    boolean execute();
}
