/*
 * Defines an abstract hook whose subclasses add handlers to a given Netty channel pipeline.
 */
package org.belverex.hccp.platform.core;

import io.netty.channel.ChannelPipeline;

abstract class PipelineInitializer {

    abstract void configurePipeline(ChannelPipeline pipeline);
}
