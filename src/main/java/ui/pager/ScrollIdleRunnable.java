/*
 * Run as a task, it sets the pager's scroll state to 0 and then calls populate on it.
 */
package ui.pager;

public class ScrollIdleRunnable implements Runnable {

    public final PagerView pager;

    public ScrollIdleRunnable(PagerView pager) {
        this.pager = pager;
    }

    @Override
    public void run() {
        pager.setScrollState(0); // 空闲状态
        pager.populate();
    }
}
