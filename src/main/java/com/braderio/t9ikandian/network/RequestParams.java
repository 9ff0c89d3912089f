/*
 * Mutable carrier for a request's Volley method code, URL and form parameters.
 */
package com.braderio.t9ikandian.network;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {

    public int method;
    public StringBuffer url = new StringBuffer();
    public Map<String, String> params = new HashMap<>();
}
