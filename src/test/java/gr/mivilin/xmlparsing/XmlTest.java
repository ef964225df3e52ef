/*
 * Robolectric tests of the XML helpers, which check both tools against the same SURVEY document.
 * XMLParser takes a string and one set of allowed names, covering elements and attributes alike,
 * and exposes the tree through getRoot, or an error through hasError and getErrorMessage.
 * ValidateXML checks a string against the raw survey_sample_schema resource and reports the
 * outcome in a ValidationResult.
 */
package gr.mivilin.xmlparsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import gr.mivilin.application.SurveysApp;
import gr.mivilin.surveys.R;

/** XML parsing into a tree of allowed names, and validation against an XSD in res/raw. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SurveysApp.class)
public class XmlTest {

    /**
     * There are two question children, so index 1 is Age with type 4; changing only that value to
     * "many" is what the second test expects the schema to reject.
     */
    private static final String SURVEY = "<survey id=\"1\">\n <question type=\"1\">Name</question>\n"
            + " <question type=\"4\">Age</question>\n</survey>";

    @Test
    public void parserBuildsTheTreeAndRefusesNamesNotAllowed() {
        Set<String> names = new HashSet<>(Arrays.asList("survey", "question", "id", "type"));
        XMLParser parser = new XMLParser(SURVEY, names);

        assertFalse(parser.hasError());
        XMLParserObject root = parser.getRoot();
        assertEquals("survey", root.getKey());
        assertEquals("1", root.getAttributes().get("id"));
        assertEquals(2, root.getChildren().size());
        XMLParserObject age = root.getChildren().get(1);
        assertEquals("question", age.getKey());
        assertEquals("4", age.getAttributes().get("type"));
        assertEquals("Age", age.getValue());

        // With only "type" removed, parsing must fail at the first question's attribute, and the
        // message must name both the attribute and its tag.
        names.remove("type");
        XMLParser refused = new XMLParser(SURVEY, names);
        assertTrue(refused.hasError());
        assertEquals("type in tag question is not a valid attribute", refused.getErrorMessage());
    }

    @Test
    public void validateXmlPassesAValidDocumentAndReportsAnInvalidOne() {
        ValidateXML validator = new ValidateXML();

        ValidationResult valid = validator.validateXML(SURVEY, RuntimeEnvironment.getApplication(), R.raw.survey_sample_schema);
        // The validator's message is passed as the assertion text, so a failure shows its reason.
        assertTrue(valid.getMessage(), valid.isValid());

        ValidationResult invalid = validator.validateXML(SURVEY.replace("type=\"4\"", "type=\"many\""),
                RuntimeEnvironment.getApplication(), R.raw.survey_sample_schema);
        assertFalse(invalid.isValid());
        // The report is expected to quote the rejected value.
        assertTrue(invalid.getMessage(), invalid.getMessage().contains("many"));
    }
}
