/*
 * Marshals a map of string keys to MessageReceiverPrx proxies onto Ice streams and back, as an
 * entry count followed by key/proxy pairs. The tagged overloads wrap the same encoding as an
 * optional member in FSize format, prefixed with its byte length, so the tagged read skips that
 * length and reuses the plain read.
 */
package com.obbedex.housekeeping.kfchat.zeroc.kfchat;

/**
 * Helper class for marshaling/unmarshaling UserList.
 * @see java.util.Map
 * @see java.util.HashMap
 **/
public final class UserListHelper
{
    public static void write(com.zeroc.Ice.OutputStream ostr, java.util.Map<String, MessageReceiverPrx> v)
    {
        if(v == null)
        {
            // A null map is written as an empty one, so the reader gets an empty HashMap back, not
            // null.
            ostr.writeSize(0);
        }
        else
        {
            ostr.writeSize(v.size());
            for(java.util.Map.Entry<String, MessageReceiverPrx> e : v.entrySet())
            {
                ostr.writeString(e.getKey());
                ostr.writeProxy(e.getValue());
            }
        }
    }

    public static java.util.Map<String, MessageReceiverPrx> read(com.zeroc.Ice.InputStream istr)
    {
        java.util.Map<String, MessageReceiverPrx> v = new java.util.HashMap<String, MessageReceiverPrx>();
        int sz0 = istr.readSize();
        for(int i0 = 0; i0 < sz0; i0++)
        {
            String key;
            key = istr.readString();
            MessageReceiverPrx value;
            // The proxy is downcast without contacting the server, so its type is not checked
            // here.
            value = MessageReceiverPrx.uncheckedCast(istr.readProxy());
            // If a key repeats on the wire, the later entry replaces the earlier one.
            v.put(key, value);
        }
        return v;
    }

    public static void write(com.zeroc.Ice.OutputStream ostr, int tag, java.util.Optional<java.util.Map<String, MessageReceiverPrx>> v)
    {
        // An empty or null Optional writes nothing, so the tag is absent and read(istr, tag)
        // yields Optional.empty().
        if(v != null && v.isPresent())
        {
            write(ostr, tag, v.get());
        }
    }

    public static void write(com.zeroc.Ice.OutputStream ostr, int tag, java.util.Map<String, MessageReceiverPrx> v)
    {
        if(ostr.writeOptional(tag, com.zeroc.Ice.OptionalFormat.FSize))
        {
            // startSize reserves the four-byte length slot that endSize fills once the entries are
            // written.
            int pos = ostr.startSize();
            write(ostr, v);
            ostr.endSize(pos);
        }
    }

    public static java.util.Optional<java.util.Map<String, MessageReceiverPrx>> read(com.zeroc.Ice.InputStream istr, int tag)
    {
        if(istr.readOptional(tag, com.zeroc.Ice.OptionalFormat.FSize))
        {
            // Skips the four-byte length written by startSize/endSize, which the plain read does
            // not use.
            istr.skip(4);
            java.util.Map<String, MessageReceiverPrx> v;
            v = read(istr);
            return java.util.Optional.of(v);
        }
        else
        {
            return java.util.Optional.empty();
        }
    }
}
