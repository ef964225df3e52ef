/*
 * One node of an element tree: the whole document is reached from a root by walking getChildren.
 * Attributes and children are added one at a time in parse order.
 */
package gr.mivilin.xmlparsing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One element of a parsed XML document: its tag name, its attributes in document order, its text
 * and its child elements.
 */
public class XMLParserObject {
    private String key;
    private String value;
    /**
     * The LinkedHashMap keeps attributes in insertion order. Adding a name twice replaces its
     * value but keeps its first position.
     */
    private Map<String, String> attributes = new LinkedHashMap<>();
    private List<XMLParserObject> children = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void addAttribute(String name, String value) {
        attributes.put(name, value);
    }

    /**
     * The getters return the live collections, so changing them changes this node.
     */
    public List<XMLParserObject> getChildren() {
        return children;
    }

    public void addChild(XMLParserObject child) {
        children.add(child);
    }
}
