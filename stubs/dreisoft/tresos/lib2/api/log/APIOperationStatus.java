/* Stand-in of the host configuration tool (not the tool's code): a message for the user, an error or a warning. */
package dreisoft.tresos.lib2.api.log;

public class APIOperationStatus
{
  private final boolean error;
  private final String message;

  public APIOperationStatus(boolean error, String message)
  {
    this.error = error;
    this.message = message;
  }

  public boolean isError()
  {
    return error;
  }

  @Override
  public String toString()
  {
    return (error ? "ERROR: " : "WARNING: ") + message;
  }
}
