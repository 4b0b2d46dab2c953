package com.obbedex.housekeeping.basicservice.common.log;

import java.text.MessageFormat;

public class LogUtils {

	/** the reason's text with its {n} placeholders filled by the params in order */
	public static String buildLogObj(LogCommonReasons.ILogReason reason, Object... params) {
		// MessageFormat reads a single quote as an escape, so a literal quote in the text must be
		// doubled.
		return MessageFormat.format(reason.getReasonText(), params);
	}
}
