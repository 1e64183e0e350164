/*
 * Netty handler that feeds inbound reads to a DefaultProcessService as PlatformMessages and gives
 * the service a sender for its reply. Byte arrays and ByteBufs are deserialized here, and decoded
 * PlatformMessages pass straight in. Anything else goes on down the pipeline, as does every read
 * when the processor is another kind of service. Each sender closes the channel after its single
 * write, so one connection carries one request and one response.
 */
package org.belverex.hccp.platform.service;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.ReferenceCountUtil;

import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.msg.PlatformMessage;
import org.belverex.hccp.platform.common.msg.PlatformMessageUtils;

final class ChannelMessageHandler extends ChannelDuplexHandler {
    private AbstractService processor;
    private ListenerExceptionHandler exceptionHandler;

    ChannelMessageHandler(AbstractService processor, ListenerExceptionHandler exceptionHandler) {
        this.processor = processor;
        this.exceptionHandler = exceptionHandler;
    }

    @Override
    public final void channelRead(final ChannelHandlerContext ctx, Object msg) throws Exception {

        // Only a DefaultProcessService exposes processMessage, so any other processor leaves reads
        // to later handlers.
        if (processor instanceof DefaultProcessService) {
            // the message is released afterwards unless it was a byte[] or passed down the pipeline
            boolean handled = true;
            try {
                DefaultProcessService service = (DefaultProcessService) processor;
                if (msg instanceof byte[] || msg instanceof ByteBuf) {
                    PLOG.normal.debug("channelRead");
                    ByteBuf byteBuf;

                    byte[] bytes;
                    if (msg instanceof byte[]) {
                        // A byte array has no reference count, so it is kept out of the release in
                        // the finally block.
                        handled = false;
                        bytes = (byte[]) msg;
                    } else {
                        byteBuf = (ByteBuf) msg;
                        // Copies every readable byte and moves the reader index to the end; the
                        // ByteBuf itself is released afterwards.
                        bytes = new byte[byteBuf.readableBytes()];
                        byteBuf.readBytes(bytes);
                    }

                    PlatformMessage message = PlatformMessageUtils.deserialize(bytes);
                    PlatformMessageSender sender = new PlatformMessageSender() {

                        @Override
                        public void closeWithoutResponse() {
                            ctx.channel().close();
                        }

                        @Override
                        public void sendResponse(PlatformMessage message) {
                            byte[] bytes = PlatformMessageUtils.serialize(message);
                            ByteBuf byteBuf = Unpooled.directBuffer(bytes.length);
                            byteBuf.writeBytes(bytes);
                            // CLOSE shuts the channel when the write completes, whether or not the
                            // write succeeded.
                            ctx.writeAndFlush(byteBuf).addListener(ChannelFutureListener.CLOSE);
                            PLOG.normal.debug("channelWrote");
                        }
                    };

                    service.processMessage(message, sender);
                } else if (msg instanceof PlatformMessage) {
                    PlatformMessageSender sender = new PlatformMessageSender() {

                        @Override
                        public void closeWithoutResponse() {
                            ctx.channel().close();
                        }

                        @Override
                        public void sendResponse(PlatformMessage message) {
                            // The message goes out as an object, so an outbound encoder in the
                            // pipeline has to turn it into bytes.
                            ctx.writeAndFlush(message).addListener(ChannelFutureListener.CLOSE);
                            PLOG.normal.debug("channelWrote");
                        }
                    };

                    service.processMessage((PlatformMessage) msg, sender);
                } else {
                    handled = false;
                    // Unknown types are forwarded unreleased, which leaves their ownership with
                    // the next handler.
                    ctx.fireChannelRead(msg);
                }
            } finally {
                if (handled) {
                    ReferenceCountUtil.release(msg);
                }

            }

        } else {
            ctx.fireChannelRead(msg);
        }
    }

    /**
     * Empty body: read-complete events stop here and are not fired to later handlers.
     */
    @Override
    public final void channelReadComplete(ChannelHandlerContext ctx) {
    }

    @Override
    public final void exceptionCaught(ChannelHandlerContext context, Throwable cause) throws Exception {
        // Without a handler, any pipeline exception ends the connection.
        if (exceptionHandler != null) {
            exceptionHandler.exceptionCaught(context, cause);
        } else {
            context.channel().close();
        }
    }
}
