/*
 * Builds and parses the UTF-8 etcd key layout used by the management layer, and converts between
 * strings, JSON values and ByteSequence. Per-application data lives under "/APPLICATION/<app>/..."
 * (services, instance meta and status, listener meta and status, commands, master election).
 * Application entries sit under "/APPLICATIONS/<app>", and endpoints under "/SERVICE-ENDPOINTS/".
 * Prefix builders return the same text as the key builders minus the trailing id, so a range read
 * on a prefix covers every matching key. The two parsers reverse the services and command layouts.
 */
package org.belverex.hccp.management.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import io.etcd.jetcd.ByteSequence;
import io.etcd.jetcd.KeyValue;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

final class EtcdKeys {

    private static final Charset CHARSET = StandardCharsets.UTF_8;
    private static ByteSequence rootKey;
    private static final String MANAGEMENT_ROOT = "/HCCP/MANAGEMENT";
    static final ByteSequence MANAGEMENT_ROOT_KEY = ByteSequence.from(MANAGEMENT_ROOT,
            StandardCharsets.UTF_8);
    private static final String APPLICATIONS_PREFIX = "/APPLICATIONS/";
    private static final String APPLICATION_PREFIX = "/APPLICATION/";
    private static final String SERVICES_SEGMENT = "/SERVICES/";
    /**
     * Cached so the parsers can skip past the segment without recomputing its length.
     */
    private static final int SERVICES_SEGMENT_LENGTH = SERVICES_SEGMENT.length();
    private static final String INSTANCE_META_PREFIX = "/SERVICE/INSTANCE/META/";
    private static final String COMMAND_INSTANCE_PREFIX = "/SERVICE/COMMAND/INSTANCE/";
    private static final int COMMAND_PREFIX_LENGTH = COMMAND_INSTANCE_PREFIX.length();

    private static String SHUTDOWN_COMMAND_NAME = "HCCP:MANAGEMENT:COMMAND:SERVICE:INSTANCE:SHUTDOWN";

    private static String ONLINE_COMMAND_NAME = "HCCP:MANAGEMENT:COMMAND:SERVICE:LISTENER:ONLINE";

    private static String OFFLINE_COMMAND_NAME = "HCCP:MANAGEMENT:COMMAND:SERVICE:LISTENER:OFFLINE";

    private static String MASTER_ELECTION_PATH = "/SERVICE/MASTER/ELECTION";

    static String decode(ByteSequence bytes)
    {
        return bytes.toString(CHARSET);
    }

    static ByteSequence encode(String value)
    {
        return ByteSequence.from(value, CHARSET);
    }

    /**
     * Writes the value as UTF-8 JSON bytes using fastjson's global serialize config and default
     * features, with no filters and no date format.
     */
    static ByteSequence serialize(Object value)
    {
        return ByteSequence.from(JSON.toJSONBytes(CHARSET, value, SerializeConfig.globalInstance, null, null,
                JSON.DEFAULT_GENERATE_FEATURE, SerializerFeature.EMPTY));
    }

    /**
     * For app "a" this yields "/APPLICATION/a/SERVICES/", the prefix of every serviceKey for that
     * application.
     */
    static ByteSequence servicesPrefix(String applicationId)
    {
        return ByteSequence.from(APPLICATION_PREFIX + applicationId + SERVICES_SEGMENT, CHARSET);
    }

    /**
     * Returns everything after the first "/SERVICES/", so a service id that contains slashes comes
     * back whole. Example: "/APPLICATION/a/SERVICES/orders" gives index 14 and start 24, returning
     * "orders". The result is null when the segment is missing, begins at position 0, or has
     * nothing after it.
     */
    public static String extractServiceId(ByteSequence bytes)
    {
        final String path = bytes.toString(CHARSET);
        final int length = path.length();
        final int index = path.indexOf(SERVICES_SEGMENT);
        if (index > 0 && (length > (index + SERVICES_SEGMENT_LENGTH))) {
            return path.substring(index + SERVICES_SEGMENT_LENGTH);
        }
        else {
            return null;
        }
    }

    /**
     * Uses the plural "/APPLICATIONS/" tree, which is separate from the "/APPLICATION/<app>" tree
     * used by the other builders.
     */
    static ByteSequence applicationsKey(String applicationId)
    {
        return ByteSequence.from(APPLICATIONS_PREFIX + applicationId, CHARSET);
    }

    static ByteSequence serviceKey(String applicationId, String serviceId)
    {
        return ByteSequence.from(APPLICATION_PREFIX + applicationId + SERVICES_SEGMENT + serviceId, CHARSET);
    }

    /**
     * Example: app "a" and instance "i1" give "/APPLICATION/a/SERVICE/INSTANCE/META/i1".
     */
    static ByteSequence instanceMetaKey(String applicationId, String instanceId)
    {
        return ByteSequence.from(APPLICATION_PREFIX + applicationId + INSTANCE_META_PREFIX + instanceId, CHARSET);
    }

    static ByteSequence instanceMetaPrefix(String applicationId)
    {
        return ByteSequence.from(APPLICATION_PREFIX + applicationId + INSTANCE_META_PREFIX, CHARSET);
    }

    static String applicationPath(String applicationId)
    {
        return APPLICATION_PREFIX + applicationId;
    }

    static String applicationsPrefix()
    {
        return APPLICATIONS_PREFIX;
    }

    static ByteSequence instanceStatusKey(String applicationId, String instanceId)
    {
        return ByteSequence.from(String.format("%s/SERVICE/INSTANCE/STATUS/%s", applicationPath(applicationId),
                instanceId), CHARSET);
    }

    static ByteSequence listenerMetaKey(String applicationId, String instanceId, String listenerId)
    {
        return ByteSequence.from(String.format("%s/SERVICE/INSTANCE/%s/LISTENER/META/%s",
                applicationPath(applicationId), instanceId, listenerId), CHARSET);
    }

    static ByteSequence listenerStatusKey(String applicationId, String instanceId, String listenerId)
    {
        return ByteSequence.from(String.format("%s/SERVICE/INSTANCE/%s/LISTENER/STATUS/%s",
                applicationPath(applicationId), instanceId, listenerId), CHARSET);
    }

    /**
     * Lives outside the per-application tree: "/SERVICE-ENDPOINTS/<app>/<instance>/<listener>".
     */
    static ByteSequence serviceEndpointKey(String applicationId, String instanceId, String listenerId)
    {
        return ByteSequence.from(String.format("/SERVICE-ENDPOINTS/%s/%s/%s",
                applicationId, instanceId, listenerId), CHARSET);
    }

    /**
     * Ends with a slash, so a range read for instance "i1" does not also match listeners of an
     * instance such as "i10".
     */
    static ByteSequence listenerMetaPrefix(String applicationId, String instanceId)
    {
        return ByteSequence.from(String.format("%s/SERVICE/INSTANCE/%s/LISTENER/META/",
                applicationPath(applicationId), instanceId), CHARSET);
    }

    static ByteSequence commandKey(String applicationId, String instanceId)
    {
        return ByteSequence.from(String.format("%s/SERVICE/COMMAND/INSTANCE/%s",
                applicationPath(applicationId), instanceId), CHARSET);
    }

    /**
     * Adds "/LISTENER/<listener>" to the instance command key; parseCommand relies on that segment
     * to tell listener commands apart.
     */
    static ByteSequence commandListenerKey(String applicationId, String instanceId, String listenerId)
    {
        return ByteSequence.from(String.format("%s/SERVICE/COMMAND/INSTANCE/%s/LISTENER/%s",
                applicationPath(applicationId), instanceId, listenerId), CHARSET);
    }

    /**
     * Finds the command prefix anywhere after position 0 and splits what follows it. Example:
     * ".../SERVICE/COMMAND/INSTANCE/i1/LISTENER/l7" gives suffix "i1/LISTENER/l7", type LISTENER,
     * instance "i1" (up to the first slash) and listener "l7" (after the last slash).
     * ".../INSTANCE/i1" gives type INSTANCE with instance "i1". Keys without the prefix give null,
     * and SERVICE is never assigned here.
     */
    static ServiceCommand parseCommand(KeyValue kv)
    {
        final String key = decode(kv.getKey());
        final int i = key.indexOf(COMMAND_INSTANCE_PREFIX);
        if (i > 0) {
            final String substring = key.substring(i);
            final ServiceCommand serviceCommand = new ServiceCommand();
            final String suffix = substring.substring(COMMAND_PREFIX_LENGTH);
            if (suffix.contains("/LISTENER/")) {
                serviceCommand.commandType = ServiceCommand.CommandType.LISTENER;
                serviceCommand.instanceId = suffix.substring(0, suffix.indexOf("/"));
                serviceCommand.listenerId = suffix.substring(suffix.lastIndexOf("/") + 1);
            }
            else {
                serviceCommand.commandType = ServiceCommand.CommandType.INSTANCE;
                serviceCommand.instanceId = suffix;
            }
            // The stored value is decoded as UTF-8 text and not parsed further.
            serviceCommand.value = decode(kv.getValue());
            return serviceCommand;
        }

        return null;
    }

    /**
     * Builds exactly the same key as commandKey.
     */
    static ByteSequence commandInstancePath(String applicationId, String instanceId)
    {
        return ByteSequence.from(String.format("%s/SERVICE/COMMAND/INSTANCE/%s",
                applicationPath(applicationId), instanceId), CHARSET);
    }

    /**
     * Example: app "a" and service "s" give "/APPLICATION/a/SERVICE/MASTER/ELECTION/s".
     */
    static ByteSequence masterElectionKey(String applicationId, String serviceId)
    {
        return ByteSequence.from(String.format("%s%s/%s", applicationPath(applicationId),
                MASTER_ELECTION_PATH,
                serviceId), StandardCharsets.UTF_8);
    }

}
