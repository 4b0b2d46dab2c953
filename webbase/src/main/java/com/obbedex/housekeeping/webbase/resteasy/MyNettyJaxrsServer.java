/*
 * Replaces the server's channel handler list with a single installer. When a channel registers,
 * the installer inserts each configured handler before the RequestHandler in list order, passes
 * the event on, then removes itself, so it runs once per channel.
 */
package com.obbedex.housekeeping.webbase.resteasy;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;

import java.util.Collections;
import java.util.List;

import org.jboss.resteasy.plugins.server.netty.NettyJaxrsServer;
import org.jboss.resteasy.plugins.server.netty.RequestHandler;

/**
 * NettyJaxrsServer whose custom handlers see the decoded NettyHttpRequest: they are put right
 * before RESTEasy's RequestHandler of each channel. The handlers are shared, so @Sharable.
 */
public class MyNettyJaxrsServer extends NettyJaxrsServer {

	private List<ChannelHandler> _customHandlers = Collections.emptyList();

	public void setCustomHandlers(List<ChannelHandler> handlers) {
		this._customHandlers = handlers;
		// _customHandlers is read each time a channel registers, so a later call only changes the
		// handlers for channels registered after it.
		setChannelHandlers(Collections.<ChannelHandler>singletonList(new CustomHandlersInstaller()));
	}

	@ChannelHandler.Sharable
	private class CustomHandlersInstaller extends ChannelInboundHandlerAdapter {
		@Override
		public void channelRegistered(ChannelHandlerContext ctx) throws Exception {
			ChannelPipeline pipeline = ctx.pipeline();
			// This relies on RESTEasy having put its RequestHandler in the pipeline before
			// registration, because context returns null when the handler is missing.
			String dispatcher = pipeline.context(RequestHandler.class).name();
			for (ChannelHandler handler : _customHandlers) {
				// Each insert goes right before the dispatcher and so after the previous insert,
				// which keeps list order as pipeline order; the null name lets Netty generate one.
				pipeline.addBefore(dispatcher, null, handler);
			}
			ctx.fireChannelRegistered();
			// Removing itself after firing stops the installer from running twice on one channel;
			// one installer instance serves every pipeline, hence @Sharable.
			pipeline.remove(this);
		}
	}
}
