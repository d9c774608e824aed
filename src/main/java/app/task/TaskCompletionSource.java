/*
 * Producer side of a task: it owns a single TaskImpl, exposes it through getTask, and completes it
 * with either a result or an exception.
 */
package app.task;

public class TaskCompletionSource<TResult> {
  private final TaskImpl<TResult> task = new TaskImpl<>();

  public void setException(Exception e) { task.setException(e); }

  public void setResult(TResult result) {
    task.setResult(result);
  }

  public boolean trySetException(Exception e) { return task.trySetException(e); }

  public Task<TResult> getTask() { return task; }
}
