/*
 * Wraps the app-local LocalBroadcastManager so that senders and receivers agree on action names.
 * Both sides pass a short action, and createReceiverCode prefixes it. A receiver registered
 * through startListening gets a sendMessage Intent only when both calls use the same action
 * string.
 */
package gr.mivilin.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BroadcastManager {

    private BroadcastManager(){};

    public static <T extends BroadcastReceiver> void startListening(Context context, T receiver, String action){

        String receiver_code = createReceiverCode(action);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(receiver_code));
    }

    public static <T extends BroadcastReceiver> void stopListening(Context context, T receiver){

        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public static void sendMessage(Context context, String action, Bundle data){

        Intent intent = new Intent(createReceiverCode(action));
        intent.putExtras(data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Example: action "Sync" becomes "gr.mivilin.Sync". Both sending and listening go through
     * here, so the prefix always matches.
     */
    private static String createReceiverCode(String action){

        return "gr.mivilin."+action;
    }

}
