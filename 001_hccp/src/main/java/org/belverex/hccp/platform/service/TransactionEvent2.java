/*
 * Carries a transaction, its exception handler and a tag through a queue or ring buffer slot, and
 * is cleared after use.
 */
package org.belverex.hccp.platform.service;

import com.lmax.disruptor.EventFactory;

import org.apache.commons.lang3.StringUtils;

final class TransactionEvent2
{
	/**
	 * Creates empty events so a Disruptor ring buffer can preallocate its slots.
	 */
	private static EventFactory<TransactionEvent2> factory=
		    new EventFactory<TransactionEvent2>()
		    {
		        @Override
				public TransactionEvent2 newInstance()
		        {
		            return new TransactionEvent2();
		        }
		    };
	private Transaction transaction;
	private ExceptionHandler exceptionHandler;
	private String tag;

	Transaction getTransaction()
	{
		return transaction;
	}

	void setTransaction(Transaction transaction)
	{
		this.transaction = transaction;
	}

	ExceptionHandler getExceptionHandler()
	{
		return exceptionHandler;
	}

	void setExceptionHandler(ExceptionHandler exceptionHandler)
	{
		this.exceptionHandler = exceptionHandler;
	}

	String getTag()
	{
		return tag;
	}

	void setTag(String tag)
	{
		// Trims the tag and turns null into an empty string; clear sets it back to null.
		this.tag = StringUtils.trimToEmpty(tag) ;
	}

	void clear()
	{
		this.transaction = null;
		this.exceptionHandler = null;
		this.tag = null;
	}

}
