/*
 * Evaluates Spring SpEL expressions with a MessageHolder as the root object, producing either a
 * boolean or a string result. Both methods share one parser, built in immediate compile mode, and
 * one StandardEvaluationContext. Boolean expressions are parsed once and then reused from a cache
 * keyed by the parameter's hash. String expressions are parsed again on every call. Any failure is
 * logged and rethrown unchanged.
 */
package org.belverex.hccp.platform.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.belverex.hccp.platform.common.PLOG;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.Expression;
import org.springframework.expression.spel.SpelCompilerMode;
import org.springframework.expression.spel.SpelParserConfiguration;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;

final class ExpressionEvaluator {

	/**
	 * Keyed by ProcessParam.getHash, so any two params with equal hashes share one parsed
	 * Expression, whatever their text.
	 */
	private Map<String,Expression> expressionCache = new ConcurrentHashMap<String,Expression>();
	
	private SpelExpressionParser parser = null;
	
	private EvaluationContext evaluationContext = null;
	
	ExpressionEvaluator() {
		SpelParserConfiguration spc = new SpelParserConfiguration(
				SpelCompilerMode.IMMEDIATE,
				this.getClass().getClassLoader());
		parser = new SpelExpressionParser(spc);
		this.evaluationContext = new StandardEvaluationContext();
	}
	
	final boolean evalBoolean(final ProcessParam param,final MessageHolder message) {
		Expression exp = null;
		try {
			PLOG.dev.debug("eval boolean exp [{}]",param.getValue());
			String hash = param.getHash();
			// The check and the put are separate steps, so concurrent first calls for the same
			// hash may each parse and store an Expression. The last put stays in the map.
			if(!expressionCache.containsKey(hash)) {
				exp = this.parser.parseExpression(param.getValue());
				expressionCache.put(hash, exp);
			} else {
				exp = expressionCache.get(hash);
			}
			// The message is the SpEL root object, so bare property names in the expression
			// resolve against it. The result is converted to Boolean.
			return exp.getValue(this.evaluationContext,message,Boolean.class);
		} catch (Exception ex) {
			PLOG.normal.error("Exception occurred while eval boolean expression");
			PLOG.normal.error(ex.getMessage(),ex);
			throw ex;
		}
	}
	
	final String evalString(final String param,final MessageHolder message) {
		Expression exp = null;
		try {
			PLOG.dev.debug("eval string exp [{}]",param);
			// Parsed again on every call, so repeated evaluations of the same string pay the parse
			// cost each time.
			exp = this.parser.parseExpression(param);
			return exp.getValue(this.evaluationContext,message,String.class);
		} catch (Exception ex) {
			PLOG.normal.error("Exception occurred while eval string expression");
			PLOG.normal.error(ex.getMessage(),ex);
			throw ex;
		}
	}
	
}
