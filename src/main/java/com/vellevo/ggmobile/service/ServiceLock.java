package com.vellevo.ggmobile.service;

/**
 * State of the purchases waiting for server validation, stored by name in the settings.
 */
public enum ServiceLock {
    /** Nothing is pending. */
    NONE,
    /** A validation request is in flight in the foreground; the billing service stays away. */
    CONCURRENT,
    /** Stored purchases still need validation; the billing service may send them. */
    WORK
}
