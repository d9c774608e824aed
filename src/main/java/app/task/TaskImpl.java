/*
 * Task whose completion state is guarded by one lock: each set method marks it complete once and
 * stores a result or an exception, then hands the task to the dispatcher outside the lock.
 */
package app.task;

import com.google.android.gms.common.internal.Preconditions;

final class TaskImpl<TResult> extends Task<TResult> {
  private final Object lock = new Object();
  private final CompletionDispatcher<TResult> dispatcher = new CompletionDispatcher<>();
  private boolean complete;
  private TResult result;
  private Exception exception;

  private final void checkNotComplete() {
    // Preconditions.checkState throws IllegalStateException, so a second setResult or setException
    // fails instead of overwriting the stored outcome.
    Preconditions.checkState(!complete, "Task is already complete");
  }

  public final void setException(Exception exception) {
    Preconditions.checkNotNull(exception, "Exception must not be null");
    synchronized (lock) {
      checkNotComplete();
      complete = true;
      this.exception = exception;
    }
    dispatcher.dispatch(this);
  }

  public final void setResult(TResult result) {
    synchronized (lock) {
      checkNotComplete();
      complete = true;
      this.result = result;
    }
    dispatcher.dispatch(this);
  }

  /**
   * Unlike setException, this returns false when the task is already complete instead of throwing.
   */
  public final boolean trySetException(Exception e) {
    Preconditions.checkNotNull(e, "Exception must not be null");
    synchronized (lock) {
      if (complete) {
        return false;
      }
      complete = true;
      exception = e;
    }
    dispatcher.dispatch(this);
    return true;
  }

  @Override
  public final TResult getResult() {
    synchronized (lock) {
      return result;
    }
  }

  @Override
  public final Exception getException() {
    synchronized (lock) {
      return exception;
    }
  }
}
