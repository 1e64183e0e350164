/*
 * Builds one nested message through the builder and then times two threads that each serialize and
 * deserialize it a million times. The message is a top-level map holding values, bytes, a file, a
 * list of five small maps and an inner map of the same shape, plus a top-level file. A start latch
 * releases both workers at once. A done latch of count two lets main wait for both and print the
 * elapsed milliseconds. Both threads share the one built message and only pass it to serialize.
 */
package org.belverex.hccp.platform.common.msg;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlatformMessageTest {
	public static void main(String[] args) {
		PlatformMessage.Builder builder = PlatformMessageUtils.newBuilder();
		final PlatformMessage.M m = builder.newMap("map-1");
		m.newValue("map-1-value-1").set("map-1-value-1-data");
		m.newValue("map-1-value-2").set("map-1-value-2-data");
		m.newBytes("map-1-bytes-1").set("map-1-bytes-1-data".getBytes());
		m.newFile("map-1-file-1").setEncoding("GBK").setBytes("map-1-file-1-data".getBytes());
		{
			final PlatformMessage.L l = m.newList(("map-1-list-1"));
			for (int i = 1; i < 6; i++) {
				final PlatformMessage.M mm = l.newMap();
				mm.newValue(String.format("map-1-list-1-map-%d-value-1", i))
						.set(String.format("map-1-list-1-map-%d-value-1-data", i));
			}
		}
		{
			final PlatformMessage.M m2 = m.newMap("map-1-map-2");
			m2.newValue("map-1-map2-value-1").set("map-1-map-2-value-1-data");
			m2.newValue("map-1-map2-value-2").set("map-1-map-2-value-2-data");
			m2.newBytes("map-1-map2-bytes-1").set("map-1-map-2-bytes-1-data".getBytes());
			m2.newFile("map-1-map2-file-1").setEncoding("GBK").setBytes("map-1-map-2file-1-data".getBytes());
			final PlatformMessage.L l = m2.newList("map-1-map-2-list-1");
			for (int i = 1; i < 6; i++) {
				final PlatformMessage.M mm = l.newMap();
				mm.newValue(String.format("map-1-map-2-list-1-map-%d-value-1", i))
						.set(String.format("map-1-map-2list-1-map-%d-value-1-data", i));
			}
		}
		builder.newFile("file-1").setEncoding("GB18030").setBytes("file-1-data".getBytes());
		final PlatformMessage message = builder.build();
		// Opened once by main so both workers begin their loops together; doneLatch starts at two,
		// one count per worker.
		final CountDownLatch startLatch = new CountDownLatch(1);
		final CountDownLatch doneLatch = new CountDownLatch(2);
		final ExecutorService service = Executors.newFixedThreadPool(2);
		for (int i = 0; i < 2; i++) {
			service.submit(new Runnable() {
				@Override
				public void run() {
					// Retries the wait after an interrupt, so a worker never starts its loop
					// before the start latch opens.
					while (true) {
						try {
							startLatch.await();
							break;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// A million round trips per worker, two million in all; the decoded results
					// are discarded because only elapsed time is measured.
					for (int i = 0; i < 1000000; i++) {
						byte[] bytes = PlatformMessageUtils.serialize(message);
						PlatformMessageUtils.deserialize(bytes);
					}
					doneLatch.countDown();
				}
			});
		}
		long start;
		// The time is taken just before releasing the workers, so the printed span covers both
		// workers' loops.
		System.out.println(start = System.currentTimeMillis());
		startLatch.countDown();
		while (true) {
			try {
				doneLatch.await();
				break;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		long end;
		System.out.println(end = System.currentTimeMillis());
		System.out.println(end - start);
		// Stops the fixed pool's non-daemon threads so the JVM can exit.
		service.shutdown();
		System.out.println();
	}
}
