package com.bun.supplier;

/**
 * Stand-in for the MSA OAID library's id holder (not served by the registry).
 */
public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
