/*
 * Converts an ErrorCode to and from its serialized string form and input stream.
 */
package com.solsarel.hysmartplus.xml.parser;

import com.solsarel.hysmartplus.entity.ErrorCode;

import java.io.InputStream;

public interface ErrorCodeParser {
	public ErrorCode parse(InputStream is) throws Exception;

	public String serialize(ErrorCode errorCode) throws Exception;
}
