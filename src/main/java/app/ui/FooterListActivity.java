package app.ui;

/**
 * Base of the pages that build themselves in three steps (views, listeners, initial state) and
 * react to a click on their footer.
 */
public abstract class FooterListActivity extends BaseActivity {

    protected abstract void initViews();

    protected abstract void initListeners();

    protected abstract void initState();

    public abstract void onFooterClick();

    /**
     * Music pages answer true.
     */
    protected boolean isMusicPage() {
        return false;
    }

    protected void initPage() {
        initViews();
        initListeners();
        initState();
    }

    @Override
    protected boolean usesHandler() {
        return true;
    }

    public void hideLoading() {
        dismissLoading();
    }
}
