package com.bun.supplier;

/**
 * Stand-in for the MSA OAID library's callback (not served by the registry).
 */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
