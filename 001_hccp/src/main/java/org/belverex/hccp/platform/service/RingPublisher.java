/*
 * Writes messages into a Disruptor ring of MessageEvent slots for the ring's consumers.
 */
package org.belverex.hccp.platform.service;

import com.lmax.disruptor.RingBuffer;

import org.belverex.hccp.platform.common.msg.Message;
import org.belverex.hccp.platform.common.msg.PlatformMessage;

class RingPublisher {

    private RingBuffer<MessageEvent> ringBuffer;

    /**
     * The no-argument form leaves the ring null, so publishMessage needs an instance built with a
     * ring.
     */
    RingPublisher() {
    }

    RingPublisher(RingBuffer<MessageEvent> ringBuffer) {
        this.ringBuffer = ringBuffer;
    }

    final void publishMessage(Message message) {
        long next = ringBuffer.next();
        try {
            MessageEvent event = ringBuffer.get(next);
            event.setMessage(message);
        } finally {
            // Publishing in finally releases the claimed sequence even if setting the message
            // throws; a claimed but unpublished sequence would stall consumers waiting on it.
            ringBuffer.publish(next);
        }

    }

    static void reset() {

    }

    static void logMessage(Message message) {

    }

    static void logTransaction(Transaction transaction) {

    }

    static void logJob(Job job) {

    }

    static void logStatements(JdbcPreparedStatementDataManipulationSet set) {

    }

    static void logExternalProcess(ExternalProcess process) {

    }

    public static void putTraceNo(PlatformMessage message) {
    }
}
