/*
 * Records transaction outcomes in the svc_tx_log_0 table without making callers wait on the
 * database. recordSuccess queues an INSERT and recordFailure an UPDATE of RESULT_CODE by trace
 * number; each statement goes into a reused PooledStatementHolder slot of a Disruptor ring buffer,
 * and worker threads run it through the JdbcTemplate.
 */
package org.belverex.hccp.platform.service;

import com.lmax.disruptor.BlockingWaitStrategy;
import com.lmax.disruptor.IgnoreExceptionHandler;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.Sequence;
import com.lmax.disruptor.SequenceBarrier;
import com.lmax.disruptor.WorkHandler;
import com.lmax.disruptor.WorkerPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTimeZone;
import org.joda.time.Instant;
import org.joda.time.LocalDateTime;
import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.ThreadCreator;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 交易日志异步写入(经环形缓冲区交由工作线程执行SQL)
 */
final class JdbcTxLogWriter extends TransactionResultRecorder
{ private JdbcTemplate jdbcTemplate;
  private ExecutorService executor=null;
  private RingBuffer< PooledStatementHolder > ringBuffer ;
  private WorkerPool< PooledStatementHolder>  workerPool;
  /**
   * 16384 slots, a power of two as the Disruptor requires.
   */
  private int bufferSize=( 1 << 14 );
  /**
   * With one worker, statements run in publish order, so an update queued after its insert also
   * runs after it.
   */
  private int workerCount=1;

  final void setJdbcTemplate(JdbcTemplate jdbcTemplate)
  { this.jdbcTemplate=jdbcTemplate;}
  
  /**
   * Requires setJdbcTemplate first, since the handlers call jdbcTemplate; recordSuccess and
   * recordFailure need start to have run, since they use ringBuffer.
   */
  final void start()
  { this.executor=Executors.newFixedThreadPool(workerCount, new ThreadCreator().setThreadNamePrefix("DSTP-RBUF-"));
    ringBuffer=RingBuffer.createMultiProducer(PooledStatementHolder.FACTORY,bufferSize,new BlockingWaitStrategy());
    SequenceBarrier servantBarrier=ringBuffer.newBarrier(new Sequence[0]);
    WorkHandler[] servants = new WorkHandler[this.workerCount];
    for ( int i=0;i<this.workerCount;i++ )
    {
      // Each handler logs any Throwable instead of rethrowing, and resets the holder in finally so
      // the slot drops its statement even after a failed SQL call.
      servants[i]=new WorkHandler<PooledStatementHolder>()
      { @Override public void onEvent( final PooledStatementHolder event ) throws Exception
        { try
	      { JdbcTxLogWriter.this.jdbcTemplate.update(event.getStatement());
	      }
	      catch (Throwable ex)
	      { PLOG.critical.error(ex.getMessage(),ex);
	      }
	      finally
	      { event.reset();
	      }
        }
      };
    }
    this.workerPool=new WorkerPool<>(ringBuffer,servantBarrier,new IgnoreExceptionHandler() ,servants);
    // Gating on the worker sequences keeps producers from reusing a slot before its statement has
    // run.
    ringBuffer.addGatingSequences(workerPool.getWorkerSequences());
    workerPool.start( executor );
  } 
  
  @Override
  final void recordSuccess( BaseTransaction tx)
  { long sequence=ringBuffer.next();
    InsertTxLogStatement stmt = new InsertTxLogStatement( tx);
    PooledStatementHolder pooled=ringBuffer.get(sequence);
    pooled.setStatement ( stmt );
    ringBuffer.publish(sequence);
  }
  
  @Override
  final void recordFailure( BaseTransaction tx) 
  { long sequence=ringBuffer.next();
    UpdateTxLogStatement stmt = new UpdateTxLogStatement( tx);
    PooledStatementHolder pooled=ringBuffer.get(sequence);
    pooled.setStatement ( stmt );
    ringBuffer.publish(sequence);
  }
  
  final class InsertTxLogStatement extends SqlStatementCreator
  { private JdbcTxLogWriter owner;
    private BaseTransaction transaction;
    private InsertTxLogStatement(BaseTransaction tx)
    { transaction = tx;
    }
    @Override
    public final PreparedStatement createPreparedStatement(Connection con) throws SQLException
    { PreparedStatement ps = con.prepareStatement("INSERT INTO svc_tx_log_0(TRACE_NO,SERVICE_ID,PLATFORM_DATE,RESULT_CODE,MESSAGE_TS) VALUES (?,?,?,?,?)");
      // Divides the primary timestamp by 1000, treating it as microseconds: 5,000,000 becomes
      // 5,000 epoch milliseconds; the date is read in the JVM's default zone.
      LocalDateTime ldt = new LocalDateTime(Instant.ofEpochMilli(transaction.getPrimaryTimestamp()/1000), DateTimeZone.getDefault());
      ps.setString(1, transaction.getTraceNo());
      ps.setString(2, transaction.getServiceId());
      // Packs the local date as a yyyymmdd integer: year times 10000 plus month times 100 plus
      // day.
      int platformDate=ldt.getYear()*10000+ldt.getMonthOfYear()*100+ldt.getDayOfMonth();
      ps.setInt(3,platformDate);
      ps.setInt(4, transaction.getTransactionResult().value());
      ps.setTimestamp(5, new Timestamp(transaction.getPrimaryTimestamp()/1000));
      return ps;
    }
    /**
     * Text form of the insert with only the trace number and service ID written in; the other
     * values stay as placeholders.
     */
    @Override
    public String getSql()
    { return String.format("INSERT INTO svc_tx_log_0(TRACE_NO,SERVICE_ID,PLATFORM_DATE,RESULT_CODE,MESSAGE_TS) VALUES ('%s','%s',?,?,?)", transaction.getTraceNo(),transaction.getServiceId());
    }
  }
    
  final class UpdateTxLogStatement extends SqlStatementCreator
  { private JdbcTxLogWriter owner;
    private BaseTransaction transaction;
    private UpdateTxLogStatement(BaseTransaction tx)
    { transaction = tx;
    }
    @Override
    public final PreparedStatement createPreparedStatement(Connection con) throws SQLException
    { PreparedStatement ps = con.prepareStatement("UPDATE svc_tx_log_0 SET RESULT_CODE = ? WHERE TRACE_NO = ?");
      LocalDateTime ldt = LocalDateTime.now();
      ps.setInt(1, transaction.getTransactionResult().value());
      ps.setString(2, transaction.getTraceNo());
      return ps;
    }
    @Override
    public String getSql()
    { return String.format("UPDATE svc_tx_log_0 SET RESULT_CODE = %d WHERE TRACE_NO = '%s'", transaction.getTransactionResult().value(),transaction.getTraceNo());
    }
  }

}
