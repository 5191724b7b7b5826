package fendevia.filescan;

/**
 * Told the file types (upper-case extensions) of the filter row the user picked.
 */
public interface FilterSelectListener {
    void onFilterSelected(String[] types);
}
