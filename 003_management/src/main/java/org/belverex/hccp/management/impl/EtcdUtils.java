/*
 * Static etcd helpers: an election that atomically claims a key only when it does not exist yet,
 * binding it to a lease, and splitting of a comma-separated endpoint list.
 */
package org.belverex.hccp.management.impl;

import io.etcd.jetcd.ByteSequence;
import io.etcd.jetcd.KV;
import io.etcd.jetcd.kv.TxnResponse;
import io.etcd.jetcd.op.Cmp;
import io.etcd.jetcd.op.CmpTarget;
import io.etcd.jetcd.op.Op;
import io.etcd.jetcd.options.PutOption;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

public class EtcdUtils {

    public static boolean elect(KV kv, String key, byte[] data, long lease) throws ExecutionException,
            InterruptedException
    {
        // The key is encoded as UTF-8 and the data is wrapped as raw bytes before delegating to
        // the ByteSequence overload.
        return elect(kv, ByteSequence.from(key, StandardCharsets.UTF_8), ByteSequence.from(data), lease);
    }

    /**
     * Puts the key with the given lease only if it does not exist yet (version 0).
     */
    public static boolean elect(KV kv, ByteSequence key, ByteSequence data, long lease) throws ExecutionException,
            InterruptedException
    {
        // Version 0 matches only a key that is absent. With no Else branch, an existing key is
        // left untouched and the transaction reports failure.
        CompletableFuture<TxnResponse> completableFuture = kv.txn()
                .If(new Cmp(key, Cmp.Op.EQUAL, CmpTarget.version(0)))
                .Then(Op.put(key, data, PutOption.newBuilder().withLeaseId(lease).build()))
                .commit();
        // Blocks until the commit completes; transport or server errors surface as
        // ExecutionException.
        TxnResponse response = completableFuture.get();
        return response.isSucceeded();
    }

    public static String[] parseEndpoints(String endpoints)
    {
        // Entries are not trimmed, so "a, b" yields " b". Trailing empty entries are dropped by
        // String.split.
        return endpoints.split(",");
    }

}
