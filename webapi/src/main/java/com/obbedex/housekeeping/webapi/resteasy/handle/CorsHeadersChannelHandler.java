/*
 * Netty inbound handler that adds CORS response headers to each RESTEasy request and then passes
 * the request on unchanged. The allowed origin echoes the first Origin request header, or is "*"
 * when none is sent. Credentials are allowed, and a fixed list of methods and headers is
 * advertised. It keeps no per-request state, which is what lets one @Sharable instance serve all
 * channels.
 */
package com.obbedex.housekeeping.webapi.resteasy.handle;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.List;

import org.jboss.resteasy.plugins.server.netty.NettyHttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ChannelHandler.Sharable
public class CorsHeadersChannelHandler extends SimpleChannelInboundHandler<NettyHttpRequest> {


    protected static final Logger logger = LoggerFactory.getLogger(CorsHeadersChannelHandler.class);

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, NettyHttpRequest request)
            throws Exception {

        List<String> requestHeader = request.getMutableHeaders().get("Origin");
        String host="*";
        if(requestHeader!=null&&!requestHeader.isEmpty()){
            host= requestHeader.get(0);
        }

        request.getResponse().getOutputHeaders().add("Access-Control-Allow-Origin", host);
        request.getResponse().getOutputHeaders().add("Access-Control-Allow-Credentials", true);
        request.getResponse().getOutputHeaders().add("Access-Control-Allow-Methods","GET,POST,PUT,DELETE,OPTIONS");
        request.getResponse().getOutputHeaders().add("Access-Control-Allow-Headers",
                "X-Requested-With, Content-Type,Origin, Content-Length,Version_dd,AccessKeyId_dd,Signature_dd,Authorization,AuthorizationTemp");

        // Forwarding is required, or the request never reaches the handlers after this one.
        ctx.fireChannelRead(request);
    }
}
