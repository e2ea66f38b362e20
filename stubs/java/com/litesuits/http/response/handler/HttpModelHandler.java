/*
 * Stand-in for lite-http 1.x (com.litesuits), which no registry serves. Only the members
 * the app calls, written from its callers.
 */
package com.litesuits.http.response.handler;

import com.litesuits.http.data.Json;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

import java.lang.reflect.ParameterizedType;

/** Turns the answer into the model T named by the subclass's generic superclass. */
public abstract class HttpModelHandler<T> {

    protected abstract void onSuccess(T data, Response res);

    protected abstract void onFailure(HttpException e, Response res);

    @SuppressWarnings("unchecked")
    public void handle(Response res, HttpException error) {
        if (error != null) {
            onFailure(error, res);
            return;
        }
        Class<T> clz = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        T data;
        try {
            data = Json.get().toObject(res.getBody(), clz);
        } catch (RuntimeException e) {
            onFailure(new HttpException(e.toString()), res);
            return;
        }
        onSuccess(data, res);
    }
}
