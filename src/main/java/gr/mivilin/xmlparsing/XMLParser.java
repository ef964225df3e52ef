/*
 * Builds a tree of XMLParserObject nodes from an XML string with a pull parser, accepting only tag
 * and attribute names in the given set. The constructor does all the work through the recursive
 * parseNode. Errors are kept in a flag and message instead of being thrown.
 */
package gr.mivilin.xmlparsing;

import java.io.StringReader;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLParser {
	private XmlPullParser parser;
	private boolean error;
	private String errorMessage;
	private XMLParserObject root;

	public XMLParser(String xml, Set<String> names) {
		try {
			if (names == null) {
				this.error = true;
				this.errorMessage = "Names variable can not be null";
				return;
			}

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			parser = factory.newPullParser();
			parser.setInput(new StringReader(xml));
			this.root = new XMLParserObject();
			// If parsing throws, this assignment is skipped and the root stays the empty node
			// above, so hasError should be checked first.
			this.root = parseNode(this.root, names);

		} catch (Exception exc) {
			exc.printStackTrace();
			this.error = true;
			this.errorMessage = exc.getMessage();
		}

		this.parser = null;
	}

	public boolean hasError() {
		return this.error;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}

	public XMLParserObject getRoot() {
		return this.root;
	}

	private XMLParserObject parseNode(XMLParserObject currentNode, Set<String> names) throws Exception {
		String eventName;
		// The first START_TAG names this node. Each later one starts a recursive call that begins
		// on the same event, takes it as its own key and returns at its END_TAG, which next() then
		// steps past.
		boolean rootFound = true;
		int event = parser.getEventType();
		while (true) {
			if (event == XmlPullParser.END_DOCUMENT)
				break;
			eventName = parser.getName();
			if (event == XmlPullParser.START_TAG) {
				if (!names.contains(eventName))
					throw new Exception(eventName + " is not a valid tag for this xml");
				if (rootFound) {
					currentNode.setKey(eventName);
					this.findAttributes(currentNode, names);
				}
				else {
					XMLParserObject innerNode = new XMLParserObject();
					innerNode = this.parseNode(innerNode, names);
					currentNode.addChild(innerNode);
				}

				rootFound = false;

			} else if (event == XmlPullParser.TEXT) {
				String innerText = parser.getText().trim();
				// Whitespace-only text is skipped, but text with content is stored untrimmed.
				if (!innerText.isEmpty()) currentNode.setValue(parser.getText());
			} else if (event == XmlPullParser.END_TAG) {
				return currentNode;
			}

			event = parser.next();
		}

		return null;
	}

	private void findAttributes(XMLParserObject currentNode, Set<String> names) throws Exception {
		String attrName;
		// The first attribute name missing from the set throws and aborts the whole parse.
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			attrName = parser.getAttributeName(i);
			if (names.contains(attrName)) {
				currentNode.addAttribute(attrName, parser.getAttributeValue(i));
			}
			else
				throw new Exception(parser.getAttributeName(i) + " in tag " + currentNode.getKey() + " is not a valid attribute");
		}
	}
}
