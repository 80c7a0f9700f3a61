/* Stand-in of the host configuration tool (not the tool's code): an API call that cannot be done. */
package dreisoft.tresos.lib2.api.log;

public class APIInvalidOperationException extends Exception
{
  public APIInvalidOperationException(String message)
  {
    super(message);
  }
}
