/*
 * A Request that wraps another Request together with an extra object, both fixed at construction.
 */
package wrappers;

import requests.Request;

public final class RequestWrapper implements Request {
    public final Request request;
    public final Object extra;

    public RequestWrapper(Request request, Object extra) {
        this.request = request;
        this.extra = extra;
    }
}
