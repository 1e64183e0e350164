/*
 * Abstract base pairing a command string with the Process running it; subclasses implement
 * execute().
 */
package org.belverex.hccp.platform.service;

abstract class ExternalProcess {
	
	private Process process;
	
	private String command;
	
	abstract void execute();
	
	final Process getProcess() {
		return process;
	}
	
	final void setProcess(Process process) {
		this.process = process;
	}
	
	final String getCommand() {
		return command;
	}
	
	final void setCommand(String command) {
		this.command = command;
	}
}
