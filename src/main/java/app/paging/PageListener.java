package app.paging;

public interface PageListener {
    /**
     * 选择
     * @param position 选择项的位置
     */
    public void onPageSelected(int position);
}
