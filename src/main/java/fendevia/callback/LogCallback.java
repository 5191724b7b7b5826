package fendevia.callback;

public interface LogCallback {
    void log(String msg);
}
