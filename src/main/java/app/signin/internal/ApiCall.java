/*
 * Abstract call that runs against an API client of type A and reports completion through a
 * TaskCompletionSource.
 */
package app.signin.internal;

import app.task.TaskCompletionSource;

public abstract class ApiCall<A extends com.google.android.gms.common.api.Api.Client, L> {
  public final void abort() { throw null; }
  protected abstract void execute(A client, TaskCompletionSource<Void> taskCompletionSource);
}
