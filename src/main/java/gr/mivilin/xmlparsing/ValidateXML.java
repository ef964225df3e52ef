/*
 * Validates an XML string against an XSD stored as an Android raw resource. The text is parsed
 * into a namespace-aware DOM, the schema is compiled with the Xerces XMLSchemaFactory, and the DOM
 * is checked against it. The outcome is a ValidationResult holding success, or failure with the
 * exception message.
 */
package gr.mivilin.xmlparsing;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;

import org.w3c.dom.Document;
import org.webpki.android.org.apache.xerces.jaxp.validation.XMLSchemaFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ValidateXML {
    public ValidationResult validateXML (String xml, Context context, int xsdResourceId) {
        //initialize dbf to builder
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        //set specific builder features
        dbf.setNamespaceAware(true);
        //wrap xml into inpustream
        InputSource inputStream = new InputSource(new StringReader(xml));
        // Try-with-resources closes the schema stream on every return path.
        try (InputStream xsd = context.getResources().openRawResource(xsdResourceId)) {
            //create docuement from xml stream
            Document xmlDoc = dbf.newDocumentBuilder().parse(inputStream);
            //validate xml stream with schema
            XMLSchemaFactory registerSF = new XMLSchemaFactory();
            registerSF.isSchemaLanguageSupported("http://www.w3.org/2001/XMLSchema");
            Schema schema = registerSF.newSchema(new StreamSource(xsd));
            // Malformed XML, an invalid schema and a document that breaks the schema all surface
            // as SAXException, so only the message tells them apart.
            schema.newValidator().validate(new DOMSource(xmlDoc));
            //no exceptions validation succeeded return true
            return new ValidationResult(true, null);
        } catch (ParserConfigurationException e) {
            return new ValidationResult(false,e.getMessage());
        } catch (SAXException e) {
            return new ValidationResult(false,e.getMessage());
        } catch (IOException e) {
            return new ValidationResult(false,e.getMessage());
        }
    }
}
