/*
 * Defines what a host activity implements to hear from headless task fragments: task start,
 * progress, cancellation and the result, which arrives with a FRAGMENT_ID so the host can tell
 * which fragment sent it.
 */
package gr.mivilin.headlessfragments;

import gr.mivilin.databasecommunication.IResult;

/**
 * Interface which is used for communication between the TaskFragments and their host activity
 */
public interface TaskCallBacks {

    enum FRAGMENT_ID {
        TASK_FRAGMENT_ID,
        GET_SIMPLE_VISIT_FRAGMENT_ID,
        GET_CUSTOMER_STARTVISIT_FRAGMENT_ID,
        GET_LAST_VISITTIME_FOR_TIMECHECK_FRAGMENT_ID,
        GET_BACODE_SCANNING_TYPE_FRAGMENT_ID,
        GET_NON_REPLICATED_VISIT_FRAGMENT_ID,
        GET_VISIT_ACTIONS_FOR_DELETE_FRAGMENT_ID,
        DELETE_VISIT_FRAGMENT_ID
    }


    void onPreExecute();
    void onProgressUpdate(int moduleVisited);
    void onCancelled();
    void onPostExecute(IResult result, FRAGMENT_ID fragment_id);

}
