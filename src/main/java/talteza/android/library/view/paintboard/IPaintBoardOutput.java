package talteza.android.library.view.paintboard;

/**
 * 手指滑动接口输出
 *
 */
public interface IPaintBoardOutput {
    /**
     * 手指按下事件
     *
     * @param x 当前的x坐标
     * @param y 当前的y坐标
     */
    public void onActionDown(float x, float y);

    /**
     * 手指移动事件
     *
     * @param x 当前的x坐标
     * @param y 当前的y坐标
     */
    public void onActionMove(float x, float y);

    /**
     * 手指弹起事件
     *
     * @param x 当前的x坐标
     * @param y 当前的y坐标
     */
    public void onActionUp(float x, float y);
}
