/*
 * Keeps one lazily made instance holding one TransactionListener. Setting a listener replaces any
 * earlier one, and isListenerRegistered reports whether one is held.
 */
package com.obrirel.fastpay.activity_upi;

/**
 * Holds the one listener told how a UPI payment ended.
 */
public class Singleton2 {

    public interface TransactionListener {
        void onAppNotFound();

        void onTransactionSuccess();

        void onTransactionSubmitted();

        void onTransactionFailed();

        void onTransactionCancelled();
    }

    private static Singleton2 instance;

    private TransactionListener listener;

    private Singleton2() {
    }

    /**
     * Synchronized, so concurrent first calls still make only one instance.
     */
    public static synchronized Singleton2 getInstance() {
        if (instance == null) {
            instance = new Singleton2();
        }
        return instance;
    }

    public TransactionListener getListener() {
        return listener;
    }

    /** Registers the listener; null unregisters it. */
    public void setListener(TransactionListener listener) {
        this.listener = listener;
    }

    public boolean isListenerRegistered() {
        return listener != null;
    }
}
