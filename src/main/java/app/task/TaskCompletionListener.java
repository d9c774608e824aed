package app.task;

/**
 * Told when a task completes.
 */
interface TaskCompletionListener<TResult> {
  void onComplete(Task<TResult> task);
}
