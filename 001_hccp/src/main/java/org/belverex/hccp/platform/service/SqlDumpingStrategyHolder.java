/*
 * Holds one SqlStatementDumpingStrategy, set through a public setter and read through a
 * package-private getter; null until set.
 */
package org.belverex.hccp.platform.service;

/**
 * SQL DumpingStrategy Container
 */
class SqlDumpingStrategyHolder
{ private SqlStatementDumpingStrategy strategy;

  SqlStatementDumpingStrategy getStrategy()
  {
	return strategy;
  }

  public void setSqlStatementDumpingStrategy(SqlStatementDumpingStrategy strategy)
  {
	this.strategy=strategy;
  }
  
}
