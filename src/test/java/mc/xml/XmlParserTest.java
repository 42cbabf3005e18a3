/*
 * Parses documents with text after the root element or a byte order mark before it and expects
 * each to fail with a parse error.
 */
package mc.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import mc.ByteRange;
import mc.Main0;
import mc.MidcException;

import org.junit.Test;

public class XmlParserTest {

	/**
	 * The timeout ends the test if a parse never returns.
	 */
	@Test(timeout = 10000)
	public void textOutsideTheRootElementIsAnXmlError() throws Exception {
		String[] documents = { "<x/>x", "\uFEFF<x/>" };
		for (int i = 0; i < documents.length; i++) {
			XmlParser parser = new XmlParser();
			parser.setContentHandler(new Main0());
			try {
				parser.parse(new ByteRange(documents[i].getBytes("UTF-8")));
				fail(documents[i]);
			} catch (MidcException e) {
				assertEquals(MidcException.ERROR_PARSE, e.getType());
			}
		}
	}
}
