/*
 * Runnable handed to login that opens the task view's welfare page.
 */
package fendevia.thirtytask;

class OpenWelfareTask implements Runnable {
    final ChapterEndTaskView view;

    OpenWelfareTask(ChapterEndTaskView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.openWelfarePage();
    }
}
