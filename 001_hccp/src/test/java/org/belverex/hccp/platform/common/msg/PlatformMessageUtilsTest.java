/*
 * Round-trips a PlatformMessage through serialize and deserialize and reads it back with the
 * visitor. It covers the header fields and each element kind a request can hold: a text value,
 * bytes, a list of maps and a file inside a nested map. Unreadable bytes must throw
 * MessageException.
 */
package org.belverex.hccp.platform.common.msg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * I1: a PlatformMessage built, serialized for transmission and parsed back.
 */
public class PlatformMessageUtilsTest {

	@Test
	public void roundTripKeepsEveryElementKind() {
		PlatformMessage.Builder b = PlatformMessageUtils.newBuilder();
		b.setPrimaryServiceId("SVC01");
		b.setPlatformTraceNo("T0001");
		b.setDestinationServiceCode("Q001");
		PlatformMessage.M request = b.getRequest();
		// A non-ASCII value checks that text survives the byte form unchanged.
		request.newValue("name").set("张三");
		request.newBytes("raw").set(new byte[] { 1, 2, 3 });
		request.newList("items").newMap().newValue("qty").set("7");
		request.newMap("inner").newFile("doc").setEncoding("GBK").setBytes("x".getBytes(StandardCharsets.UTF_8));

		PlatformMessage copy = PlatformMessageUtils.deserialize(PlatformMessageUtils.serialize(b.build()));

		PlatformMessage.Visitor v = copy.visitor();
		assertEquals("SVC01", v.getPrimaryServiceId());
		assertEquals("T0001", v.getPlatformTraceNo());
		assertEquals("Q001", v.getDestinationServiceCode());
		PlatformMessage.M r = v.getRequest();
		assertEquals("张三", r.getValue("name", false));
		assertArrayEquals(new byte[] { 1, 2, 3 }, r.getBytes("raw"));
		assertEquals("7", r.getList("items").maps().get(0).getValue("qty", false));
		// The file's encoding label comes back as set; its bytes are not compared.
		assertEquals("GBK", r.getMap("inner").getFile("doc").getEncoding());
	}

	@Test(expected = MessageException.class)
	public void garbageIsRefused() {
		PlatformMessageUtils.deserialize(new byte[] { 0x0A, 0x7F, 0x01 });
	}
}
