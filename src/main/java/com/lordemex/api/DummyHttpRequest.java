/*
 * Simulates an HTTP call without a network. The constructor picks a JSON string from the app's
 * string resources by request-type constant. execute stores a callback and starts an AsyncTask
 * that sleeps on a background thread for the delay. When the task finishes, onPostExecute hands
 * the stored JSON to onDummySuccess on the main thread. A request type not covered by the switch
 * yields an empty string, which is still delivered as a success.
 */
package com.lordemex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.phonegap.lordemex.R;

public class DummyHttpRequest {

    public static final String REQUEST_AUTH_SUCCESS = "request_auth_success";
    public static final String REQUEST_GET_ALARM_ON_SUCCESS = "request_get_alarm_on_success";
    public static final String REQUEST_GET_ALARM_PARTIALLY_ON_SUCCESS = "request_get_alarm_partially_on_success";
    public static final String REQUEST_GET_ALARM_OFF_SUCCESS = "request_get_alarm_off_success";
    public static final String REQUEST_SET_ALARM_SUCCESS = "request_set_alarm_success";
    public static final String REQUEST_GET_CAMERAS_SUCCESS = "request_get_cameras_success";
    public static final String REQUEST_GET_RECORDINGS_SUCCESS = "request_get_recordings_success";
    public static final String REQUEST_GET_USERS_SUCCESS = "request_get_users_success";
    public static final String REQUEST_GET_GATEWAY_SUCCESS = "request_get_gateway_success";

    private DummyCallback mListener;
    /**
     * Delay in milliseconds, passed to Thread.sleep; the two-argument constructor sets 5000, that
     * is five seconds.
     */
    private int mDelayTime;
    private String mResponseJSON;

    /**
     * Set up a dummy HTTP request that mimics HTTP responses
     * @param requestType One of the constants from the beginning of this class
     */
    public DummyHttpRequest(String requestType, Context context){
        // The resource is looked up here, so the context is used only during construction and is
        // not kept.
        this.mResponseJSON  = this.getRequestedResponseJSON(requestType, context);
        this.mDelayTime     = 5000;
    }

    public DummyHttpRequest(String requestType, Context context, int delayTime){
        this.mResponseJSON  = this.getRequestedResponseJSON(requestType, context);
        this.mDelayTime     = delayTime;
    }

    public void execute(DummyCallback listener){
        // onPostExecute reads mListener, so it is stored before the task starts.
        this.mListener = listener;
        doSomethingAsynchronously();
    }

    private String getRequestedResponseJSON(String requestType, Context context){
        // A switch on a String compares with equals, and a null requestType throws
        // NullPointerException.
        switch(requestType){
            case REQUEST_AUTH_SUCCESS:
                return context.getString(R.string.json_auth_success);
            case REQUEST_GET_ALARM_ON_SUCCESS:
                return context.getString(R.string.json_get_alarm_success_on);
            case REQUEST_GET_ALARM_PARTIALLY_ON_SUCCESS:
                return context.getString(R.string.json_get_alarm_success_partially_on);
            case REQUEST_GET_ALARM_OFF_SUCCESS:
                return context.getString(R.string.json_get_alarm_success_off);
            case REQUEST_SET_ALARM_SUCCESS:
                return context.getString(R.string.json_set_alarm_success);
            case REQUEST_GET_CAMERAS_SUCCESS:
                return context.getString(R.string.json_get_cameras_success);
            case REQUEST_GET_RECORDINGS_SUCCESS:
                return context.getString(R.string.json_get_recordings_success);
            case REQUEST_GET_USERS_SUCCESS:
                return context.getString(R.string.json_get_users_success);
            case REQUEST_GET_GATEWAY_SUCCESS:
                return context.getString(R.string.json_get_gateway_success);
            default:
                return "";
        }
    }

    public void doSomethingAsynchronously(){
        SomeTask someTask = new SomeTask();
        someTask.execute();
    }

    private class SomeTask extends AsyncTask<Void,Void,Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // If the sleep is interrupted, the stack trace is printed and the task still
                // returns, so success is reported earlier than the delay.
                Thread.sleep(mDelayTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // AsyncTask runs onPostExecute on the main thread, so the callback can update the UI
            // directly.
            mListener.onDummySuccess(mResponseJSON);
        }
    }

}
