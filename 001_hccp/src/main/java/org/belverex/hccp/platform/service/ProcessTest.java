/*
 * Manual entry point that decodes an XML and a JSON flow file from the working directory, builds a
 * graph from the JSON flow, then loads a file-system process graph repository.
 */
package org.belverex.hccp.platform.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class ProcessTest {

	
	public static void main(String[] args) {
		File f = new File("flow-test.xml");
		File f2 = new File("flow-test.json");
		try {
			FlowParser parser = new FlowParser();
			try (FileInputStream in = new FileInputStream(f)) {
				parser.decode(IOUtils.toByteArray(in));
			}
			
			JsonFlowParser jsonFlowParser = new JsonFlowParser();
			ProcessFlow flow;
			try (FileInputStream in2 = new FileInputStream(f2)) {
				flow = jsonFlowParser.decode(IOUtils.toByteArray(in2));
			}
			FlowGraph.build(flow);
			
			FileSystemProcessGraphRepository r = new FileSystemProcessGraphRepository();
			r.setLocation(new File("E:\\Work\\YD\\hccp\\dev\\1.1\\projects\\out").toPath());
			r.loadRepository();
			// Sleeps 1,000,000,000 ms, about 11.6 days, before printing ok, so the JVM stays up
			// meanwhile.
			try{Thread.sleep(1000000000L);}catch(InterruptedException e){e.printStackTrace();}
			System.out.println("ok");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}
}
