package gr.mivilin.classes;

/**
 * An empty class with no fields, methods or constructors.
 */
public class QuestionViewTypes {

}
