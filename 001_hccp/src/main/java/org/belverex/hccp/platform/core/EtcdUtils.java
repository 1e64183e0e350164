/*
 * Helpers for etcd: leader election through a create-if-absent transaction, and splitting of
 * endpoint lists.
 */
package org.belverex.hccp.platform.core;

import io.etcd.jetcd.ByteSequence;
import io.etcd.jetcd.KV;
import io.etcd.jetcd.op.Cmp;
import io.etcd.jetcd.op.CmpTarget;
import io.etcd.jetcd.op.Op;
import io.etcd.jetcd.options.PutOption;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;

public class EtcdUtils {

  public static boolean elect(KV kvClient, String key, byte[] value, long leaseId) throws ExecutionException, InterruptedException {
    return elect(kvClient, ByteSequence.from(key, StandardCharsets.UTF_8), ByteSequence.from(value), leaseId);
  }

  public static boolean elect(KV kvClient, ByteSequence key, ByteSequence value, long leaseId) throws ExecutionException, InterruptedException {
    // Version 0 means the key does not exist, so only the first caller writes it. The key is tied
    // to the lease and vanishes when the lease expires; until then, later callers get false.
    return kvClient.txn()
        .If(new Cmp(key, Cmp.Op.EQUAL, CmpTarget.version(0)))
        .Then(Op.put(key, value, PutOption.newBuilder().withLeaseId(leaseId).build()))
        .commit().get().isSucceeded();
  }

  public static String[] parseEndpoints(String endpoints) {
    // Plain comma split without trimming. "a:1,b:2" gives two entries, while "a:1, b:2" keeps the
    // leading space on the second entry.
    return endpoints.split(",");
  }
}
