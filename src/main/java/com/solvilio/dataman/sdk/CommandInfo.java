/*
 * Tracks one outstanding command sent to a DataManSystem: its id, text, optional binary payload,
 * timeout and eventual DmccResponse. Threads block in get() or get(timeout) on a private lock
 * until setComplete or setError records a result. The first of those to run wins, and later calls
 * are ignored. As a Runnable it serves as the timeout task: run() takes the command out of the
 * system's pending map and fails it with a TimeoutException.
 */
package com.solvilio.dataman.sdk;

import java.util.Date;
import java.util.concurrent.TimeoutException;

final class CommandInfo implements AsyncResult, Runnable
{
    /**
     * Guards mResponse, mException and mCompleted, and is the monitor that waiting threads sleep
     * on.
     */
    private final Object lockObject;
    DataManSystem mDataManSystem;
    private byte[] mBinaryData;
    private String mCommand;
    /**
     * Volatile so that isCompleted and the unlocked check in run() see the latest value. It only
     * ever goes from false to true.
     */
    private volatile boolean mCompleted;
    private boolean mExpectBinaryResponse;
    private int mId;
    private int mTimeout;
    private Exception mException;
    DmccResponse mResponse;
    DataManSystem.OnResponseReceivedListener mOnResponseReceivedListener;
    /**
     * Roundtrip time is measured from construction to completion: built at 1000 ms and completed
     * at 1250 ms gives 250 ms.
     */
    protected Date mStartTime;
    
    CommandInfo(final DataManSystem dataManSystem, final int id, final String command, final byte[] binaryData, final int timeout, final boolean expectBinaryResponse, final DataManSystem.OnResponseReceivedListener onResponseReceivedListener) {
        this.lockObject = new Object();
        this.mDataManSystem = dataManSystem;
        this.mId = id;
        this.mCommand = command;
        this.mBinaryData = binaryData;
        this.mTimeout = timeout;
        this.mExpectBinaryResponse = expectBinaryResponse;
        this.mOnResponseReceivedListener = onResponseReceivedListener;
        this.mStartTime = new Date();
    }
    
    private void log(final String tag, final String message) {
        final Logger logger = this.mDataManSystem.getLogger();
        if (logger == null || !logger.isEnabled()) {
            return;
        }
        logger.log(tag, message);
    }
    
    @Override
    public final Object get() throws InterruptedException {
        synchronized (this.lockObject) {
            // A loop rather than an if, so a spurious wakeup goes back to waiting. A failed
            // command returns the response built by setError instead of throwing.
            while (!this.mCompleted) {
                this.log("CommandInfo.get", String.format("Waiting for command \"%s\" [#%d] to complete.", this.mCommand, this.mId));
                this.lockObject.wait();
            }
            return this.mResponse;
        }
    }
    
    final byte[] getBinaryData() {
        return this.mBinaryData;
    }
    
    @Override
    public final DmccResponse get(final long timeout) throws InterruptedException, TimeoutException {
        synchronized (this.lockObject) {
            // Waits only once, so a wakeup before completion is reported as a timeout. Per
            // Object.wait, the timeout is in milliseconds and 0 means no limit.
            if (!this.mCompleted) {
                this.log("CommandInfo.get", String.format("Waiting for command \"%s\" [#%d] to complete with timeout = %d.", this.mCommand, this.mId, timeout));
                this.lockObject.wait(timeout);
                if (!this.mCompleted) {
                    this.log("CommandInfo.get", String.format("Waiting timed out for command \"%s\" [#%d]", this.mCommand, this.mId));
                    throw new TimeoutException();
                }
            }
            return this.mResponse;
        }
    }
    
    final String getCommand() {
        return this.mCommand;
    }
    
    final Exception getException() {
        return this.mException;
    }
    
    final boolean getExpectBinaryResponse() {
        return this.mExpectBinaryResponse;
    }
    
    final int getId() {
        return this.mId;
    }
    
    final int getTimeout() {
        return this.mTimeout;
    }
    
    @Override
    public final boolean isCompleted() {
        return this.mCompleted;
    }
    
    @Override
    public final void run() {
        // Unlocked early exit; the removal under the lock settles any race with a concurrent
        // completion.
        if (!this.mCompleted) {
            synchronized (this.lockObject) {
                // A null from remove means the id is no longer pending, so this timeout does
                // nothing.
                if (this.mDataManSystem.getPendingCommands().remove(Integer.valueOf(this.mId)) == null) {
                    return;
                }
            }
            this.log("CommandInfo.run", String.format("Command \"%s\" [#%d] timed out, removing from queue.", this.mCommand, this.mId));
            // Runs after the lock is released; setError re-checks mCompleted and drops the timeout
            // if a result arrived in between.
            this.setError(new TimeoutException());
        }
    }
    
    final void setComplete(final DmccResponse response) {
        synchronized (this.lockObject) {
            // First result wins: a success arriving after a timeout, or a timeout after a success,
            // is dropped here.
            if (this.mCompleted) {
                return;
            }
            this.log("CommandInfo.setComplete", String.format("Command \"%s\" [#%d] completed successfully.", this.mCommand, this.mId));
            final Date date = new Date();
            this.mResponse = response;
            // response must not be null, or this throws while holding the lock.
            response.setCommandRoundtripTime(date.getTime() - this.mStartTime.getTime());
            this.mCompleted = true;
            // notifyAll wakes every thread waiting in get().
            this.lockObject.notifyAll();
            if (this.mOnResponseReceivedListener != null) {
                // Hands this command to a DisconnectTask through the system's handler instead of
                // calling mOnResponseReceivedListener directly.
                this.mDataManSystem.getHandler().post(new AbstractSystemConnector.DisconnectTask(5, this));
            }
        }
    }
    
    final void setError(final Exception exception) {
        synchronized (this.lockObject) {
            if (this.mCompleted) {
                return;
            }
            this.log("CommandInfo.setError", String.format("Command \"%s\" [#%d] completed with error.", this.mCommand, this.mId));
            final Date date = new Date();
            this.mException = exception;
            (this.mResponse = new DmccResponse(exception)).setCommandRoundtripTime(date.getTime() - this.mStartTime.getTime());
            this.mCompleted = true;
            this.lockObject.notifyAll();
            if (this.mOnResponseReceivedListener != null) {
                this.mDataManSystem.getHandler().post(new AbstractSystemConnector.DisconnectTask(5, this));
            }
        }
    }
}
