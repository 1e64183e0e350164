/*
 * Collects prepared-statement manipulations in creation order, together with a transaction flag, a
 * trace number and a stamp built from the primary service id, trace number and timestamp.
 * Instances come only from the two create methods. newManipulation adds entries, and
 * package-private accessors expose the flag, the stamp, the trace number and a read-only snapshot,
 * which validate checks.
 */
package org.belverex.hccp.platform.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.belverex.hccp.platform.common.msg.Message;

public class JdbcPreparedStatementDataManipulationSet {
	
	private boolean transactional = false;
	private String traceNo = null;
	
	public static JdbcPreparedStatementDataManipulationSet create(final Message msg, final boolean transactional){
		final JdbcPreparedStatementDataManipulationSet instance = new JdbcPreparedStatementDataManipulationSet();
		instance.transactional = transactional;
		// Both the stamp and the trace number come from the message context's primary fields.
		instance.stamp = TransactionStamp.create(
				msg.getMessageContext().getPrimaryServiceId(),
				msg.getMessageContext().getPrimaryTraceNo(),
				msg.getMessageContext().getPrimaryTimestamp());
		instance.traceNo = msg.getMessageContext().getPrimaryTraceNo();
		return instance;
	}
	
	public static JdbcPreparedStatementDataManipulationSet create(
			final String primaryServiceId, final String primaryTraceNo, final long primaryTimestamp, final boolean transactional){
		final JdbcPreparedStatementDataManipulationSet instance = new JdbcPreparedStatementDataManipulationSet();
		instance.transactional = transactional;
		instance.stamp = TransactionStamp.create(
				primaryServiceId,
				primaryTraceNo,
				primaryTimestamp);
		instance.traceNo = primaryTraceNo;
		return instance;
	}
	
	private JdbcPreparedStatementDataManipulationSet(){}

	
	private DataManipulationStamp stamp = null;
	
	private List<JdbcPreparedStatementDataManipulationImpl> manipulations = 
			new ArrayList<JdbcPreparedStatementDataManipulationImpl>();
	
	boolean isTransactional(){
		return this.transactional;
	}
	
	public JdbcPreparedStatementDataManipulation newManipulation(){
		final JdbcPreparedStatementDataManipulationImpl newOne = new JdbcPreparedStatementDataManipulationImpl();
		// The manipulation is added before it is configured, so one left without sql still counts
		// and fails validate.
		this.manipulations.add(newOne);
		return newOne;
	}
	
	/**
	 * An empty set returns the shared empty list. Otherwise the result is a read-only copy, so
	 * manipulations added later do not appear in a list already returned.
	 */
	List<JdbcPreparedStatementDataManipulation> getManipulations(){
		List<JdbcPreparedStatementDataManipulation> ret = Collections.<JdbcPreparedStatementDataManipulation>emptyList();
		if (this.manipulations.size()==0){
			return ret;
		}
		ret = new ArrayList<JdbcPreparedStatementDataManipulation>(this.manipulations.size());
		for (JdbcPreparedStatementDataManipulationImpl impl : this.manipulations){
			ret.add( impl );
		}
		return Collections.unmodifiableList( ret );
	}
	
	/**
	 * Requires a stamp and an sql supplier on every manipulation; a set with no manipulations
	 * passes.
	 */
	void validate() {
		if (stamp == null){
			throw new ServiceException("JdbcPreparedStatementDataManipulationSet.dataManipulationStamp is null");
		}
		for (final JdbcPreparedStatementDataManipulationImpl manipulationImpl : this.manipulations){
			if (manipulationImpl.getSqlSupplier()==null){
				throw new ServiceException("JdbcPreparedStatementDataManipulation.sql is null");
			}
		}
	}
	
	DataManipulationStamp getStamp() {
		return this.stamp;
	}
	
	String getTraceNo(){
		return traceNo;
	}
	
}
