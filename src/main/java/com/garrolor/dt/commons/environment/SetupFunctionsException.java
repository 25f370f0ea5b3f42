package com.garrolor.dt.commons.environment;

/**
 * The <code>SetupFunctionException</code> class is used to raise error messages from DLL for
 * setupapi.dll.
 */
public class SetupFunctionsException extends Exception {
  /**
   * The serialVersionUID.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   */
  public SetupFunctionsException() {
    // This is a checked exception, so callers such as readRegistryEntrys must catch or declare it.
    super();
  }

  /**
   * Constructor for the class.
   * 
   * @param errorMessage
   *          short description of the error
   */
  public SetupFunctionsException(String errorMessage) {
    super(errorMessage);
  }

  /**
   * Constructor for the class.
   * 
   * @param errorMessage
   *          short description of the error
   * @param err
   *          cause throwable, if this was a chained exception
   */
  public SetupFunctionsException(String errorMessage, Throwable err) {
    // Keeps the underlying cause for stack traces and getCause().
    super(errorMessage, err);
  }

  /**
   * Constructor for the class.
   * 
   * @param err
   *          cause throwable, if this was a chained exception
   */
  public SetupFunctionsException(Throwable err) {
    super(err);
  }
}
