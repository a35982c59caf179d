// Stand-in for the device's PDF renderer (pdfium, behind android.graphics.pdf.PdfProcessor on SDK 35), which
// the host lacks: a Robolectric shadow that reads the page count and page sizes from the PDF file's page tree
// and MediaBox, and renders a page as one plain colour. It draws no content.
package stubpdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfProcessor;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

@Implements(value = PdfProcessor.class, isInAndroidSdk = false)
public class ShadowPdfProcessor {

    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)\\bendobj", Pattern.DOTALL);
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");
    private static final Pattern REFERENCE = Pattern.compile("(\\d+)\\s+\\d+\\s+R");
    private static final Pattern PAGES = Pattern.compile("/Type\\s*/Catalog\\b.*?/Pages\\s+" + REFERENCE, Pattern.DOTALL);
    private static final Pattern KIDS = Pattern.compile("/Kids\\s*\\[([^\\]]*)\\]");

    /** Width and height of each page in points, in the page tree's order. */
    private List<int[]> pageSizes;

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        // The descriptor stays open: the renderer closes it.
        String pdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), ISO_8859_1);
        Map<String, String> objects = new HashMap<>();
        for (Matcher object = OBJECT.matcher(pdf); object.find(); ) objects.put(object.group(1), object.group(2));
        Matcher pages = PAGES.matcher(pdf);
        if (!pdf.startsWith("%PDF-") || !pages.find()) throw new IOException("file not in PDF format or corrupted");
        pageSizes = new ArrayList<>();
        addPages(objects, pages.group(1), null);
    }

    /** Adds the pages under a page tree node; a page without its own MediaBox takes its parent's. */
    private void addPages(Map<String, String> objects, String id, Matcher parentBox) throws IOException {
        String body = objects.get(id);
        if (body == null) throw new IOException("file not in PDF format or corrupted");
        Matcher box = MEDIA_BOX.matcher(body);
        if (!box.find()) box = parentBox;
        Matcher kids = KIDS.matcher(body);
        if (body.matches("(?s).*/Type\\s*/Pages\\b.*") && kids.find()) {
            for (Matcher kid = REFERENCE.matcher(kids.group(1)); kid.find(); ) addPages(objects, kid.group(1), box);
        } else if (box != null) {
            pageSizes.add(new int[] {
                    Math.round(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
                    Math.round(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))});
        } else {
            throw new IOException("page " + id + " has no MediaBox");
        }
    }

    @Implementation
    protected int getNumPages() {
        return pageSizes.size();
    }

    @Implementation
    protected int getPageWidth(int pageNum) {
        return pageSizes.get(pageNum)[0];
    }

    @Implementation
    protected int getPageHeight(int pageNum) {
        return pageSizes.get(pageNum)[1];
    }

    // Pages need no loading here: the sizes are read once.
    @Implementation
    protected void retainPage(int pageNum) {
    }

    @Implementation
    protected void releasePage(int pageNum) {
    }

    /** Fills the bitmap with a light grey that shows on a white page. */
    @Implementation
    protected void renderPage(int pageNum, Bitmap bitmap, Rect destClip, Matrix transform, RenderParams params, boolean renderFormFields) {
        bitmap.eraseColor(Color.LTGRAY);
    }

    @Implementation
    protected void ensurePdfDestroyed() {
        pageSizes = null;
    }
}
