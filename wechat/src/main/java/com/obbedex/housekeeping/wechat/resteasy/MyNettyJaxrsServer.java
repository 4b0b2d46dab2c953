/*
 * Wraps the custom handlers in one sharable Placer, which NettyJaxrsServer installs on each
 * channel. When a channel becomes active, Placer inserts the handlers in list order directly after
 * RESTEasy's request decoder. It then removes itself and passes the activation on.
 */
package com.obbedex.housekeeping.wechat.resteasy;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;

import java.util.Collections;
import java.util.List;

import org.jboss.resteasy.plugins.server.netty.NettyJaxrsServer;
import org.jboss.resteasy.plugins.server.netty.RestEasyHttpRequestDecoder;

/**
 * RESTEasy Netty server whose custom handlers see each decoded NettyHttpRequest: they are placed
 * right after RESTEasy's request decoder once a channel is set up.
 */
public class MyNettyJaxrsServer extends NettyJaxrsServer {

	public void setCustomHandlers(final List<ChannelHandler> customHandlers) {
		setHttpChannelHandlers(Collections.<ChannelHandler>singletonList(new Placer(customHandlers)));
	}

	@ChannelHandler.Sharable
	private static final class Placer extends ChannelInboundHandlerAdapter {
		private final List<ChannelHandler> handlers;

		Placer(List<ChannelHandler> handlers) {
			this.handlers = handlers;
		}

		@Override
		public void channelActive(ChannelHandlerContext ctx) throws Exception {
			ChannelPipeline pipeline = ctx.pipeline();
			String after = pipeline.context(RestEasyHttpRequestDecoder.class).name();
			for (ChannelHandler handler : handlers) {
				// A null name lets Netty generate one; that name is looked up so the next handler
				// goes after this one, keeping list order as pipeline order.
				pipeline.addAfter(after, null, handler);
				after = pipeline.context(handler).name();
			}
			// The same handler instances are added to every channel, so Netty rejects any that is
			// not Sharable once a second channel opens.
			pipeline.remove(this);
			ctx.fireChannelActive();
		}
	}
}
