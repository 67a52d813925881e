/*
 * Holds the base URL and the endpoint paths that HttpManager appends to it. The base URL comes
 * from the juscalling.base_url system property when it is set, and it is read once when the class
 * loads.
 */
package com.zenrimex.juscalling.http;

public class ApiConstants {
    public static final String DEFAULT_BASE_URL = System.getProperty("juscalling.base_url", "http://203.0.113.10:8092/app");

    public static final String Login = "/login";
    public static final String AUTHORIZATION_USER = "/acmetv/family_call/tv/authorization/user";
    /**
     * Paths ending in "?" let HttpManager append GET parameters without a separator before the
     * first pair.
     */
    public static final String CONTACT_QUERY = "/acmetv/family_call/contact?";
    public static final String CONTACT_ADD = "/acmetv/family_call/contact";
    public static final String CONTACT_DELETE = "/acmetv/family_call/contact";
    public static final String CONTACT_EDIT = "/acmetv/family_call/contact";

    public static final String MONITORING_LIST = "/acmetv/family_call/tv/monitoring?";


}
