package fendevia.danmuview;

import com.torbedor.iReader.tools.Util;

/**
 * Layout of the scrolling comments (danmu).
 */
public class DanmuConfig {

    /** The gap in px after a comment wider than the view before the next one enters. */
    public static final int SPACING = Util.dipToPixel2(24);

    /** Text size of a comment, in px. */
    public static final int TEXT_SIZE = Util.dipToPixel2(14);
}
