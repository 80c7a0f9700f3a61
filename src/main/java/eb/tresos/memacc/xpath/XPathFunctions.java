package eb.tresos.memacc.xpath;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.datamodel2.api.model.xpath.AbstractXPathFunctions;
import dreisoft.tresos.datamodel2.api.model.xpath.CurrentContext;
import dreisoft.tresos.lib2.api.log.APIInvalidOperationException;

import java.util.List;

public class XPathFunctions extends AbstractXPathFunctions {

  /**
   * 
   * @param context
   *          value for "." (current node) in XPath.
   * @param object
   *          node whose children are the SubAreas to check.
   * @return true if SubAreaAddresses of VirtualAddressSpaces add up to
   *         continuous memory area.
   * @throws APIInvalidOperationException
   */
  public static Object verifyVirtualAddressSpace(final CurrentContext context,
      final Object object) throws APIInvalidOperationException {
    // cast values from value node
    boolean retVal = true;
    DCtxt node = toDCtxt(object);
    List<DCtxt> subAreaDCtxtList = node.getChildren(".");
    // check for end of next SubArea
    if (subAreaDCtxtList.size() > 0) {
      // Values are cast to int, and start plus length wraps on overflow.
      int subAreaLogicalStart = (int) subAreaDCtxtList.get(0).var
          .getInt("LogicalStartAddress");
      int subAreaLength = (int) subAreaDCtxtList.get(0).var
          .getInt("AdresssSubAreaLength");
      // Each SubArea must start exactly where the previous one ends, e.g. start 0x100 with length
      // 0x20 means the next must start at 0x120.
      int nextLogicalAdd = subAreaLogicalStart + subAreaLength;
      subAreaDCtxtList.remove(0);
      // SubAreas are compared in the order getChildren returns them, so contiguous areas listed
      // out of order still yield false.
      for (DCtxt currentSubArea : subAreaDCtxtList) {
        subAreaLogicalStart = (int) currentSubArea.var
            .getInt("LogicalStartAddress");
        subAreaLength = (int) currentSubArea.var.getInt("AdresssSubAreaLength");
        if (subAreaLogicalStart != nextLogicalAdd) {
          // Not a continuous area...
          retVal = false;
          break;
        } else {
          nextLogicalAdd = subAreaLogicalStart + subAreaLength;
        }
      }
    }
    return retVal;
  }
}
