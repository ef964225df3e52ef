package gr.mivilin.databasecommunication;

/**
 * Chooses whether parameters travel in the query string or body.
 */
public enum RequestMethod{
	/** Use HTTP Get Query to submit params */
	GET,
	/** Use HTTP POST Submission to submit params */
	POST
}
