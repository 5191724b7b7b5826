/*
 * Callback that receives an index when it changes and when it is clicked.
 */
package fendevia.click;

public interface IndexListener {
    void onIndexChanged(int index);

    void onClick(int index);
}
