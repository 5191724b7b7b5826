package fendevia.pushdata;

/**
 * 弹窗数据
 */
public class PushDialogData {
    /**
     * 类型
     */
    public int type;
    /**
     * 权重
     */
    public int priority;
    /**
     * 数据是否有效
     */
    public boolean enabled;
    /**
     * 数据是否已展示
     */
    public boolean shown;
    /**
     * 次数
     */
    public int count;
    /**
     * 标题
     */
    public String title;
    /**
     * 内容
     */
    public String content;
    /**
     * 扩展字段
     */
    public String extra;
}
