/*
 * Parses XML reply text with DOM and returns the text of the first <string> element in a
 * ConversionResult. A parse failure, a failed normalize, a missing element or an empty element
 * sets the error flag and message. On the missing and empty cases the message comes from the
 * properties. Only a normalize failure also logs the raw reply through
 * CommunicationWithWSReporter.
 */
package gr.mivilin.databasecommunication;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLFromDotNetWSToJSONString {

    public ConversionResult convertToJSON(Object xmlResponse, DatabaseCommunicationProperties properties) {
        ConversionResult conversionResult = new ConversionResult();

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setValidating(false);
        // Refuse DOCTYPE declarations so external entities are never resolved
        try {
            // If the parser does not support this feature, the exception is only printed, and
            // parsing continues with entity expansion turned off.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        factory.setExpandEntityReferences(false);
        Document doc;

        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource is = new InputSource();
            // Passing a character stream makes the parser read the string's characters directly
            // and ignore any encoding named in the XML declaration.
            is.setCharacterStream(new StringReader(xmlResponse.toString()));
            doc = builder.parse(is);
        } catch (ParserConfigurationException e) {
            conversionResult.setErrorOccured(true);
            conversionResult.setErrorMessage(e.getMessage());
            e.printStackTrace();
            return conversionResult;
        } catch (IOException e) {
            conversionResult.setErrorOccured(true);
            conversionResult.setErrorMessage(e.getMessage());
            e.printStackTrace();
            return conversionResult;
        } catch (SAXException e) {
            conversionResult.setErrorOccured(true);
            conversionResult.setErrorMessage(e.getMessage());
            e.printStackTrace();
            return conversionResult;
        } catch (Exception e) {
            conversionResult.setErrorOccured(true);
            conversionResult.setErrorMessage(e.getMessage());
            e.printStackTrace();
            return conversionResult;
        }

        try {
            // Merges adjacent text nodes, so getFirstChild below sees one text node instead of
            // pieces.
            doc.getDocumentElement().normalize();
        } catch (Exception e) {
            conversionResult.setErrorOccured(true);
            conversionResult.setErrorMessage("Could not normalize document: " + e.getMessage());
            e.printStackTrace();
            CommunicationWithWSReporter.writeToFile("XMLFromDotNetWSToJSONString  xmlresponse: " + xmlResponse.toString());
            return conversionResult;
        }

        // Matches elements with the qualified name "string" at any depth in document order, and
        // only the first match is used.
        NodeList nList = doc.getElementsByTagName("string");

        // A reply without the <string> element, such as a fault, is an error
        if (nList.getLength() == 0) {
            conversionResult.setErrorOccured(true);
            conversionResult.setErrorMessage(properties.getErrorMessageFromWebService());
        } else if (nList.item(0).getNodeType() == Node.ELEMENT_NODE) {
            // An empty element such as <string/> has no child and counts as an error.
            if (nList.item(0).getFirstChild() == null) {
                conversionResult.setErrorOccured(true);
                conversionResult.setErrorMessage(properties.getErrorMessageFromWebService());
            } else {
                // Only the first child's value is taken. If that child is an element, getNodeValue
                // returns null, and the result is null with no error flag.
                conversionResult.setResult(nList.item(0).getFirstChild().getNodeValue());
            }
        }

        return conversionResult;
    }
}
