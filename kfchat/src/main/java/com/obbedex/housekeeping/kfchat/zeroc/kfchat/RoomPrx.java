package com.obbedex.housekeeping.kfchat.zeroc.kfchat;

/**
 * 聊天室接口
 *
 **/
public interface RoomPrx extends com.zeroc.Ice.ObjectPrx
{
    /**
     * 用户登陆
     * @param user - 用户Id
     * @param receiver - 用户接收者
     * @return boolean 是否登录成功
     **/
    default boolean login(String user, MessageReceiverPrx receiver)
    {
        // Passing noExplicitContext means no per-call context is sent, so any context set on the
        // proxy itself applies instead.
        return login(user, receiver, com.zeroc.Ice.ObjectPrx.noExplicitContext);
    }

    /**
     * 用户登陆
     * @param user - 用户Id
     * @param receiver - 用户接收者
     * @return boolean 是否登录成功
     **/
    default boolean login(String user, MessageReceiverPrx receiver, java.util.Map<String, String> context)
    {
        // Passing true for sync makes the call block in waitForResponse, which returns the decoded
        // reply or rethrows the failure of the remote call on the calling thread.
        return _iceI_loginAsync(user, receiver, context, true).waitForResponse();
    }

    /**
     * 用户登陆
     * @param user - 用户Id
     * @param receiver - 用户接收者
     * @return 是否登录成功
     **/
    default java.util.concurrent.CompletableFuture<Boolean> loginAsync(String user, MessageReceiverPrx receiver)
    {
        // Passing false for sync lets the returned future complete on reply, so the caller is not
        // blocked; failures arrive as exceptional completion of the future.
        return _iceI_loginAsync(user, receiver, com.zeroc.Ice.ObjectPrx.noExplicitContext, false);
    }

    /**
     * 用户登陆
     * @param user - 用户Id
     * @param receiver - 用户接收者
     * @return 是否登录成功
     **/
    default java.util.concurrent.CompletableFuture<Boolean> loginAsync(String user, MessageReceiverPrx receiver, java.util.Map<String, String> context)
    {
        return _iceI_loginAsync(user, receiver, context, false);
    }

    /**
     * Shared body of every login overload. The operation name "login" and the order in which
     * arguments are written must match the server's definition, or the request will not be
     * dispatched or decoded correctly.
     */
    default com.zeroc.IceInternal.OutgoingAsync<Boolean> _iceI_loginAsync(String iceP_user, MessageReceiverPrx iceP_receiver, java.util.Map<String, String> context, boolean sync)
    {
        // The operation name, the sync flag and the two null arguments are fixed here; only the
        // parameters and the context vary between calls.
        com.zeroc.IceInternal.OutgoingAsync<Boolean> f = new com.zeroc.IceInternal.OutgoingAsync<>(this, "login", null, sync, null);
        // The first argument is true because login returns a value, so the request is sent two-way
        // and a reply is always awaited.
        f.invoke(true, context, null,
                 ostr ->
                 {
                    // The user id goes first and the receiver proxy second; the server reads them
                    // in this same order.
                    ostr.writeString(iceP_user);
                    // The receiver is sent as a proxy reference, not as an object, so the server
                    // can call back into the client through it.
                    ostr.writeProxy(iceP_receiver);
                 },
                 istr ->
                 {
                    boolean ret;
                    // The reply holds exactly one bool, the login result; reading more or less
                    // than this would desynchronise decoding.
                    ret = istr.readBool();
                    return ret;
                });
        return f;
    }

    /**
     * 用户登出
     * @param user - 用户Id
     **/
    default void logout(String user)
    {
        logout(user, com.zeroc.Ice.ObjectPrx.noExplicitContext);
    }

    /**
     * 用户登出
     * @param user - 用户Id
     **/
    default void logout(String user, java.util.Map<String, String> context)
    {
        // Blocks until the server has processed the call, even though logout returns nothing.
        _iceI_logoutAsync(user, context, true).waitForResponse();
    }

    /**
     * 用户登出
     * @param user - 用户Id
     * @return - 无
     **/
    default java.util.concurrent.CompletableFuture<Void> logoutAsync(String user)
    {
        return _iceI_logoutAsync(user, com.zeroc.Ice.ObjectPrx.noExplicitContext, false);
    }

    /**
     * 用户登出
     * @param user - 用户Id
     * @return - 无
     **/
    default java.util.concurrent.CompletableFuture<Void> logoutAsync(String user, java.util.Map<String, String> context)
    {
        return _iceI_logoutAsync(user, context, false);
    }

    /**
     * Shared body of every logout overload; only the user id is marshalled.
     */
    default com.zeroc.IceInternal.OutgoingAsync<Void> _iceI_logoutAsync(String iceP_user, java.util.Map<String, String> context, boolean sync)
    {
        com.zeroc.IceInternal.OutgoingAsync<Void> f = new com.zeroc.IceInternal.OutgoingAsync<>(this, "logout", null, sync, null);
        // The first argument is false because logout returns no value.
        f.invoke(false, context, null,
                 ostr ->
                 {
                    ostr.writeString(iceP_user);
                 },
                 null);
        return f;
    }

    /**
     * 用户发送消息
     * @param user - 用户Id
     * @param message - 消息内容
     **/
    default void sendMessage(String user, String message)
    {
        sendMessage(user, message, com.zeroc.Ice.ObjectPrx.noExplicitContext);
    }

    /**
     * 用户发送消息
     * @param user - 用户Id
     * @param message - 消息内容
     **/
    default void sendMessage(String user, String message, java.util.Map<String, String> context)
    {
        _iceI_sendMessageAsync(user, message, context, true).waitForResponse();
    }

    /**
     * 用户发送消息
     * @param user - 用户Id
     * @param message - 消息内容
     * @return - 无
     **/
    default java.util.concurrent.CompletableFuture<Void> sendMessageAsync(String user, String message)
    {
        return _iceI_sendMessageAsync(user, message, com.zeroc.Ice.ObjectPrx.noExplicitContext, false);
    }

    /**
     * 用户发送消息
     * @param user - 用户Id
     * @param message - 消息内容
     * @return - 无
     **/
    default java.util.concurrent.CompletableFuture<Void> sendMessageAsync(String user, String message, java.util.Map<String, String> context)
    {
        return _iceI_sendMessageAsync(user, message, context, false);
    }

    /**
     * Shared body of every sendMessage overload; the user id is written before the message text,
     * matching the server's read order.
     */
    default com.zeroc.IceInternal.OutgoingAsync<Void> _iceI_sendMessageAsync(String iceP_user, String iceP_message, java.util.Map<String, String> context, boolean sync)
    {
        com.zeroc.IceInternal.OutgoingAsync<Void> f = new com.zeroc.IceInternal.OutgoingAsync<>(this, "sendMessage", null, sync, null);
        // The first argument is false because sendMessage returns no value, so the reply has no
        // payload.
        f.invoke(false, context, null,
                 ostr ->
                 {
                    ostr.writeString(iceP_user);
                    ostr.writeString(iceP_message);
                 },
                 null);
        return f;
    }

    /**
     * Contacts the remote server to verify that the object implements this
     * type. Raises a local exception if a communication error occurs.
     * @param obj - The untyped proxy.
     * @return A proxy for this type, or null if the object does not
     * support this type.
     **/
    static RoomPrx checkedCast(com.zeroc.Ice.ObjectPrx obj)
    {
        // Makes a remote call that asks the object whether it supports ice_staticId(); returns
        // null rather than throwing when the type does not match.
        return com.zeroc.Ice.ObjectPrx._checkedCast(obj, ice_staticId(), RoomPrx.class, _RoomPrxI.class);
    }

    /**
     * Contacts the remote server to verify that the object implements this
     * type. Raises a local exception if a communication error occurs.
     * @param obj - The untyped proxy.
     * @param context The Context map to send with the invocation.
     * @return A proxy for this type, or null if the object does not
     * support this type.
     **/
    static RoomPrx checkedCast(com.zeroc.Ice.ObjectPrx obj, java.util.Map<String, String> context)
    {
        return com.zeroc.Ice.ObjectPrx._checkedCast(obj, context, ice_staticId(), RoomPrx.class, _RoomPrxI.class);
    }

    /**
     * Contacts the remote server to verify that a facet of the object implements this
     * type. Raises a local exception if a communication error occurs.
     * @param obj - The untyped proxy.
     * @param facet - The name of the desired facet.
     * @return A proxy for this type, or null if the object does not
     * support this type.
     **/
    static RoomPrx checkedCast(com.zeroc.Ice.ObjectPrx obj, String facet)
    {
        return com.zeroc.Ice.ObjectPrx._checkedCast(obj, facet, ice_staticId(), RoomPrx.class, _RoomPrxI.class);
    }

    /**
     * Contacts the remote server to verify that a facet of the object implements this
     * type. Raises a local exception if a communication error occurs.
     * @param obj - The untyped proxy.
     * @param facet - The name of the desired facet.
     * @param context The Context map to send with the invocation.
     * @return A proxy for this type, or null if the object does not
     * support this type.
     **/
    static RoomPrx checkedCast(com.zeroc.Ice.ObjectPrx obj, String facet, java.util.Map<String, String> context)
    {
        return com.zeroc.Ice.ObjectPrx._checkedCast(obj, facet, context, ice_staticId(), RoomPrx.class, _RoomPrxI.class);
    }

    /**
     * Downcasts the given proxy to this type without contacting the remote server.
     * @param obj - The untyped proxy.
     * @return A proxy for this type.
     **/
    static RoomPrx uncheckedCast(com.zeroc.Ice.ObjectPrx obj)
    {
        // No remote call is made, so a wrong type only shows up when the first operation fails.
        return com.zeroc.Ice.ObjectPrx._uncheckedCast(obj, RoomPrx.class, _RoomPrxI.class);
    }

    /**
     * Downcasts the given proxy to this type without contacting the remote server.
     * @param obj - The untyped proxy.
     * @param facet - The name of the desired facet.
     * @return A proxy for this type.
     **/
    static RoomPrx uncheckedCast(com.zeroc.Ice.ObjectPrx obj, String facet)
    {
        return com.zeroc.Ice.ObjectPrx._uncheckedCast(obj, facet, RoomPrx.class, _RoomPrxI.class);
    }

    /**
     * Returns a proxy that is identical to this proxy, except for the context.
     * @param newContext The context for the new proxy.
     * @return A proxy with the specified context.
     **/
    @Override
    default RoomPrx ice_context(java.util.Map<String, String> newContext)
    {
        // The cast is valid because the base call builds the new proxy from _RoomPrxI, the
        // implementation class registered through the casts above.
        return (RoomPrx)_ice_context(newContext);
    }

    /**
     * Returns a proxy that is identical to this proxy, except for the adapter ID.
     * @param newAdapterId The adapter ID for the new proxy.
     * @return A proxy with the specified adapter ID.
     **/
    @Override
    default RoomPrx ice_adapterId(String newAdapterId)
    {
        return (RoomPrx)_ice_adapterId(newAdapterId);
    }

    /**
     * Returns a proxy that is identical to this proxy, except for the endpoints.
     * @param newEndpoints The endpoints for the new proxy.
     * @return A proxy with the specified endpoints.
     **/
    @Override
    default RoomPrx ice_endpoints(com.zeroc.Ice.Endpoint[] newEndpoints)
    {
        return (RoomPrx)_ice_endpoints(newEndpoints);
    }

    /**
     * Returns a proxy that is identical to this proxy, except for the locator cache timeout.
     * @param newTimeout The new locator cache timeout.
     * @return A proxy with the specified timeout.
     **/
    @Override
    default RoomPrx ice_locatorCacheTimeout(int newTimeout)
    {
        return (RoomPrx)_ice_locatorCacheTimeout(newTimeout);
    }

    /**
     * Returns a proxy that is identical to this proxy, except for the invocation timeout.
     * @param newTimeout The new invocation timeout.
     * @return A proxy with the specified timeout.
     **/
    @Override
    default RoomPrx ice_invocationTimeout(int newTimeout)
    {
        return (RoomPrx)_ice_invocationTimeout(newTimeout);
    }

    /**
     * Sets the endpoint selection policy for the new proxy.
     * @param newType The new endpoint selection policy.
     * @return A proxy with the specified endpoint selection policy.
     **/
    @Override
    default RoomPrx ice_endpointSelection(com.zeroc.Ice.EndpointSelectionType newType)
    {
        return (RoomPrx)_ice_endpointSelection(newType);
    }

    /**
     * Creates a new proxy that is identical to this proxy, except for how it selects endpoints.
     * @param b If b is true, only endpoints that use a secure transport are
     * used by the new proxy. If b is false, the returned proxy uses both secure and
     * insecure endpoints.
     * @return A proxy with the specified selection policy.
     **/
    @Override
    default RoomPrx ice_secure(boolean b)
    {
        return (RoomPrx)_ice_secure(b);
    }

    /**
     * Creates a new proxy that is identical to this proxy, except for the encoding used to marshal
     * parameters.
     * @param e The encoding version to use to marshal request parameters.
     * @return A proxy with the specified encoding version.
     **/
    @Override
    default RoomPrx ice_encodingVersion(com.zeroc.Ice.EncodingVersion e)
    {
        return (RoomPrx)_ice_encodingVersion(e);
    }

    /**
     * Creates a new proxy that is identical to this proxy, except for its endpoint selection policy.
     * @param b If b is true, the new proxy will use secure endpoints for invocations
     * and only use insecure endpoints if an invocation cannot be made via secure endpoints. If b is
     * false, the proxy prefers insecure endpoints to secure ones.
     * @return A proxy with the specified selection policy.
     **/
    @Override
    default RoomPrx ice_preferSecure(boolean b)
    {
        return (RoomPrx)_ice_preferSecure(b);
    }

    /**
     * Returns a proxy that is identical to this proxy, except for the router.
     * @param router The router for the new proxy.
     * @return A proxy with the specified router.
     **/
    @Override
    default RoomPrx ice_router(com.zeroc.Ice.RouterPrx router)
    {
        return (RoomPrx)_ice_router(router);
    }

    /**
     * Returns a proxy that is identical to this proxy, except for the locator.
     * @param locator The locator for the new proxy.
     * @return A proxy with the specified locator.
     **/
    @Override
    default RoomPrx ice_locator(com.zeroc.Ice.LocatorPrx locator)
    {
        return (RoomPrx)_ice_locator(locator);
    }

    /**
     * Returns a proxy that is identical to this proxy, except for collocation optimization.
     * @param b True if the new proxy enables collocation optimization, false otherwise.
     * @return A proxy with the specified collocation optimization.
     **/
    @Override
    default RoomPrx ice_collocationOptimized(boolean b)
    {
        return (RoomPrx)_ice_collocationOptimized(b);
    }

    @Override
    default RoomPrx ice_twoway()
    {
        return (RoomPrx)_ice_twoway();
    }

    /**
     * A oneway proxy cannot receive replies, so login, which must return a bool, cannot be called
     * through the returned proxy.
     */
    @Override
    default RoomPrx ice_oneway()
    {
        return (RoomPrx)_ice_oneway();
    }

    @Override
    default RoomPrx ice_batchOneway()
    {
        return (RoomPrx)_ice_batchOneway();
    }

    @Override
    default RoomPrx ice_datagram()
    {
        return (RoomPrx)_ice_datagram();
    }

    @Override
    default RoomPrx ice_batchDatagram()
    {
        return (RoomPrx)_ice_batchDatagram();
    }

    @Override
    default RoomPrx ice_compress(boolean co)
    {
        return (RoomPrx)_ice_compress(co);
    }

    @Override
    default RoomPrx ice_timeout(int t)
    {
        return (RoomPrx)_ice_timeout(t);
    }

    @Override
    default RoomPrx ice_connectionId(String connectionId)
    {
        return (RoomPrx)_ice_connectionId(connectionId);
    }

    @Override
    default RoomPrx ice_connectionCached(boolean newCache)
    {
        return (RoomPrx)_ice_connectionCached(newCache);
    }

    static String ice_staticId()
    {
        // The type id checked by checkedCast; it must equal the id the server registers for Room,
        // or every checked cast returns null.
        return "::kfchat::Room";
    }
}
