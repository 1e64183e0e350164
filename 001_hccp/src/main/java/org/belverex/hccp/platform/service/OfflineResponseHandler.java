/*
 * Inbound Netty handler that passes messages on while the run flag is active and otherwise answers
 * them itself. Offline, it asks the provider for a response, writes it and then closes the
 * channel. It only closes the channel when there is no provider or the response is null. On the
 * offline path the incoming message is always released here.
 */
package org.belverex.hccp.platform.service;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.HttpMessage;
import io.netty.util.ReferenceCountUtil;

import java.rmi.ServerException;

final class OfflineResponseHandler extends ChannelInboundHandlerAdapter {
	
	private RunFlag serverStatus;
	
	private ListenerOfflineResponseProvider offlineResponseProvider;
	
	OfflineResponseHandler(RunFlag serverStatus, ListenerOfflineResponseProvider offlineResponseProvider) {
		super();
		this.serverStatus = serverStatus;
		this.offlineResponseProvider = offlineResponseProvider;
	}
	
	@Override
    public final void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		if (this.serverStatus.isActive()) {
			ctx.fireChannelRead(msg);
		} else {
			try {
				if (this.offlineResponseProvider != null) {
					Object offlineResponse = offlineResponseProvider.createOfflineResponse(msg);
					if (offlineResponse == null) {
						ctx.channel().close();
					} else {
						if (offlineResponse instanceof byte[]) {
							byte[] bytes = (byte[])offlineResponse;
							// A byte[] reply is copied into a new direct buffer of exactly its
							// length before it is written.
							ByteBuf byteBuf = Unpooled.directBuffer(bytes.length);
							byteBuf.writeBytes(bytes);
							// The CLOSE listener shuts the channel once the write completes, so
							// every offline reply ends the connection.
							ctx.writeAndFlush(byteBuf).addListener(ChannelFutureListener.CLOSE);
						} else if (offlineResponse instanceof ByteBuf) {
							ctx.writeAndFlush((ByteBuf)offlineResponse).addListener(ChannelFutureListener.CLOSE);
						} else if (offlineResponse instanceof HttpMessage) {
							ctx.writeAndFlush(offlineResponse).addListener(ChannelFutureListener.CLOSE);
						} else {
							// Any other reply type raises java.rmi.ServerException, a checked
							// exception, which leaves channelRead after the finally block has
							// released the message.
							throw new ServerException("HCCP-EX-SVC-20000");
						}
					}
				} else {
					ctx.channel().close();
				}
			} finally {
				ReferenceCountUtil.release(msg);
			}
		}
	}
	
}
