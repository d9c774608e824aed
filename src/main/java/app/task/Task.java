package app.task;

/**
 * A piece of work that completes once, with a result or an exception.
 */
public abstract class Task<TResult> {
  /** The result it completed with; null before then or after a failure. */
  public abstract TResult getResult();

  /** The exception it failed with; null before then or after a result. */
  public abstract Exception getException();
}
