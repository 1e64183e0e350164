/*
 * Sends a Payload carrying the job's trace number through the connector named "tcp". It logs the
 * answer's text and finishes only when that answer arrives, while connector failures go to the
 * job's exception method.
 */
package org.belverex.hccp.example.job;

import javax.annotation.Resource;

import org.belverex.hccp.example.connector.Payload;
import org.belverex.hccp.platform.common.ctx.ConnectorContext;
import org.belverex.hccp.platform.common.job.JobParameters;
import org.belverex.hccp.platform.common.job.JobResult;
import org.belverex.hccp.platform.common.job.JobScheduleConfiguration;
import org.belverex.hccp.platform.common.msg.Message;
import org.belverex.hccp.platform.service.ApplicationJob;
import org.belverex.hccp.platform.service.ConnectorManager;
import org.belverex.hccp.platform.service.ScheduledJob;

/**
 * Runs on every node, overlapping itself if it must; sends its trace number through the "tcp"
 * connector and logs the answer.
 */
@JobScheduleConfiguration(code = "TICK", path = "/job/tick", name = "Tick", onMasterOnly = false, exclusive = false)
public class TickJob extends ApplicationJob implements ScheduledJob {

	@Resource(name = "autoConnectorManager")
	private ConnectorManager connectors;

	@Override
	protected void start(JobParameters params) {
		ConnectorContext<Message> context = createConnectorContext(Message.class);
		context.setOutboundPayloadSupplier(() -> new Payload(getTraceNo()));
		context.setInboundPayloadConsumer(answer -> {
			writeLog(l -> l.info("TICK answer " + ((Payload) answer).getText()));
			// start returns as soon as the context is submitted, so the job finishes here, in the
			// answer consumer.
			finish(JobResult.SUCCESS, "answer");
		});
		// A failed exchange is handed to the job's own exception handling instead of calling
		// finish.
		context.setExceptionHandler(e -> exception(e));
		connectors.acquireConnector("tcp").submit(context);
	}
}
