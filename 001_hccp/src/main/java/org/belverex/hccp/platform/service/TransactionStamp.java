/*
 * Value record of service ID, trace number and timestamp behind DataManipulationStamp; create
 * fills the three fields once and no setters exist, so the values, nulls included, stay as passed.
 */
package org.belverex.hccp.platform.service;

/**
 * 交易Stamp
 */
final class TransactionStamp implements DataManipulationStamp
{
	private long timestamp;
	private String serviceId;
	private String traceNo;

	/**
	 * 创建一个Stamp
	 * @param serviceId 服务ID
	 * @param traceNo 流水号
	 * @param timestamp 时间戳
	 */
	public static DataManipulationStamp create(String serviceId,String traceNo,long timestamp)
	{ TransactionStamp txStamp=new TransactionStamp();
	  txStamp.timestamp=timestamp;
	  txStamp.serviceId=serviceId;
	  txStamp.traceNo=traceNo;
	  return txStamp;
	}
	@Override
	public final long getTimestamp()
	{
		return this.timestamp;
	}

	@Override
	public final String getServiceId()
	{
		return this.serviceId;
	}

	@Override
	public final String getTraceNo()
	{ return this.traceNo;
	}

}
