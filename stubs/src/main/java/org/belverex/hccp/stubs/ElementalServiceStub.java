// Stub: a small working replacement of the elemental core service (outside server, not in this repo).
package org.belverex.hccp.stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.belverex.hccp.platform.core.protos.InfrasProtos;

/**
 * A small working replacement of the platform's elemental core service (an outside server not in
 * this repo), written from its client, org.belverex.hccp.platform.core.EtcdElementalServiceClient
 * (the `etcd` profile's sequence numbers and timestamps). It publishes its address and token at
 * etcd key /HCCP/PLATFORM/CORE/SERVICE/ELEMENTAL/META. Each request is the token and a 4-byte
 * command: 7F FF FF FF (probe) is echoed, SEQN gets an 8-byte increasing sequence number
 * (yyyyMMdd * 10^11 + counter), ELMT gets a 4-byte length and InfrasProtos.Elemental (date
 * yyyyMMdd, timestamp in epoch microseconds).
 * <p>
 * Start: java -cp "stubs/target/hccp-stubs-1.0.0-SNAPSHOT.jar:example/target/lib/*"
 * org.belverex.hccp.stubs.ElementalServiceStub [etcd endpoints] [port]
 */
public final class ElementalServiceStub extends CoreServiceStub {

	private final AtomicLong counter = new AtomicLong();

	public ElementalServiceStub(String etcdEndpoints, int port) throws Exception {
		super(etcdEndpoints, "/SERVICE/ELEMENTAL/META", port, "ELEMENTAL-STUB-TOKEN");
	}

	@Override
	void serve(DataInputStream in, DataOutputStream out) throws Exception {
		readToken(in);
		byte[] command = new byte[4];
		in.readFully(command);
		int date = Integer.parseInt(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
		if (Arrays.equals(command, HEADER)) {
			out.write(HEADER);
		} else if (Arrays.equals(command, "SEQN".getBytes())) {
			out.writeLong(date * 100000000000L + counter.incrementAndGet());
		} else if (Arrays.equals(command, "ELMT".getBytes())) {
			long now = TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis());
			byte[] elemental = InfrasProtos.Elemental.newBuilder().setDate(date).setTimestamp(now).build().toByteArray();
			out.writeInt(elemental.length);
			out.write(elemental);
		} else {
			throw new IllegalArgumentException("unknown command " + new String(command));
		}
	}

	public static void main(String[] args) throws Exception {
		ElementalServiceStub stub = new ElementalServiceStub(args.length > 0 ? args[0] : "http://127.0.0.1:2379",
				args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("elemental service stub on 127.0.0.1:" + stub.getPort());
		Thread.currentThread().join();
	}
}
