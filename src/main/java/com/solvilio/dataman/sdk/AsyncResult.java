package com.solvilio.dataman.sdk;

import java.util.concurrent.TimeoutException;

/**
 * The result of an operation that completes later.
 */
interface AsyncResult {
    Object get() throws InterruptedException;

    Object get(long timeout) throws InterruptedException, TimeoutException;

    boolean isCompleted();
}
