/*
 * Concrete proxy class that gets all of its behaviour from MessageReceiverPrx and Ice's base
 * proxy.
 */
package com.obbedex.housekeeping.kfchat.zeroc.kfchat;

public class _MessageReceiverPrxI extends com.zeroc.Ice._ObjectPrxI implements MessageReceiverPrx
{
    public static final long serialVersionUID = 0L;
}
