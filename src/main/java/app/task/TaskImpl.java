package app.task;

import com.google.android.gms.common.internal.Preconditions;

final class TaskImpl<TResult> extends Task<TResult> {
  private final Object lock = new Object();
  private final CompletionDispatcher<TResult> dispatcher = new CompletionDispatcher<>();
  private boolean complete;

  private final void checkNotComplete() {
    Preconditions.checkState(!complete, "Task is already complete");
  }

  public final void setException(Exception exception) {
    Preconditions.checkNotNull(exception, "Exception must not be null");
    synchronized (lock) {
      checkNotComplete();
      complete = true;
    }
    dispatcher.dispatch(this);
  }

  public final void setResult(TResult result) {
    synchronized (lock) {
      checkNotComplete();
      complete = true;
    }
    dispatcher.dispatch(this);
  }

  public final boolean trySetException(Exception e) {
    Preconditions.checkNotNull(e, "Exception must not be null");
    synchronized (lock) {
      if (complete) {
        return false;
      }
      complete = true;
    }
    dispatcher.dispatch(this);
    return true;
  }
}
