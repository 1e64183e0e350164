/*
 * start() reads the connector key and the text from the request, builds a connector context with
 * three callbacks and submits it to the chosen connector. The reply is produced asynchronously in
 * those callbacks, and both the answer and the error callback end with finish(). request() turns
 * the text into the outbound message type that the key implies, and text() flattens whatever comes
 * back into one string. The result is always SUCCESS, so errors show only in the response's error
 * field.
 */
package org.belverex.hccp.example.connector;

import javax.annotation.Resource;

import org.belverex.hccp.platform.common.ctx.ConnectorContext;
import org.belverex.hccp.platform.common.msg.HttpPrimaryMessage;
import org.belverex.hccp.platform.common.msg.Message;
import org.belverex.hccp.platform.common.msg.PlatformMessage;
import org.belverex.hccp.platform.common.msg.ProxiedFtpMessage;
import org.belverex.hccp.platform.common.tx.PlatformTransaction;
import org.belverex.hccp.platform.common.tx.TransactionResult;
import org.belverex.hccp.platform.service.ApplicationTransaction;
import org.belverex.hccp.platform.service.Connector;
import org.belverex.hccp.platform.service.ConnectorManager;

/**
 * Calls the connector named by the request's "connector" (a key of autoConnectorManager, or "jms" /
 * "jms.refused" for the JMS senders) with the request's "text"; the answer goes into the response's "text", a
 * failure's exception class into "error".
 */
@PlatformTransaction("connector")
public class ConnectorTransaction extends ApplicationTransaction<Message> {

	@Resource(name = "autoConnectorManager")
	private ConnectorManager connectors;

	@Resource(name = "jmsSender")
	private Connector jmsSender;

	@Resource(name = "jmsSenderRefused")
	private Connector jmsSenderRefused;

	@Override
	protected void start(Message message) {
		PlatformMessage m = (PlatformMessage) message;
		String key = m.visitor().getRequest().getValue("connector", false);
		String text = m.visitor().getRequest().getValue("text", false);
		ConnectorContext<Message> context = createConnectorContext(Message.class);
		// The outbound message is supplied through a lambda that captures key and text.
		context.setOutboundPayloadSupplier(() -> request(key, text));
		context.setInboundPayloadConsumer(answer -> {
			m.builder().getResponse().newValue("text").set(text(answer));
			finish(message, "answer");
		});
		context.setExceptionHandler(e -> {
			// The error text is the exception's simple class name, then ": ", then its message.
			m.builder().getResponse().newValue("error").set(e.getClass().getSimpleName() + ": " + e.getMessage());
			finish(message, "error");
		});
		("jms".equals(key) ? jmsSender : "jms.refused".equals(key) ? jmsSenderRefused : connectors.acquireConnector(key))
				.submit(context);
	}

	/**
	 * key must not be null, since startsWith is called on it. A key starting with "primary" gives
	 * an HTTP form POST to /form, and one starting with "ftp" splits the text on '|'; "put|a|b",
	 * for example, gives ProxiedFtpMessage.put("a", "b"). Any first field other than put or getall
	 * means get.
	 */
	private static Message request(String key, String text) {
		if (key.startsWith("primary")) {
			HttpPrimaryMessage form = new HttpPrimaryMessage().url("/form").post();
			form.putAttribute("text", text);
			return form;
		} else if (key.startsWith("ftp")) {
			String[] f = text.split("\\|");
			return "put".equals(f[0]) ? ProxiedFtpMessage.put(f[1], f[2])
					: "getall".equals(f[0]) ? ProxiedFtpMessage.getAll(f[1], f[2]) : ProxiedFtpMessage.get(f[1], f[2]);
		}
		return new Payload(text);
	}

	private static String text(Message answer) {
		if (answer instanceof HttpPrimaryMessage) {
			return ((HttpPrimaryMessage) answer).getStatusCode() + ":" + ((HttpPrimaryMessage) answer).getAttributes();
		} else if (answer instanceof ProxiedFtpMessage) {
			return "rc=" + ((ProxiedFtpMessage) answer).getResultCode();
		}
		// A null answer becomes "sent"; any other answer that is neither HTTP nor FTP is cast to
		// Payload.
		return answer == null ? "sent" : ((Payload) answer).getText();
	}

	@Override
	protected String getTransactionCode() {
		return "CONNECTOR";
	}

	@Override
	protected String getTransactionName() {
		return "连接器调用";
	}

	@Override
	protected void determineTransactionResult(Message message) {
		setTransactionResult(TransactionResult.SUCCESS);
	}
}
