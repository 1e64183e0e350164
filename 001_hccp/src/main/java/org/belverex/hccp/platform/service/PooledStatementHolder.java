/*
 * Mutable slot that holds one SqlStatementCreator. FACTORY lets an LMAX Disruptor preallocate
 * empty holders, and reset nulls the statement so a reused slot keeps no old reference.
 */
package org.belverex.hccp.platform.service;

import com.lmax.disruptor.EventFactory;

final class PooledStatementHolder {

	static final EventFactory<PooledStatementHolder> FACTORY = new EventFactory<PooledStatementHolder>() {

		@Override
		public PooledStatementHolder newInstance() {
			return new PooledStatementHolder();
		}

	};

	private SqlStatementCreator statement;

	final SqlStatementCreator getStatement() {
		return statement;
	}

	final void setStatement(SqlStatementCreator statement) {
		this.statement = statement;
	}

	public final void reset() {
		this.statement = null;
	}

}
