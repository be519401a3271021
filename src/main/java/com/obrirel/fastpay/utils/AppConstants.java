package com.obrirel.fastpay.utils;

/**
 * Marker interface implemented by AppApiUrl.
 */
public interface AppConstants {
}
