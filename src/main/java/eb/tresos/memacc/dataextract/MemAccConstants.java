package eb.tresos.memacc.dataextract;

/**
 * Constants shared by the renderers of the generated C source.
 */
public final class MemAccConstants
{
  /** Line end of the generated C source. */
  public static final String NL = "\n";

  private MemAccConstants()
  {
  }
}
