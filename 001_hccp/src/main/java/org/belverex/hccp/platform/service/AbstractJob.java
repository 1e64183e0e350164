/*
 * Base state shared by jobs: trace numbers, service ID, primary timestamp, job code and name,
 * status code and a result that starts as UNDETERMINED. Package code fills in the identity fields
 * through the setters, while subclasses report their outcome with setJobResult and setStatusCode
 * and log through writeLog; package callers then read getResult and getStatusCode.
 */
package org.belverex.hccp.platform.service;

import org.apache.logging.log4j.ThreadContext;
import org.belverex.hccp.platform.common.AppLog;
import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.job.JobResult;

/**
 * 任务
 */
abstract class AbstractJob implements Job
{ private static final String TRACE_NO_KEY="TraceNo";
  private String traceNo = null;
  private String primaryTraceNo = null;
  private String serviceId;
  private long primaryTimestamp=0;
  /**
   * Stays UNDETERMINED until a subclass calls setJobResult; getResult then logs a critical warning
   * but still returns it.
   */
  private JobResult result = JobResult.UNDETERMINED;
  private String  statusCode=null;
  private String  jobCode;
  private String  jobName;
  
   /**
   * 获取交易流水号
   */
  @Override
  public String getTraceNo()
  { return this.traceNo;
  }
  
  /**
   * 设置交易流水号
   */
  public final void setTraceNo(String traceNo)
  { this.traceNo = traceNo;
  }
  
  /**
   * 获取服务ID
   */
  public final String getServiceId()
  { return this.serviceId;
  }
  
  /**
   * 设置服务ID
   */
  public final void setServiceId(String serviceId)
  { this.serviceId = serviceId;
  }

  /**
   * 获取主时间戳
   */
  public final long getPrimaryTimestamp()
  {
	return primaryTimestamp;
  }
  
  /**
   * 设置主时间戳
   */
  public final void setPrimaryTimestamp( long timestamp)
  { this.primaryTimestamp=timestamp;
  }

  /**
   * 获取主交易流水号
   */
  public final String getPrimaryTraceNo()
  {
	return primaryTraceNo;
  }

  /**
   * 设置主交易流水号
   */
  public final void setPrimaryTraceNo( String primaryTraceNo )
  {
	this.primaryTraceNo = primaryTraceNo;
  }
  
  /**
   * 写业务日志
   */		
  protected final void writeLog(AppLog.Log log)
  { ThreadContext.put(TRACE_NO_KEY,this.traceNo);
    log.log(AppLog.logger);
    ThreadContext.remove(TRACE_NO_KEY);
  }
  
  /**
   * 设置Job结果
   */
  protected final void setJobResult(JobResult result)
  { this.result=result;
  }
  
  /**
   * 设置状态代码
   */
  protected final void setStatusCode(String code)
  { this.statusCode=code;
  }
  
  /**获取状态代码*/
  final String getStatusCode()
  { return this.statusCode;
  }
  
  /**
   * 获取结果
   */
  final JobResult getResult()
  { if (this.result==JobResult.UNDETERMINED)
    { PLOG.critical.warn(new StringBuilder().append("UNDETERMINED Result of Job:").append(this.getClass().getName()).toString());	
    }
    return this.result;
  }
  
  /**
   * 设置任务代码
   */
  final void setJobCode(String jobCode)
  { this.jobCode=jobCode;
  }

  /**
   * 设置任务名称
   */
  final void setJobName(String jobName)
  { this.jobName=jobName;
  }
  
  /** 获取任务代码*/
  protected String getJobCode()
  { return this.jobCode;
  }
  
  /**获取任务名称*/
  protected String getJobName()
  { return this.jobName;
  }
  
  
}
