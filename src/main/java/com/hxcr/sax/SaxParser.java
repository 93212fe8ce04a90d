/*
 * Parses a reply with a default, non-namespace-aware SAX parser, so handlers read element names
 * from qName. Any error is logged and swallowed, and the same handler is returned holding whatever
 * was read before the failure.
 */
package com.hxcr.sax;

import com.cr.hxkj.util.Utils;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

/**
 * 解析服务端应答
 */
public class SaxParser {

	/**
	 * 要解析的应答类型(SaxData 的常量)，调用 parserxml 前设置
	 */
	public static String parserTag = "";

	public static DefaultHandler parserxml(String xml, DefaultHandler handler) {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		} catch (Exception e) {
			Utils.getLog("SaxParser", e.toString());
		}
		return handler;
	}
}
