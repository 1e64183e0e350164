/*
 * Acts as the last inbound handler of each listener pipeline. It passes a decoded PlatformMessage
 * to the configured service, either DefaultProcessService or MessageDispatcher. The service gets a
 * callback that writes the response and then closes the connection, so each connection carries one
 * exchange. Idle and failing channels are also closed here.
 */
package org.belverex.hccp.platform.service;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.timeout.IdleStateEvent;

import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.msg.PlatformMessage;

/**
 * Marked sharable because NettyListener adds this single instance to every channel; its only state
 * is the service reference.
 */
@ChannelHandler.Sharable
final class PlatformMessageHandler2 extends ChannelDuplexHandler {
  private AbstractService platformService;

  PlatformMessageHandler2(AbstractService platformService) {
    this.platformService = platformService;
  }

  @Override
  public final void userEventTriggered(ChannelHandlerContext context, Object event) throws Exception {
    if (event instanceof IdleStateEvent) {
      context.close();
    }
  }

  /**
   * Any pipeline error closes the channel and is not passed further down the pipeline.
   */
  @Override
  public final void exceptionCaught(ChannelHandlerContext context, Throwable t) throws Exception {
    context.channel().close();
  }

  @Override
  public final void channelRead(ChannelHandlerContext context, Object msg) throws Exception {
    // Objects that are not a PlatformMessage continue down the pipeline untouched.
    if (!(msg instanceof PlatformMessage)) {
      context.fireChannelRead(msg);
    } else {
      var message = (PlatformMessage) msg;
      if (this.platformService instanceof DefaultProcessService) {
        var service = (DefaultProcessService) this.platformService;
        service.processMessage(message, new PlatformMessageSender() {
          private PlatformMessageHandler2 handler;

          @Override
          public final void closeWithoutResponse() {
            context.channel().close();
          }

          @Override
          public final void sendResponse(PlatformMessage msg) {
            // The CLOSE listener closes the channel once the write completes, whether it succeeded
            // or failed.
            context.writeAndFlush(msg).addListener(ChannelFutureListener.CLOSE);
            PLOG.normal.debug("channelWrote");
          }
        });
      } else if (this.platformService instanceof MessageDispatcher) {
        var service = (MessageDispatcher) this.platformService;
        service.dispatchPlatformMessage(message, new PlatformMessageSender() {
          private PlatformMessageHandler2 handler;

          @Override
          public final void closeWithoutResponse() {
            context.channel().close();
          }

          @Override
          public final void sendResponse(PlatformMessage msg) {
            context.writeAndFlush(msg).addListener(ChannelFutureListener.CLOSE);
            // This path also closes the channel right after queuing the write, in addition to the
            // CLOSE listener.
            context.channel().close();
            PLOG.normal.debug("channelWrote");
          }
        });
      } else {
        // Because this is thrown from channelRead, Netty routes it to exceptionCaught, which
        // closes the channel.
        throw new ServiceException("Bad Service Configuration, check Service/PlatformMessageListener related section");
      }
    }
  }
}
