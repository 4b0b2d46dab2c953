// slice2java 3.7 output for ::kfchat::MessageReceiver (kfchat.ice: MessageReceiver{}, UserList, Room{login,logout,sendMessage}), completing the generated set beside RoomPrx.
package com.obbedex.housekeeping.kfchat.zeroc.kfchat;

/**
 * Declares no operations. The ids in _iceIds and ice_staticId are what type checks compare
 * against, so they must stay in sync.
 */
public interface MessageReceiver extends com.zeroc.Ice.Object
{
    /** @hidden */
    static final String[] _iceIds =
    {
        "::Ice::Object",
        "::kfchat::MessageReceiver"
    };

    @Override
    default String[] ice_ids(com.zeroc.Ice.Current current)
    {
        return _iceIds;
    }

    @Override
    default String ice_id(com.zeroc.Ice.Current current)
    {
        return ice_staticId();
    }

    static String ice_staticId()
    {
        return "::kfchat::MessageReceiver";
    }
}
