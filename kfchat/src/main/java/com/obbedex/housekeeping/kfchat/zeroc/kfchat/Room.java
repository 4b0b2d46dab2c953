// slice2java 3.7 output for ::kfchat::Room (kfchat.ice: MessageReceiver{}, UserList, Room{login,logout,sendMessage}), completing the generated set beside RoomPrx.
package com.obbedex.housekeeping.kfchat.zeroc.kfchat;

/**
 * Server-side contract for the chat room. A servant implements login, logout and sendMessage. The
 * default _iceDispatch sends each request, by operation name, to a static _iceD_ helper. That
 * helper reads the arguments, calls the servant and writes the reply.
 */
public interface Room extends com.zeroc.Ice.Object
{
    /**
     * The boolean is written back to the caller as the reply of the login request.
     */
    boolean login(String user, MessageReceiverPrx receiver, com.zeroc.Ice.Current current);

    void logout(String user, com.zeroc.Ice.Current current);

    void sendMessage(String user, String message, com.zeroc.Ice.Current current);

    /** @hidden */
    static final String[] _iceIds =
    {
        "::Ice::Object",
        "::kfchat::Room"
    };

    @Override
    default String[] ice_ids(com.zeroc.Ice.Current current)
    {
        // Returns the shared static array itself, not a copy, so callers must not modify it.
        return _iceIds;
    }

    @Override
    default String ice_id(com.zeroc.Ice.Current current)
    {
        // The type id is fixed and ignores current.
        return ice_staticId();
    }

    static String ice_staticId()
    {
        return "::kfchat::Room";
    }

    /**
     * @hidden
     * @param obj -
     * @param inS -
     * @param current -
     * @return -
    **/
    static java.util.concurrent.CompletionStage<com.zeroc.Ice.OutputStream> _iceD_login(Room obj, final com.zeroc.IceInternal.Incoming inS, com.zeroc.Ice.Current current)
    {
        // Null stands for the normal, non-idempotent mode; Ice checks the incoming request's mode
        // against it.
        com.zeroc.Ice.Object._iceCheckMode(null, current.mode);
        com.zeroc.Ice.InputStream istr = inS.startReadParams();
        String iceP_user;
        MessageReceiverPrx iceP_receiver;
        // Arguments must be read in the order the caller wrote them: the user string first, then
        // the receiver proxy.
        iceP_user = istr.readString();
        // uncheckedCast makes no remote call. A null proxy read from the stream stays null and is
        // passed to login as such.
        iceP_receiver = MessageReceiverPrx.uncheckedCast(istr.readProxy());
        // Closes the argument section before the servant runs, so the reply is written to a
        // separate stream.
        inS.endReadParams();
        boolean ret = obj.login(iceP_user, iceP_receiver, current);
        com.zeroc.Ice.OutputStream ostr = inS.startWriteParams();
        ostr.writeBool(ret);
        inS.endWriteParams(ostr);
        return inS.setResult(ostr);
    }

    /**
     * @hidden
     * @param obj -
     * @param inS -
     * @param current -
     * @return -
    **/
    static java.util.concurrent.CompletionStage<com.zeroc.Ice.OutputStream> _iceD_logout(Room obj, final com.zeroc.IceInternal.Incoming inS, com.zeroc.Ice.Current current)
    {
        com.zeroc.Ice.Object._iceCheckMode(null, current.mode);
        com.zeroc.Ice.InputStream istr = inS.startReadParams();
        String iceP_user;
        iceP_user = istr.readString();
        inS.endReadParams();
        obj.logout(iceP_user, current);
        // A void operation still replies, with an empty result section.
        return inS.setResult(inS.writeEmptyParams());
    }

    /**
     * @hidden
     * @param obj -
     * @param inS -
     * @param current -
     * @return -
    **/
    static java.util.concurrent.CompletionStage<com.zeroc.Ice.OutputStream> _iceD_sendMessage(Room obj, final com.zeroc.IceInternal.Incoming inS, com.zeroc.Ice.Current current)
    {
        com.zeroc.Ice.Object._iceCheckMode(null, current.mode);
        com.zeroc.Ice.InputStream istr = inS.startReadParams();
        String iceP_user;
        String iceP_message;
        iceP_user = istr.readString();
        // The message is read after the user, matching the order in which the caller wrote them.
        iceP_message = istr.readString();
        inS.endReadParams();
        obj.sendMessage(iceP_user, iceP_message, current);
        return inS.setResult(inS.writeEmptyParams());
    }

    /** @hidden */
    final static String[] _iceOps =
    {
        "ice_id",
        "ice_ids",
        "ice_isA",
        "ice_ping",
        "login",
        "logout",
        "sendMessage"
    };

    /** @hidden */
    @Override
    default java.util.concurrent.CompletionStage<com.zeroc.Ice.OutputStream> _iceDispatch(com.zeroc.IceInternal.Incoming in, com.zeroc.Ice.Current current)
        throws com.zeroc.Ice.UserException
    {
        // binarySearch needs _iceOps in ascending order, and each case number is an index into
        // that array. For example, "login" is found at index 4 and handled by case 4. Adding an
        // operation means inserting it in sorted position and renumbering the cases after it.
        int pos = java.util.Arrays.binarySearch(_iceOps, current.operation);
        if(pos < 0)
        {
            // Any name not in the array gives a negative pos and is rejected with the target's
            // identity, facet and operation name.
            throw new com.zeroc.Ice.OperationNotExistException(current.id, current.facet, current.operation);
        }

        switch(pos)
        {
            case 0:
            {
                return com.zeroc.Ice.Object._iceD_ice_id(this, in, current);
            }
            case 1:
            {
                return com.zeroc.Ice.Object._iceD_ice_ids(this, in, current);
            }
            case 2:
            {
                return com.zeroc.Ice.Object._iceD_ice_isA(this, in, current);
            }
            case 3:
            {
                return com.zeroc.Ice.Object._iceD_ice_ping(this, in, current);
            }
            case 4:
            {
                return _iceD_login(this, in, current);
            }
            case 5:
            {
                return _iceD_logout(this, in, current);
            }
            case 6:
            {
                return _iceD_sendMessage(this, in, current);
            }
        }

        // Every pos from 0 to 6 returns above, so this is reached only if the array and the cases
        // fall out of step. The throw also gives the method an exit after the switch, which Java
        // requires.
        assert(false);
        throw new com.zeroc.Ice.OperationNotExistException(current.id, current.facet, current.operation);
    }
}
