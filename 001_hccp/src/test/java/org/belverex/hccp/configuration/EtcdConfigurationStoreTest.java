/*
 * Checks the revision rule of the etcd configuration store against a real node. An entry can be
 * saved only while the revisions it carries match what etcd holds, so an entry loaded before
 * someone else's save is refused until it loads again.
 */
package org.belverex.hccp.configuration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.belverex.hccp.test.EtcdServer;
import org.junit.Test;

/**
 * E3: the store from EtcdConfigurationStoreFactory writes only over the revisions an entry loaded.
 */
public class EtcdConfigurationStoreTest {

	private static final byte[] V1 = "v1".getBytes(StandardCharsets.UTF_8);
	private static final byte[] V2 = "v2".getBytes(StandardCharsets.UTF_8);

	@Test
	public void savesOnlyOverTheRevisionsItLoaded() throws Exception {
		try (EtcdServer etcd = new EtcdServer()) {
			EtcdConfigurationStoreFactory factory = new EtcdConfigurationStoreFactory();
			factory.setEndpoints(etcd.getEndpoints());
			factory.setNamespace("app");
			factory.afterPropertiesSet();
			ConfigurationStore store = factory.getObject();

			ConfigurationStoreEntry first = store.entry("/k", true);
			// Nothing is stored yet, so load reports false and the entry keeps revisions 0 and 0,
			// which setValue accepts.
			assertFalse(store.load(first));
			assertTrue(first.setValue(V1, 0, 0));
			assertTrue(store.save(first));
			assertTrue(store.exists("/k"));
			// Namespace app and key /k end up under /HCCP/STORE/CONFIGURATION/app/k; etcdctl
			// prints a newline after the value.
			assertEquals("v1\n", etcd.ctl("get", "--print-value-only", "/HCCP/STORE/CONFIGURATION/app/k"));

			ConfigurationStoreEntry second = store.entry("/k", false);
			assertTrue(store.load(second));
			assertArrayEquals(V1, second.getValue());
			assertFalse(second.setValue(V2, 0, 0));
			assertTrue(second.setValue(V2, second.getCreateRevision(), second.getModifyRevision()));
			assertTrue(store.save(second));
			// first still holds the revisions from before either save
			assertFalse(store.save(first));
			assertTrue(store.load(first));
			assertArrayEquals(V2, first.getValue());
		}
	}
}
