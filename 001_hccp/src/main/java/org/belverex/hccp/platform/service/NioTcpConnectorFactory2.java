/*
 * Holds TCP connector settings with defaults, copies them into a new NioTcpConnector2, applies the
 * base configurer's settings, and then initializes the connector. The ioThread default here is 1
 * and is always copied, so it replaces the connector's default of 2.
 */
package org.belverex.hccp.platform.service;

class NioTcpConnectorFactory2 extends ConnectorConfigurer<NioTcpConnector2> {
	/*
	 * 内部通道线程
	 */
	private int ioThread = 1;
	/**
	 * Every connection goes to this address and remotePort; the connector has no per-message
	 * override.
	 */
	private String remoteAddress;
	private int remotePort;
	/**
	 * Timeouts are in seconds; the connector falls back to them only when a session gives no
	 * positive value.
	 */
	private int connectTimeout = 10;
	
	 private int readTimeout = 30;
	 private int writeTimeout = 30;
     /**
      * Has no default and is copied as is; the connector calls it without a null check, so it must
      * be set.
      */
     private ServiceConnectorNioTcpChannelInitializer tcpChannelInitializer;
     

    
    public final void setTcpChannelInitializer(ServiceConnectorNioTcpChannelInitializer tcpChannelInitializer){
        this.tcpChannelInitializer = tcpChannelInitializer;
    }
    
    public final void setIoThread(int ioThread){
		this.ioThread = ioThread;
	}
    
    public final void setConnectTimeout(int connectTimeout){
		this.connectTimeout = connectTimeout;
	}
    
    public final void setRemoteAddress(String remoteAddress){
    	this.remoteAddress = remoteAddress;
    }
    
    public final void setRemotePort(int remotePort){
    	this.remotePort = remotePort;
    }
    
    
    public final void setReadTimeout(int readTimeout){
		this.readTimeout = readTimeout;
	}
	
	public final void setWriteTimeout(int writeTimeout){
		this.writeTimeout = writeTimeout;
	}

	public final Class<?> getObjectType(){
        return NioTcpConnector2.class;
    }
    
  
    
	@Override
    protected final NioTcpConnector2 createInstance() throws Exception{
		 NioTcpConnector2 result = new NioTcpConnector2();

		 applyConnectorName(result);

		return result;

    }
	
	/**
	 * Copies all settings before initialize(), because initialize() sizes the event loop group
	 * from ioThread.
	 */
	@Override
	final void applyConnectorName(NioTcpConnector2 object){
		object.setTcpChannelInitializer(this.tcpChannelInitializer);
        object.setIoThread(this.ioThread);
        object.setRemoteAddress(this.remoteAddress);
        object.setRemotePort(this.remotePort);
        object.setConnectTimeout(this.connectTimeout);
        object.setReadTimeout(this.readTimeout);
        object.setWriteTimeout(this.writeTimeout);
        object.setTcpChannelInitializer(tcpChannelInitializer);
        
        super.applyConnectorName(object);
        
        // Runs last so that the group is created from the values copied above.
        object.initialize();
	}
   
}
