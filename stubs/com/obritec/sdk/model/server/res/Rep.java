// Stand-in for the BankPlus payment SDK (com.obritec.sdk): not the real SDK.
package com.obritec.sdk.model.server.res;

/** Envelope of every server reply: a status block and the data. */
public class Rep<T> {
    public Status response;
    public T data;

    public static class Status {
        public int status;
        public String code;
        public String message;
    }
}
