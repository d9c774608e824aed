/*
 * Stand-in for Play services' Api (its client library isn't served): only the client type that
 * app.signin.internal.ApiCall is bound to.
 */
package com.google.android.gms.common.api;

public final class Api {

    private Api() {
    }

    public interface Client {
    }
}
