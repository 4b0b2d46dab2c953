package com.obbedex.housekeeping.commonservice.module.ipzone.impl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reader of a qqwry.dat IP database named by a classpath resource or a file path.
 */
public class QQWry {

	private final com.github.jarod.qqwry.QQWry wry;

	public QQWry(String datfilePath) throws IOException {
		try (InputStream in = QQWry.class.getClassLoader().getResourceAsStream(datfilePath)) {
			// A classpath resource wins. The name is read as a file path only when no resource is
			// found, and a missing file then throws IOException.
			wry = new com.github.jarod.qqwry.QQWry(in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get(datfilePath)));
		}
	}

	public IPZone findIP(String ip) {
		return new IPZone(wry.findIP(ip));
	}
}
