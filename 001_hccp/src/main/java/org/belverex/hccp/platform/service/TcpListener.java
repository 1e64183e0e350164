/*
 * Names a listener by name, address and port and delegates start and stop to a NettyTcpListener
 * set through setTask.
 */
package org.belverex.hccp.platform.service;

final class TcpListener extends ListenerBase {
	private String name;
	private String address;
	private int port;
	private NettyTcpListener task = null;


	TcpListener(String name, String address, int port) {
		this.name = name;
		this.address = address;
		this.port = port;
	}

	final void setTask(NettyTcpListener task) {
		this.task = task;
	}


	@Override
	final String getName() {
		return name;
	}


	@Override
	final int getPort() {
		return port;
	}


	@Override
	final String getBindAddress() {
		if (address != null) {
			return address;
		} else {
			return "0.0.0.0";
		}
	}


	public final void run() {
		// setTask must be called first; the task is null until then.
		this.task.start();
	}


	/**
	 * Both stop and setup end by stopping the task.
	 */
	@Override
	final void stop() {
		setup();
	}


	@Override
	final void setup() {
		this.task.stop();
	}


	@Override
	public final String getListeningAddress() {
		return this.address;
	}


	@Override
	public final String getListeningPort() {
		return String.valueOf(this.port);
	}
}
