/*
 * Answers CORS preflight (OPTIONS) requests in this handler: the response is reset, given status
 * 200 and CORS headers, then finished unless the async context is suspended. The origin echoes the
 * first Origin header, falling back to "*". Requests with any other method pass through untouched.
 * In both cases the request is still forwarded to the next handler.
 */
package com.obbedex.housekeeping.webapi.resteasy.handle;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.List;

import org.jboss.resteasy.plugins.server.netty.NettyHttpRequest;
import org.jboss.resteasy.plugins.server.netty.NettyHttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ChannelHandler.Sharable
public class OPTIONHandler extends SimpleChannelInboundHandler<NettyHttpRequest> {


    protected static final Logger logger = LoggerFactory.getLogger(OPTIONHandler.class);

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, NettyHttpRequest request)
            throws Exception {

        // Upper-casing makes a lowercase method name match as well.
        if("OPTIONS".equals(request.getHttpMethod().toUpperCase())){

            NettyHttpResponse response = request.getResponse();
            // reset discards any status and headers already put on this response, so the preflight
            // reply carries only what is set below.
            response.reset();
            response.setStatus(200);

            List<String> requestHeader = request.getMutableHeaders().get("Origin");
            String host="*";
            if(requestHeader!=null&&!requestHeader.isEmpty()){
                host= requestHeader.get(0);
            }

            response.getOutputHeaders().add("Access-Control-Allow-Credentials", true);
            response.getOutputHeaders().add("Access-Control-Allow-Origin", host);
            response.getOutputHeaders().add("Access-Control-Allow-Methods","GET,POST,PUT,DELETE,OPTIONS");
            response.getOutputHeaders().add("Access-Control-Allow-Headers",
                    "X-Requested-With, Content-Type, Content-Length,Version_dd,AccessKeyId_dd,Signature_dd,Authorization,AuthorizationTemp");

            // finish is skipped while the request's async context is suspended.
            if(!request.getAsyncContext().isSuspended()){
                response.finish();
            }
        }
        ctx.fireChannelRead(request);
    }
}
