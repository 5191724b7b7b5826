/*
 * Mutable holder for a public list of strings, with no behavior.
 */
package fendevia.data;

import java.util.List;

public class ValueList {
    public List<String> values;
}
