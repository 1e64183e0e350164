/*
 * Shared constants for the platform core: etcd keys and namespace, command names, timeouts and
 * framing values.
 */
package org.belverex.hccp.platform.core;

import io.etcd.jetcd.ByteSequence;

import java.nio.charset.StandardCharsets;

public class InfrasConstants {

    private static String noTicket = "NO_TICKET";

    private static String elementalMetaPath = "/SERVICE/ELEMENTAL/META";

    /**
     * This key is relative to platformCoreNamespace, because clients built with that namespace
     * prefix every key with it.
     */
    static final ByteSequence elementalMetaKey = ByteSequence.from(elementalMetaPath, StandardCharsets.UTF_8);

    private static String registrationMetaPath = "/SERVICE/SVC-REGISTRATION/META";

    static final ByteSequence registrationMetaKey = ByteSequence.from(registrationMetaPath, StandardCharsets.UTF_8);

    static final ByteSequence platformCoreNamespace = ByteSequence.from("/HCCP/PLATFORM/CORE", StandardCharsets.UTF_8);

    private static ByteSequence managementKey = ByteSequence.from("/HCCP/MANAGEMENT", StandardCharsets.UTF_8);

    /**
     * Matches the command literal sent by getNextSequence, just as elementalType matches the one
     * sent by getElemental.
     */
    private static String sequenceType = "SEQN";

    private static String elementalType = "ELMT";

    private static String serviceTicketType = "SVTK";

    /**
     * Equals the timeout literal that EtcdElementalServiceClient passes to each exchange.
     */
    private static int timeoutMillis = 3000;

    private static int defaultTtlSeconds = 600;

    private static int maxFrameSize = 32766;

    static byte[] headerBytes = new byte[]{Byte.MAX_VALUE, -1, -1, -1};

    static char delimiter = ';';

    private static int maxSequence = 0x7ffffffe;
}
