/*
 * Keeps one process-wide record of a submission: whether content is dirty, whether a submit is in
 * progress, an index, and a super-mode flag that picks which success toast showSubmitResult shows.
 * setDirty copies its value into super mode, and showSubmitResult clears super mode after its
 * toast.
 */
package fendevia.submit;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.APP;

/**
 * 提交状态管理类
 */
public class SubmitState {
    private static SubmitState instance;
    private boolean dirty;       
    private int index;

    private boolean submitted;   //是否正在提交
    private boolean superMode;
    
    private SubmitState() {
        // 私有构造函数，防止外部实例化
    }
    
    /**
     * 获取提交状态管理器的单例实例
     */
    public static SubmitState getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (SubmitState.class) {
                if (instance == null) {
                    instance = new SubmitState();
                }
            }
        }
        return instance;
    }

    // 设置是否正在提交
    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }
    
    public boolean isDirty() {
        return dirty;
    }
    
    public int getIndex() {
        return index;
    }
    
    public boolean isPendingSave() {
        // True only while both flags are set.
        return dirty && submitted;
    }
    
    /**
     * Leaves superMode as it is; only clearSuperMode, setSuperMode, setDirty and showSubmitResult
     * change it.
     */
    public void reset() {
        this.dirty = false;
        this.submitted = false;
        this.index = 0;
    }
    
    public boolean isSuperMode() {
        return superMode;
    }

    public void clearSuperMode() {
        this.superMode = false;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
        // Marking dirty turns super mode on and clearing dirty turns it off, so setSuperMode must
        // come after setDirty to hold a different value.
        setSuperMode(dirty);
    }
    
    public void setSuperMode(Boolean superMode) {
        this.superMode = superMode;
    }
    
    public void setIndex(int index) {
        this.index = index;
    }
    
    public void showSubmitResult() {
        if (isSuperMode()) {
            // 超级提交
            APP.showToast(R.string.editor_super_submit_success);
        } else {
            // 普通提交
            APP.showToast(R.string.editor_submit_success);
        }
        clearSuperMode();
    }

}
