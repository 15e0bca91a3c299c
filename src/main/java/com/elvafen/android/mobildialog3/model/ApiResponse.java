/*
 * Generic envelope that Gson maps each response into, with the typed payload in body and metadata
 * in meta. Either stays null when missing from the JSON.
 */
package com.elvafen.android.mobildialog3.model;

public class ApiResponse<T> {
    private T body;
    private ApiMeta meta;

    public T getBody() {
        return this.body;
    }

    public ApiMeta getMeta() {
        return this.meta;
    }

    public void setBody(T body) {
        this.body = body;
    }

    public void setMeta(ApiMeta meta) {
        this.meta = meta;
    }
}
