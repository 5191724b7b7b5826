package fendevia.guide;

/**
 * 登录引导面板
 */
public interface LoginGuide {
    /**
     * 登录引导面板是否在展示
     */
    boolean isLoginGuideShowing();
}
