/*
 * Records the outcome of one asynchronous send. A caller blocks in awaitCompletion until complete,
 * fail, abort or succeed counts down a one-shot latch. abort and succeed pick their outcome code
 * from the phase at that moment, so markWriting or resetPhase must run first to get the intended
 * code.
 */
package org.belverex.hccp.platform.core;

import io.netty.buffer.ByteBuf;

import java.util.concurrent.CountDownLatch;

final class AsyncResponse {

    /**
     * The count is one, so the first completing call releases every waiter. Later calls still
     * change fields, but the latch stays at zero.
     */
    private CountDownLatch latch = new CountDownLatch(1);

    private ByteBuf buffer;

    private int state = AsyncResponse.Status.INITIAL;

    private int phase = AsyncResponse.Phase.IDLE;

    private Throwable error = null;

    private String message = "";

    AsyncResponse() {

    }

    AsyncResponse setBuffer(ByteBuf buffer) {
        this.buffer = buffer;
        return this;
    }

    ByteBuf getBuffer() {
        return buffer;
    }

    Throwable getError() {
        return this.error;
    }

    int getState() {
        return this.state;
    }

    /**
     * Keeps waiting through interrupts and restores the interrupt flag afterwards. Only a
     * completion call releases the caller, yet the caller can still see that it was interrupted.
     */
    void awaitCompletion() {
        boolean released = false;
        boolean interrupted = false;
        while (!released) {
            try {
                this.latch.await();
                released = true;
            } catch (InterruptedException ex) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    void resetPhase() {
        this.phase = Phase.IDLE;
    }

    void markWriting() {
        this.phase = Phase.ACTIVE;
    }

    void complete() {
        this.phase = Phase.COMPLETE;
        this.state = Status.DONE;
        this.latch.countDown();
    }

    /**
     * Stores the error and releases waiters without changing state or phase.
     */
    void fail(Throwable error) {
        this.error = error;
        this.latch.countDown();
    }

    /**
     * Abort while IDLE gives FAILED and after markWriting gives ABORTED. After complete the phase
     * is COMPLETE, so the state stays DONE.
     */
    void abort(Throwable error) {
        this.error = error;

        if (this.phase == Phase.IDLE) {
            this.state = Status.FAILED;
        }

        if (this.phase == Phase.ACTIVE) {
            this.state = Status.ABORTED;
        }
        this.latch.countDown();
    }

    /**
     * With phase IDLE this gives SENT, and after markWriting it gives RECEIVED. In the COMPLETE
     * phase the state is left as it was.
     */
    void succeed() {

        if (this.phase == Phase.IDLE) {
            this.state = Status.SENT;
        }

        if (this.phase == Phase.ACTIVE) {
            this.state = Status.RECEIVED;
        }

        this.latch.countDown();
    }

    String getMessage() {
        return message;
    }

    void setMessage(String message) {
        this.message = message;
    }

    static final class Status {

        public static final int INITIAL = 6;

        public static final int DONE = 1;

        public static final int SENT = 2;

        public static final int RECEIVED = 4;

        public static final int FAILED = 3;

        public static final int ABORTED = 5;

        private Status() {

        }
    }

    static final class Phase {

        public static final int IDLE = 1;

        public static final int ACTIVE = 2;

        public static final int COMPLETE = 3;

        private Phase() {

        }
    }
}
