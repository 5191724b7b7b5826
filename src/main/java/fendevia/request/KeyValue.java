/*
 * A key and value pair; Request keeps its params as a list of these.
 */
package fendevia.request;

public interface KeyValue {
	String getKey();

	String getValue();
}
