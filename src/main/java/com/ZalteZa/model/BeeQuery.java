/*
 * Builds the back-end addresses from the host_url string resource, which it reads through the
 * application instance. It can therefore be used only after ZalteZaApp.onCreate has run.
 */
package com.ZalteZa.model;

import com.ZalteZa.ZalteZaApp;
import com.veltarex.scrm.R;

/** Where the store's back end is: the host_url setting (res/values/config.xml). */
public class BeeQuery {
    public static final int ENVIROMENT_PRODUCTION = 1;
    public static final int ENVIROMENT_DEVELOPMENT = 2;

    private static final String SERVICE_PATH = "api/service";

    public static int environment() {
        return ENVIROMENT_DEVELOPMENT;
    }

    /** The server root, ending with "/". */
    public static String hostUrl() {
        String host = ZalteZaApp.getInstance().getString(R.string.host_url);
        // The slash is added only when missing, so "host" and "host/" both give "host/", and
        // serviceUrl then gives "host/api/service".
        return host.endsWith("/") ? host : host + "/";
    }

    /** The api every model posts to, as serviceUrl() + "?no=NN". */
    public static String serviceUrl() {
        return hostUrl() + SERVICE_PATH;
    }
}
