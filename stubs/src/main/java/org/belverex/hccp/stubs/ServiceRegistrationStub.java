// Stub: a small working replacement of the service-registration core service (outside server, not in this repo).
package org.belverex.hccp.stubs;

import io.etcd.jetcd.ByteSequence;
import io.etcd.jetcd.KeyValue;
import io.etcd.jetcd.options.GetOption;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A small working replacement of the platform's service-registration core service (an outside
 * server not in this repo), written from its client,
 * org.belverex.hccp.platform.core.EtcdServiceRegistrationClient (the `etcd` profile's service
 * tickets). It publishes its address and token at etcd key
 * /HCCP/PLATFORM/CORE/SERVICE/SVC-REGISTRATION/META. Frames have a 2-byte big-endian length; a
 * request is the token and either the probe 7F FF FF FF (echoed) or "SVTK" and six ';'-ended
 * fields (source application, service, code, destination application, service, code) padded to
 * 1024 bytes. The answer is "host:port" of a live instance of the destination service, taken in
 * turn from the /HCCP/MANAGEMENT/SERVICE-ENDPOINTS/{application}/{service}/ keys the management
 * agents publish, or NO_TICKET.
 * <p>
 * Start: java -cp "stubs/target/hccp-stubs-1.0.0-SNAPSHOT.jar:example/target/lib/*"
 * org.belverex.hccp.stubs.ServiceRegistrationStub [etcd endpoints] [port]
 */
public final class ServiceRegistrationStub extends CoreServiceStub {

	private final AtomicLong counter = new AtomicLong();

	public ServiceRegistrationStub(String etcdEndpoints, int port) throws Exception {
		super(etcdEndpoints, "/SERVICE/SVC-REGISTRATION/META", port, "REGISTRATION-STUB-TOKEN");
	}

	@Override
	void serve(DataInputStream in, DataOutputStream out) throws Exception {
		byte[] body = new byte[in.readUnsignedShort() - token.length];
		readToken(in);
		in.readFully(body);
		byte[] answer;
		if (Arrays.equals(body, HEADER)) {
			answer = HEADER;
		} else {
			String[] f = new String(body, 4, body.length - 4, StandardCharsets.UTF_8).split(";");
			answer = ticket(f[3], f[4]).getBytes(StandardCharsets.UTF_8);
		}
		out.writeShort(answer.length);
		out.write(answer);
	}

	private String ticket(String application, String service) throws Exception {
		ByteSequence prefix = ByteSequence.from(String.format("/HCCP/MANAGEMENT/SERVICE-ENDPOINTS/%s/%s/", application, service), StandardCharsets.UTF_8);
		List<KeyValue> kvs = etcd.getKVClient().get(prefix, GetOption.newBuilder().withPrefix(prefix).build()).get().getKvs();
		if (kvs.isEmpty()) {
			return "NO_TICKET";
		}
		return kvs.get((int) (counter.getAndIncrement() % kvs.size())).getValue().toString(StandardCharsets.UTF_8);
	}

	public static void main(String[] args) throws Exception {
		ServiceRegistrationStub stub = new ServiceRegistrationStub(args.length > 0 ? args[0] : "http://127.0.0.1:2379",
				args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("service-registration service stub on 127.0.0.1:" + stub.getPort());
		Thread.currentThread().join();
	}
}
