/*
 * Interface that returns a Payload and sends a Request along with a Continuation.
 */
package storage;

import coroutines.Continuation;

import flow.Payload;

import requests.Request;

public interface DataProvider {
    Payload getData();

    Object sendRequest(Request request, Continuation continuation);
}
