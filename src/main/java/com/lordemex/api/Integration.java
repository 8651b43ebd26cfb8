/*
 * Static pass-throughs that get and set three partner integration ids. Each getter and setter
 * forwards the context and id unchanged to the matching QueryPreferences method. Callers need a
 * Context to reach those preferences, and nothing is cached here, so every call goes through
 * QueryPreferences.
 */
package com.lordemex.api;

import android.content.Context;

public class Integration {

    public static Integer getPhilipsIntegrationId(Context context) {

        return QueryPreferences.getPhilipsIntegrationId(context);
    }

    public static void setPhilipsIntegrationId(Context context, Integer id) {

        QueryPreferences.setPhilipsIntegrationId(context,id);
    }

    public static Integer getEnecoToonIntegrationId(Context context) {

        return QueryPreferences.getEnecoToonIntegrationId(context);
    }

    public static void setEnecoToonIntegrationId(Context context, Integer id) {

        QueryPreferences.setEnecoToonIntegrationId(context,id);
    }

    public static Integer getMozaiqIntegrationId(Context context) {

        return QueryPreferences.getMozaiqIntegrationId(context);
    }

    public static void setMozaiqIntegrationId(Context context, Integer id) {

        QueryPreferences.setMozaiqIntegrationId(context, id);

    }


}
