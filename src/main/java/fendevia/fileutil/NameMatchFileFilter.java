/*
 * Narrows the superclass's extension filter by name, using either a substring test or an exact
 * match on the part of the name before its last dot.
 */
package fendevia.fileutil;

import java.io.File;

import com.torbedor.iReader.tools.ExtensionFileFilter;

public class NameMatchFileFilter extends ExtensionFileFilter {
	private String pattern;
	private boolean containsMatch;

	public NameMatchFileFilter(boolean containsMatch, String pattern, String[] extensions, boolean acceptDir) {
		super(extensions, acceptDir);
		this.pattern = pattern;
		this.containsMatch = containsMatch;
	}

	@Override
	public boolean accept(File dir, String name) {
		// The superclass check runs first, so names it rejects never reach the pattern test.
		boolean accepted = super.accept(dir, name);
		if (accepted) {
			if (this.containsMatch) {
				accepted = name.indexOf(this.pattern) >= 0;
			} else {
				// compare the name without its extension
				int extIndex = name.lastIndexOf(".");
				// extIndex > 0 rejects names with no dot or only a leading dot, so "notes.txt"
				// matches pattern "notes" but ".txt" matches nothing.
				accepted = extIndex > 0 && name.subSequence(0, extIndex).equals(this.pattern);
			}
		}
		return accepted;
	}
}
