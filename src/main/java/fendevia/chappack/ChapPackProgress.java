package fendevia.chappack;

/**
 * Progress of a chapter pack download: the chapter done and the pack's first and end chapters.
 */
public class ChapPackProgress {
    public interface ProgressListener {
        void onEventProgress(ProgressEvent event, boolean success);
    }

    public static class ProgressEvent {
        public int current;
        public int start;
        public int end;
    }
}
