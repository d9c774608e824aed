package app.task;

import com.google.android.gms.common.internal.x;

final class TaskImpl<TResult> extends Task<TResult> {
  private final Object lock = new Object();
  private final CompletionDispatcher<TResult> dispatcher = new CompletionDispatcher<>();
  private boolean complete;

  private final void checkNotComplete() {
    x.a(!complete, "Task is already complete");
  }

  public final void setException(Exception exception) {
    x.a(exception, "Exception must not be null");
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
    x.a(e, "Exception must not be null");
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
