// slice2java 3.7 output for ::kfchat::MessageReceiverPrx (kfchat.ice: MessageReceiver{}, UserList, Room{login,logout,sendMessage}), completing the generated set beside RoomPrx.
package com.obbedex.housekeeping.kfchat.zeroc.kfchat;

/**
 * Typed proxy for ::kfchat::MessageReceiver, passed as the receiver argument of Room.login. Each
 * override below returns the base method's result cast to this type, so configuration calls can be
 * chained without casts at the call site.
 */
public interface MessageReceiverPrx extends com.zeroc.Ice.ObjectPrx
{
    /**
     * Contacts the remote server to verify that the object implements this type.
     * Raises a local exception if a communication error occurs.
     * @param obj The untyped proxy.
     * @return A proxy for this type, or null if the object does not support this type.
     **/
    static MessageReceiverPrx checkedCast(com.zeroc.Ice.ObjectPrx obj)
    {
        // The remote type check uses ice_staticId, so that value must equal
        // MessageReceiver.ice_staticId and the servant's _iceIds; otherwise every checkedCast
        // fails.
        return com.zeroc.Ice.ObjectPrx._checkedCast(obj, ice_staticId(), MessageReceiverPrx.class, _MessageReceiverPrxI.class);
    }

    /**
     * Contacts the remote server to verify that the object implements this type.
     * Raises a local exception if a communication error occurs.
     * @param obj The untyped proxy.
     * @param context The Context map to send with the invocation.
     * @return A proxy for this type, or null if the object does not support this type.
     **/
    static MessageReceiverPrx checkedCast(com.zeroc.Ice.ObjectPrx obj, java.util.Map<String, String> context)
    {
        return com.zeroc.Ice.ObjectPrx._checkedCast(obj, context, ice_staticId(), MessageReceiverPrx.class, _MessageReceiverPrxI.class);
    }

    /**
     * Contacts the remote server to verify that a facet of the object implements this type.
     * Raises a local exception if a communication error occurs.
     * @param obj The untyped proxy.
     * @param facet The name of the desired facet.
     * @return A proxy for this type, or null if the object does not support this type.
     **/
    static MessageReceiverPrx checkedCast(com.zeroc.Ice.ObjectPrx obj, String facet)
    {
        // The facet name is checked on the remote side along with the type id.
        return com.zeroc.Ice.ObjectPrx._checkedCast(obj, facet, ice_staticId(), MessageReceiverPrx.class, _MessageReceiverPrxI.class);
    }

    /**
     * Contacts the remote server to verify that a facet of the object implements this type.
     * Raises a local exception if a communication error occurs.
     * @param obj The untyped proxy.
     * @param facet The name of the desired facet.
     * @param context The Context map to send with the invocation.
     * @return A proxy for this type, or null if the object does not support this type.
     **/
    static MessageReceiverPrx checkedCast(com.zeroc.Ice.ObjectPrx obj, String facet, java.util.Map<String, String> context)
    {
        return com.zeroc.Ice.ObjectPrx._checkedCast(obj, facet, context, ice_staticId(), MessageReceiverPrx.class, _MessageReceiverPrxI.class);
    }

    /**
     * Downcasts the given proxy to this type without contacting the remote server.
     * @param obj The untyped proxy.
     * @return A proxy for this type.
     **/
    static MessageReceiverPrx uncheckedCast(com.zeroc.Ice.ObjectPrx obj)
    {
        // No network round trip is made, so a proxy to an object of another type is only detected
        // when it is first invoked.
        return com.zeroc.Ice.ObjectPrx._uncheckedCast(obj, MessageReceiverPrx.class, _MessageReceiverPrxI.class);
    }

    /**
     * Downcasts the given proxy to this type without contacting the remote server.
     * @param obj The untyped proxy.
     * @param facet The name of the desired facet.
     * @return A proxy for this type.
     **/
    static MessageReceiverPrx uncheckedCast(com.zeroc.Ice.ObjectPrx obj, String facet)
    {
        return com.zeroc.Ice.ObjectPrx._uncheckedCast(obj, facet, MessageReceiverPrx.class, _MessageReceiverPrxI.class);
    }

    /**
     * Returns a proxy that is identical to this proxy, except for the per-proxy context.
     * @param newContext The context for the new proxy.
     * @return A proxy with the specified per-proxy context.
     **/
    @Override
    default MessageReceiverPrx ice_context(java.util.Map<String, String> newContext)
    {
        // The cast holds because the base method returns a new proxy of the same class as this
        // one.
        return (MessageReceiverPrx)_ice_context(newContext);
    }

    /**
     * Returns a proxy that is identical to this proxy, except for the adapter ID.
     * @param newAdapterId The adapter ID for the new proxy.
     * @return A proxy with the specified adapter ID.
     **/
    @Override
    default MessageReceiverPrx ice_adapterId(String newAdapterId)
    {
        return (MessageReceiverPrx)_ice_adapterId(newAdapterId);
    }

    /**
     * Returns a proxy that is identical to this proxy, except for the endpoints.
     * @param newEndpoints The endpoints for the new proxy.
     * @return A proxy with the specified endpoints.
     **/
    @Override
    default MessageReceiverPrx ice_endpoints(com.zeroc.Ice.Endpoint[] newEndpoints)
    {
        return (MessageReceiverPrx)_ice_endpoints(newEndpoints);
    }

    /**
     * Returns a proxy that is identical to this proxy, except for the locator cache timeout.
     * @param newTimeout The new locator cache timeout (in seconds).
     * @return A proxy with the specified locator cache timeout.
     **/
    @Override
    default MessageReceiverPrx ice_locatorCacheTimeout(int newTimeout)
    {
        return (MessageReceiverPrx)_ice_locatorCacheTimeout(newTimeout);
    }

    /**
     * Returns a proxy that is identical to this proxy, except for the invocation timeout.
     * @param newTimeout The new invocation timeout (in seconds).
     * @return A proxy with the specified invocation timeout.
     **/
    @Override
    default MessageReceiverPrx ice_invocationTimeout(int newTimeout)
    {
        return (MessageReceiverPrx)_ice_invocationTimeout(newTimeout);
    }

    /**
     * Returns a proxy that is identical to this proxy, except for connection caching.
     * @param newCache <code>true</code> if the new proxy should cache connections; <code>false</code> otherwise.
     * @return A proxy with the specified caching policy.
     **/
    @Override
    default MessageReceiverPrx ice_connectionCached(boolean newCache)
    {
        return (MessageReceiverPrx)_ice_connectionCached(newCache);
    }

    /**
     * Returns a proxy that is identical to this proxy, except for the endpoint selection policy.
     * @param newType The new endpoint selection policy.
     * @return A proxy with the specified endpoint selection policy.
     **/
    @Override
    default MessageReceiverPrx ice_endpointSelection(com.zeroc.Ice.EndpointSelectionType newType)
    {
        return (MessageReceiverPrx)_ice_endpointSelection(newType);
    }

    /**
     * Returns a proxy that is identical to this proxy, except for how it selects endpoints.
     * @param b If <code>b</code> is <code>true</code>, only endpoints that use a secure transport are
     * used by the new proxy. If <code>b</code> is false, the returned proxy uses both secure and
     * insecure endpoints.
     * @return A proxy with the specified selection policy.
     **/
    @Override
    default MessageReceiverPrx ice_secure(boolean b)
    {
        return (MessageReceiverPrx)_ice_secure(b);
    }

    /**
     * Returns a proxy that is identical to this proxy, except for the encoding used to marshal parameters.
     * @param e The encoding version to use to marshal request parameters.
     * @return A proxy with the specified encoding version.
     **/
    @Override
    default MessageReceiverPrx ice_encodingVersion(com.zeroc.Ice.EncodingVersion e)
    {
        return (MessageReceiverPrx)_ice_encodingVersion(e);
    }

    /**
     * Returns a proxy that is identical to this proxy, except for its endpoint selection policy.
     * @param b If <code>b</code> is <code>true</code>, the new proxy will use secure endpoints for invocations
     * and only use insecure endpoints if an invocation cannot be made via secure endpoints. If <code>b</code> is
     * <code>false</code>, the proxy prefers insecure endpoints to secure ones.
     * @return A proxy with the specified selection policy.
     **/
    @Override
    default MessageReceiverPrx ice_preferSecure(boolean b)
    {
        return (MessageReceiverPrx)_ice_preferSecure(b);
    }

    /**
     * Returns a proxy that is identical to this proxy, except for the router.
     * @param router The router for the new proxy.
     * @return A proxy with the specified router.
     **/
    @Override
    default MessageReceiverPrx ice_router(com.zeroc.Ice.RouterPrx router)
    {
        return (MessageReceiverPrx)_ice_router(router);
    }

    /**
     * Returns a proxy that is identical to this proxy, except for the locator.
     * @param locator The locator for the new proxy.
     * @return A proxy with the specified locator.
     **/
    @Override
    default MessageReceiverPrx ice_locator(com.zeroc.Ice.LocatorPrx locator)
    {
        return (MessageReceiverPrx)_ice_locator(locator);
    }

    /**
     * Returns a proxy that is identical to this proxy, except for collocation optimization.
     * @param b <code>true</code> if the new proxy enables collocation optimization; <code>false</code> otherwise.
     * @return A proxy with the specified collocation optimization.
     **/
    @Override
    default MessageReceiverPrx ice_collocationOptimized(boolean b)
    {
        return (MessageReceiverPrx)_ice_collocationOptimized(b);
    }

    /**
     * Returns a proxy that is identical to this proxy, but uses twoway invocations.
     * @return A proxy that uses twoway invocations.
     **/
    @Override
    default MessageReceiverPrx ice_twoway()
    {
        // Invocation modes affect only how later calls are sent; the proxy's identity and
        // endpoints are unchanged.
        return (MessageReceiverPrx)_ice_twoway();
    }

    /**
     * Returns a proxy that is identical to this proxy, but uses oneway invocations.
     * @return A proxy that uses oneway invocations.
     **/
    @Override
    default MessageReceiverPrx ice_oneway()
    {
        return (MessageReceiverPrx)_ice_oneway();
    }

    /**
     * Returns a proxy that is identical to this proxy, but uses batch oneway invocations.
     * @return A proxy that uses batch oneway invocations.
     **/
    @Override
    default MessageReceiverPrx ice_batchOneway()
    {
        return (MessageReceiverPrx)_ice_batchOneway();
    }

    /**
     * Returns a proxy that is identical to this proxy, but uses datagram invocations.
     * @return A proxy that uses datagram invocations.
     **/
    @Override
    default MessageReceiverPrx ice_datagram()
    {
        return (MessageReceiverPrx)_ice_datagram();
    }

    /**
     * Returns a proxy that is identical to this proxy, but uses batch datagram invocations.
     * @return A proxy that uses batch datagram invocations.
     **/
    @Override
    default MessageReceiverPrx ice_batchDatagram()
    {
        return (MessageReceiverPrx)_ice_batchDatagram();
    }

    /**
     * Returns a proxy that is identical to this proxy, except for compression.
     * @param co <code>true</code> enables compression for the new proxy; <code>false</code> disables compression.
     * @return A proxy with the specified compression setting.
     **/
    @Override
    default MessageReceiverPrx ice_compress(boolean co)
    {
        return (MessageReceiverPrx)_ice_compress(co);
    }

    /**
     * Returns a proxy that is identical to this proxy, except for its connection timeout setting.
     * @param t The connection timeout for the proxy in milliseconds.
     * @return A proxy with the specified timeout.
     **/
    @Override
    default MessageReceiverPrx ice_timeout(int t)
    {
        return (MessageReceiverPrx)_ice_timeout(t);
    }

    /**
     * Returns a proxy that is identical to this proxy, except for its connection ID.
     * @param connectionId The connection ID for the new proxy. An empty string removes the connection ID.
     * @return A proxy with the specified connection ID.
     **/
    @Override
    default MessageReceiverPrx ice_connectionId(String connectionId)
    {
        return (MessageReceiverPrx)_ice_connectionId(connectionId);
    }

    /**
     * Returns a proxy that is identical to this proxy, except it's a fixed proxy bound
     * the given connection.@param connection The fixed proxy connection.
     * @return A fixed proxy bound to the given connection.
     **/
    @Override
    default MessageReceiverPrx ice_fixed(com.zeroc.Ice.Connection connection)
    {
        return (MessageReceiverPrx)_ice_fixed(connection);
    }

    /**
     * Must stay equal to MessageReceiver.ice_staticId; the checked casts above send this id to the
     * server.
     */
    static String ice_staticId()
    {
        return "::kfchat::MessageReceiver";
    }
}
