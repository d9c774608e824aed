/*
 * Runs queued completion listeners for a task, lets only one thread drain the queue at a time, and
 * calls each listener outside the lock.
 */
package app.task;

import java.util.Queue;

final class CompletionDispatcher<TResult> {
  private final Object lock = new Object();
  private Queue<TaskCompletionListener<TResult>> queue;
  private boolean running;

  public final void dispatch(Task<TResult> task) {
    synchronized (lock) {
      // A dispatch that arrives while another thread is draining returns at once; that thread
      // keeps polling until the queue is empty.
      if (queue == null || running) {
        return;
      }
      running = true;
    }
    TaskCompletionListener<TResult> completion;
    while (true) {
      synchronized (lock) {
        completion = queue.poll();
        if (completion == null) {
          running = false;
          return;
        }
      }
      completion.onComplete(task);
    }
  }
}
