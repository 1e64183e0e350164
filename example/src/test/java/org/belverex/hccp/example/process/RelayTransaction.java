/*
 * Forwards the request's "name" in a new platform message to service code combine of application
 * EXAMPLE, at the service id taken from the request's "service", through the connector named
 * "order". The answer's "trail", or the failure's message in "error", is copied into the original
 * response, which is then finished. start returns before either of these happens.
 */
package org.belverex.hccp.example.process;

import javax.annotation.Resource;

import org.belverex.hccp.platform.common.ctx.ConnectorContext;
import org.belverex.hccp.platform.common.msg.Message;
import org.belverex.hccp.platform.common.msg.PlatformMessage;
import org.belverex.hccp.platform.common.msg.PlatformMessageUtils;
import org.belverex.hccp.platform.common.tx.PlatformTransaction;
import org.belverex.hccp.platform.common.tx.TransactionResult;
import org.belverex.hccp.platform.service.ApplicationTransaction;
import org.belverex.hccp.platform.service.ConnectorManager;

/**
 * D7: sends the request's "name" to ORDER's "combine" flow through the platform-message connector
 * "order" and answers with the flow's "trail" (or the failure in "error").
 */
@PlatformTransaction("relay")
public class RelayTransaction extends ApplicationTransaction<Message> {

	@Resource(name = "autoConnectorManager")
	private ConnectorManager connectors;

	@Override
	protected void start(Message message) {
		PlatformMessage m = (PlatformMessage) message;
		PlatformMessage.Builder b = PlatformMessageUtils.newBuilder();
		b.setDestinationApplicationId("EXAMPLE");
		b.setDestinationServiceId(m.visitor().getRequest().getValue("service", false));
		b.setDestinationServiceCode("combine");
		b.getRequest().newValue("name").set(m.visitor().getRequest().getValue("name", false));
		ConnectorContext<Message> context = createConnectorContext(Message.class);
		// The outgoing message is built only when the supplier is called, from the builder filled
		// in above.
		context.setOutboundPayloadSupplier(() -> (Message) b.build());
		context.setInboundPayloadConsumer(answer -> {
			m.builder().getResponse().newValue("trail").set(((PlatformMessage) answer).visitor().getResponse().getValue("trail", false));
			// Finishes the original message, not the answer, so the caller receives its own
			// message with "trail" added.
			finish(message, "answer");
		});
		context.setExceptionHandler(e -> {
			m.builder().getResponse().newValue("error").set(e.getMessage());
			// On failure the transaction still finishes, with outcome "error" and the exception
			// message in the response's "error".
			finish(message, "error");
		});
		connectors.acquireConnector("order").submit(context);
	}

	@Override
	protected String getTransactionCode() {return "RELAY";}

	@Override
	protected String getTransactionName() {return "转发";}

	/**
	 * Reports SUCCESS even after a failed relay; the failure is visible only in the "error" value.
	 */
	@Override
	protected void determineTransactionResult(Message message) {setTransactionResult(TransactionResult.SUCCESS);}
}
