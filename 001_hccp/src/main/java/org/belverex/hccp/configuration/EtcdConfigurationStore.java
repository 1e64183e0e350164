/*
 * Keeps configuration entries in an etcd cluster through one jetcd client that the constructor
 * builds and every later call shares. load fills an EtcdConfigurationStoreEntry with the key's
 * value and its create and modify revisions. save writes the value back in a transaction that
 * checks both revisions, so a caller loads before saving. save, load and exists block until etcd
 * answers, and the errors they catch are wrapped in ConfigurationStoreException.
 */
package org.belverex.hccp.configuration;

import io.etcd.jetcd.ByteSequence;
import io.etcd.jetcd.Client;
import io.etcd.jetcd.ClientBuilder;
import io.etcd.jetcd.KV;
import io.etcd.jetcd.KeyValue;
import io.etcd.jetcd.Lease;
import io.etcd.jetcd.kv.GetResponse;
import io.etcd.jetcd.kv.TxnResponse;
import io.etcd.jetcd.op.Cmp;
import io.etcd.jetcd.op.CmpTarget;
import io.etcd.jetcd.op.Op;
import io.etcd.jetcd.options.GetOption;
import io.etcd.jetcd.options.PutOption;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang3.StringUtils;

final class EtcdConfigurationStore implements ConfigurationStore {
	private String endpoints;
	private String namespace;
	private Client client;
    private KV kv;
    private Lease lease;

    /**
     * 类似这样 "http://localhost:2379"
     * 多个地址用逗号分隔
     * @param endpoints1
     */
    EtcdConfigurationStore(String endpoints1, String namespace1) {
        ClientBuilder builder;
    	(builder = Client.builder()).endpoints(StringUtils.split(endpoints1, ','));
    	// A null, empty or whitespace-only namespace is ignored; otherwise the untrimmed text, in
    	// UTF-8, becomes the prefix jetcd adds to every key.
    	if (StringUtils.trimToNull(namespace1) != null) {
    		builder.namespace(ByteSequence.from(namespace1, StandardCharsets.UTF_8));
    	}
        client = builder.build();
        kv = client.getKVClient();
        client.getLeaseClient();
    }

	@Override
	public ConfigurationStoreEntry entry(String key,
			boolean createIfNotExists) throws ConfigurationStoreException {
		return new EtcdConfigurationStoreEntry(key, createIfNotExists);
	}

	@Override
	public boolean save(ConfigurationStoreEntry entry1)
			throws ConfigurationStoreException {
		try {
			if (!(entry1 instanceof EtcdConfigurationStoreEntry)) {
				throw new ConfigurationStoreException("Bad entry class:" + entry1.getClass().getName());
			}
			EtcdConfigurationStoreEntry entry = (EtcdConfigurationStoreEntry) entry1;
			
	        // The put runs only if both the key's create revision and its mod revision equal those
	        // on the entry. If another writer changed the key after load, nothing is written and
	        // false is returned rather than an exception.
	        CompletableFuture<TxnResponse> future = kv.txn()
					.If(new Cmp(entry.getKey(), Cmp.Op.EQUAL, CmpTarget.createRevision(entry.getCreateRevision())),
							new Cmp(entry.getKey(), Cmp.Op.EQUAL, CmpTarget.modRevision(entry.getModifyRevision())))
					.Then(Op.put(entry.getKey(), entry.getValueSequence(), PutOption.DEFAULT)).commit();
			TxnResponse txnResponse = future.get();
			
			return txnResponse.isSucceeded();
		} catch (Throwable e) {
			throw new ConfigurationStoreException(e.getMessage(), e);
		}
	}

	@Override
	public boolean load(ConfigurationStoreEntry entry1)
			throws ConfigurationStoreException {
		if (entry1 instanceof EtcdConfigurationStoreEntry) {
			EtcdConfigurationStoreEntry entry = (EtcdConfigurationStoreEntry) entry1;
			try {
		        GetResponse response;
		        if ((response = kv.get(entry.getKey()).get()) != null) {
		        	if (response.getCount() == 0L) {
		        		return false;
		        	}
		        	KeyValue kv;
		        	ByteSequence bs;
		            // Only the first key-value is read, and its revisions are copied so that a
		            // later save can check them. The null-value exception is caught below and
		            // wrapped again.
		            if ((bs = (kv = response.getKvs().get(0)).getValue()) == null) {
		            	throw new ConfigurationStoreException("null configuration value");
		            }
		            entry.setCreateRevision(kv.getCreateRevision());
		            entry.setModifyRevision(kv.getModRevision());
	    			entry.setValueSequence(bs);
		            return true;
		        }
			} catch (Throwable e) {
				throw new ConfigurationStoreException(e.getMessage(), e);
			}
		} else {
			throw new ConfigurationStoreException("Bad entry class:" + entry1.getClass().getName());
		}
		return false;
	}
	
	/**
	 * Closes the etcd client and releases its connections and threads.
	 */
	public void close() {
		client.close();
	}

	@Override
	public boolean exists(String key) throws ConfigurationStoreException {
		try {
			// The key text is encoded as UTF-8 to match etcd's byte keys, and a count of exactly
			// one means the key is present. A failure goes to CLOG.logger before it is wrapped.
			return (kv.get(ByteSequence.from(key, StandardCharsets.UTF_8), GetOption.DEFAULT).get().getCount() == 1) ? true : false;
		} catch (Exception e) {
			CLOG.logger.error(e.getMessage(), e);
			throw new ConfigurationStoreException(e.getMessage(), e);
		}
	}
}
