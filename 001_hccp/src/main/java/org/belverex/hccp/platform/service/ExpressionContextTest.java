/*
 * Manual driver that builds a small PlatformMessage, evaluates Spring expressions against it and
 * logs each result at debug level. One path uses the wrapper itself as the root object. The other
 * puts the wrapper in a MessageHolder and addresses it as message['M1']. Only the nested path runs
 * from main.
 */
package org.belverex.hccp.platform.service;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.belverex.hccp.platform.common.msg.PlatformMessage;
import org.belverex.hccp.platform.common.msg.PlatformMessageUtils;
import org.springframework.expression.Expression;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;

public class ExpressionContextTest {

	public static void main(String[] args) {

		evaluateNestedExpressions();
		
	}

	/**
	 * The wrapper is the root object here, so map('M1') calls its map method and str or dbl call
	 * the WM methods; a missing map would give the empty view and empty text.
	 */
	private static void evaluateSimpleExpressions() {
		Logger logger = LogManager.getLogger();
		SpelExpressionParser parser = new SpelExpressionParser();

		PlatformMessage.Builder messageBuilder = PlatformMessageUtils.newBuilder();
		// Values are stored as text, and dbl parses "50.00" only when it is read.
		PlatformMessage.M mapPri = messageBuilder.newMap("M1");
		PlatformMessage.V field = mapPri.newValue("value1");
		field.set("value-1");
		field = mapPri.newValue("value2");
		field.set("50.00");

		StandardEvaluationContext evalCtx = new StandardEvaluationContext();
		Expression expr1 = parser.parseExpression("map('M1').str('value1')");
		// dbl gives 50.0 at scale 2, so this comparison with 60.00 evaluates to false.
		Expression expr2 = parser.parseExpression("map('M1').dbl('value2') > 60.00");
		// "value-1".substring(1,2) is "a", so expr4 below evaluates to true.
		Expression expr3 = parser.parseExpression("map('M1').str('value1').substring(1,2)");
		Expression expr4 = parser.parseExpression("map('M1').str('value1').substring(1,2) == 'a'");

		logger.debug("BEGIN");
		PlatformMessage message = messageBuilder.build();
		// Runs once, for i = 0 only; a larger bound repeats the same evaluations between the BEGIN
		// and END log lines.
		for (int i = 0; i <= 0; ++i) {
			String str = expr1.getValue(evalCtx, ExpressionPlatformMessageWrapper.of(message), String.class);
			logger.debug(str);

			boolean bool = expr2.getValue(evalCtx, ExpressionPlatformMessageWrapper.of(message), Boolean.class);
			logger.debug(bool);

			str = expr3.getValue(evalCtx, ExpressionPlatformMessageWrapper.of(message), String.class);
			logger.debug(str);

			bool = expr4.getValue(evalCtx, ExpressionPlatformMessageWrapper.of(message), Boolean.class);
			logger.debug(bool);
		}
		logger.debug("END");
	}

	/**
	 * Same checks, but the root is a MessageHolder holding the wrapper, and message['M1'] reaches
	 * the map through the wrapper's Map get.
	 */
	private static void evaluateNestedExpressions() {
		Logger logger = LogManager.getLogger();
		SpelExpressionParser parser = new SpelExpressionParser();

		PlatformMessage.Builder messageBuilder = PlatformMessageUtils.newBuilder();
		PlatformMessage.M mapPri = messageBuilder.newMap("M1");
		PlatformMessage.V field = mapPri.newValue("value1");
		field.set("value-1");
		field = mapPri.newValue("value2");
		field.set("50.00");
		// M11 is created inside M1, which gives expr5 a second level to address.
		PlatformMessage.M mapSub = mapPri.newMap("M11");
		PlatformMessage.V field1 = mapSub.newValue("value11");
		field1.set("value-11");

		StandardEvaluationContext evalCtx = new StandardEvaluationContext();
		Expression expr1 = parser.parseExpression("message['M1'].str('value1')");
		Expression expr2 = parser.parseExpression("message['M1'].dbl('value2') > 60.00");
		Expression expr3 = parser.parseExpression("message['M1'].str('value1').substring(1,2)");
		Expression expr4 = parser.parseExpression("message['M1'].str('value1').substring(1,2) == 'a'");
		Expression expr5 = parser.parseExpression("message['M1']['M11'].str('value11')");

		PlatformMessage message = messageBuilder.build();
		MessageHolder holder = new MessageHolder().withMessage(ExpressionPlatformMessageWrapper.of(message));
		logger.debug("BEGIN");
		for (int i = 0; i <= 0; ++i) {
			String str = expr1.getValue(evalCtx, holder, String.class);
			logger.debug(str);

			boolean bool = expr2.getValue(evalCtx, holder, Boolean.class);
			logger.debug(bool);

			str = expr3.getValue(evalCtx, holder, String.class);
			logger.debug(str);

			bool = expr4.getValue(evalCtx, holder, Boolean.class);
			logger.debug(bool);

			str = expr5.getValue(evalCtx, holder, String.class);
			logger.debug(str);
		}
		logger.debug("END");
	}

}
