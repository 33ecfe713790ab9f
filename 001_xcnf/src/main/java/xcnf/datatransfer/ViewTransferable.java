/*
 * Extends the text and HTML clipboard payload with a third flavour that carries a list of copy
 * buffers, so a view can take the rows back as data while other receivers still get text or HTML.
 */
package xcnf.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

import xcnf.basicPackage.CopyBuffer;

/**
* Clipboard content of views: text, HTML and the copy buffers for pasting into another view
*/
public class ViewTransferable extends BasicTransferable {

    /** flavour of the list of copy buffers */
    public static final DataFlavor VIEW_FLAVOR = new DataFlavor(List.class, "XCNF-Views");

    private final List<CopyBuffer> myBuffers;

    public ViewTransferable(String plain, String html, List<CopyBuffer> buffers) {
        super(plain, html);
        myBuffers = buffers;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        DataFlavor[] basic = super.getTransferDataFlavors();
        DataFlavor[] all = new DataFlavor[basic.length + 1];
        // The view flavour goes first and the inherited flavours are shifted one place behind it
        // by the arraycopy.
        all[0] = VIEW_FLAVOR;
        System.arraycopy(basic, 0, all, 1, basic.length);
        return all;
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return VIEW_FLAVOR.equals(flavor) || super.isDataFlavorSupported(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        // The list given to the constructor is returned as is for the view flavour; any other
        // flavour goes to the base class.
        return VIEW_FLAVOR.equals(flavor) ? myBuffers : super.getTransferData(flavor);
    }
}
