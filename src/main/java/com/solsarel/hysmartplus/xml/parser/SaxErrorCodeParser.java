/*
 * Reads and writes the error table as XML. parse walks the stream with SAX and turns each error
 * element's code and text attributes into an entry. serialize writes the entries back in the same
 * errors/error shape. Parsing ignores every other element, so the root's name is not checked.
 */
package com.solsarel.hysmartplus.xml.parser;

import android.util.Xml;

import com.solsarel.hysmartplus.entity.ErrorCode;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.SAXParserFactory;

/**
 * 错误码 XML：&lt;errors&gt;&lt;error code="1001" text="..."/&gt;...&lt;/errors&gt;
 */
public class SaxErrorCodeParser implements ErrorCodeParser {

	@Override
	public ErrorCode parse(InputStream is) throws Exception {
		final ErrorCode errorCode = new ErrorCode();
		SAXParserFactory.newInstance().newSAXParser().parse(is, new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				// Matches on qName, the element name as written; a missing attribute yields null.
				if ("error".equals(qName)) {
					ErrorCode.Error error = new ErrorCode.Error();
					error.setCode(attributes.getValue("code"));
					error.setText(attributes.getValue("text"));
					errorCode.getError().add(error);
				}
			}
		});
		// Entries keep the order in which they appear in the document.
		return errorCode;
	}

	@Override
	public String serialize(ErrorCode errorCode) throws Exception {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		// Writes the XML declaration with UTF-8 and standalone set before the root element.
		serializer.startDocument("UTF-8", true);
		serializer.startTag("", "errors");
		for (ErrorCode.Error error : errorCode.getError()) {
			serializer.startTag("", "error");
			// Each entry becomes one empty error element with two attributes, for example
			// code="1001" plus its text.
			serializer.attribute("", "code", error.getCode());
			serializer.attribute("", "text", error.getText());
			serializer.endTag("", "error");
		}
		serializer.endTag("", "errors");
		serializer.endDocument();
		return writer.toString();
	}
}
