/*
 * Netty duplex handler that turns each inbound byte-array frame into a Message through the message
 * factory and passes it to the transmitter, but only when that transmitter is a MessageDispatcher.
 * The dispatcher also gets a callback that either writes one serialized response or sends nothing;
 * both paths end by closing the channel. Reads that are not byte arrays go on down the pipeline
 * unchanged. An idle-state event closes the connection. Exceptions go to the optional exception
 * handler, or close the channel when no handler is set.
 */
package org.belverex.hccp.platform.service;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.timeout.IdleStateEvent;

import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.msg.ByteMessageFactory;
import org.belverex.hccp.platform.common.msg.Message;

final class InboundByteMessageHandler extends ChannelDuplexHandler {

	/**
	 * Typed as AbstractService, but only a MessageDispatcher is acted on. With any other type,
	 * byte frames are consumed and not dispatched.
	 */
	private AbstractService transmitter;

	private ByteMessageFactory messageFactory;
	private ListenerExceptionHandler exceptionHandler;

	InboundByteMessageHandler(AbstractService transmitter, ByteMessageFactory messageFactory, ListenerExceptionHandler exceptionHandler) {
		this.transmitter = transmitter;
		this.messageFactory = messageFactory;
		this.exceptionHandler = exceptionHandler;
	}

	@Override
	public final void userEventTriggered(final ChannelHandlerContext context, Object event) throws Exception {
		// Any IdleStateEvent closes the connection, whether reader, writer or all idle. Other user
		// events are not passed on to later handlers.
		if (event instanceof IdleStateEvent) {
			context.close();
		}
	}

	@Override
	public final void channelRead(final ChannelHandlerContext context, Object msg) throws Exception {
		if (msg instanceof byte[]) {
			PLOG.normal.debug("channelRead");

			// When the transmitter is not a dispatcher, the method returns without forwarding the
			// array.
			if (this.transmitter instanceof MessageDispatcher) {

				MessageDispatcher messageDispatcher = (MessageDispatcher) this.transmitter;

				byte[] arr = (byte[]) msg;
				messageDispatcher.dispatchMessage(this.messageFactory.toMessage(arr), new ResponseMessageSender() {
					@Override
					public void closeWithoutResponse() {
						PLOG.dev.debug("InboundByteMessageTransmitter.channelRead.closeWithoutResponse(1)");
						context.channel().close();
						PLOG.dev.debug("InboundByteMessageTransmitter.channelRead.closeWithoutResponse(2)");
					}

					@Override
					public void sendResponse(Message responseMessage) {
						// The same factory that parsed the request serializes the reply. The
						// direct buffer is sized to exactly the byte count, so a 12-byte reply
						// fills a 12-byte buffer.
						byte[] bytes = InboundByteMessageHandler.this.messageFactory.toBytes(responseMessage);
						ByteBuf byteBuf = Unpooled.directBuffer(bytes.length);
						byteBuf.writeBytes(bytes);

						PLOG.dev.debug("InboundByteMessageTransmitter.channelRead.sendResponse(1)");
						// The close runs in the write listener, so the channel stays open until
						// the write has finished. The listener runs on success and on failure
						// alike.
						context.writeAndFlush(byteBuf).addListener(new ChannelFutureListener() {

							@Override
							public void operationComplete(ChannelFuture future) throws Exception {
								PLOG.dev.debug("InboundByteMessageTransmitter.channelRead.sendResponse(3)");
								future.channel().close();
								PLOG.dev.debug("InboundByteMessageTransmitter.channelRead.sendResponse(4)");
							}

						});
						// These logs run right after the write is queued, so "(2)" can appear
						// before "(3)".
						PLOG.dev.debug("InboundByteMessageTransmitter.channelRead.sendResponse(2)");
						PLOG.normal.debug("channelWrote");
					}
				});
				return;
			}
			return;
		}

		// Only non-byte-array messages reach later inbound handlers.
		context.fireChannelRead(msg);
	}

	/**
	 * Left empty, so the read-complete event is neither flushed nor propagated.
	 */
	@Override
	public final void channelReadComplete(final ChannelHandlerContext context) {
	}

	@Override
	public final void exceptionCaught(ChannelHandlerContext context, Throwable cause) throws Exception {
		// The exception is not forwarded further in either branch.
		if (this.exceptionHandler != null) {
			this.exceptionHandler.exceptionCaught(context, cause);
		} else {
			context.channel().close();
		}
	}

}
