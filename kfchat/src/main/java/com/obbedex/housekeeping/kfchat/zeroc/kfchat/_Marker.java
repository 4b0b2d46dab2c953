package com.obbedex.housekeeping.kfchat.zeroc.kfchat;

/**
 * Empty tagging interface for this package.
 **/
interface _Marker
{
}
