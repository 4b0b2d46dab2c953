package com.obbedex.housekeeping.commonservice.module.ipzone.impl;

/**
 * Zone of an IP address from the qqwry.dat database: mainInfo is the place, subInfo the network.
 */
public class IPZone extends com.github.jarod.qqwry.IPZone {

	public IPZone(com.github.jarod.qqwry.IPZone zone) {
		// Copies the ip, main info and sub info from the library's zone.
		super(zone.getIp());
		setMainInfo(zone.getMainInfo());
		setSubInfo(zone.getSubInfo());
	}
}
