/*
 * Shows one movie's details and drives its play, favourite and rating actions through a single
 * Handler that every loader replies to. onCreate reads the movie id, binds the views and creates
 * three presenters that share that Handler, then requests the detail. Each reply arrives as a
 * Message whose what code picks the branch that updates state and views. The detail reply (code 4)
 * stores movieDetail and requests the episode list, whose reply (code 7) fills episodeList and the
 * history line, so later clicks and the menu key depend on that order. The play-URL reply (code 5)
 * starts the one reused VideoPlayer.
 */
package com.melverel.box.androidclient.movie.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.melverel.box.androidclient.R;
import app.files2.ActivityStack;
import com.melverel.box.androidclient.common.DimensionUtil;
import com.melverel.box.androidclient.movie.adapter.EpisodePosition;
import com.melverel.box.androidclient.movie.adapter.EpisodePagerAdapter;
import com.melverel.box.androidclient.movie.adapter.OnEpisodeClickListener;
import com.melverel.box.androidclient.movie.loader.MovieDataLoader;
import com.melverel.box.androidclient.movie.model.Episode;
import com.melverel.box.androidclient.movie.model.EpisodeListResponse;
import com.melverel.box.androidclient.movie.model.MovieDetail;
import com.melverel.box.androidclient.movie.model.PlayUrlResponse;
import com.melverel.box.androidclient.movie.presenter.HistoryPresenter;
import com.melverel.box.base.ApiResponse;
import com.melverel.box.base.BaseActivity2;
import app.util2.ToastUtil;
import com.melverel.box.video.presenter.PlayPresenter;
import com.melverel.box.video.play.VideoPlayer;
import com.melverel.box.view.FixedPopupWindow;
import com.melverel.box.view.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * 视频详情页
 */
public class MovieDetailActivity extends BaseActivity2 implements View.OnClickListener {

    // 简介超过三行时是否已显示展开按钮
    boolean contentExpanded;

    /**
     * Holds the "continue watching" text built in showHistory; once hasHistory is true, its
     * visibility also follows the focus of the play button.
     */
    TextView continuePlayView;

    /**
     * Plot summary; a layout listener on it reveals showMoreView once the text wraps past three
     * lines.
     */
    TextView contentView;

    private final String TAG = "MovieDetailActivity";

    /**
     * Sends the detail, mark, unmark and grade requests; each result comes back to handler. It
     * stays null until initPresenters runs.
     */
    MovieDataLoader dataLoader = null;

    /**
     * Full plot popup, built on the first toggle and reused after that.
     */
    FixedPopupWindow detailsPopup;
    private View episodeEntryView;
    /** 集数弹窗 */
    FixedPopupWindow episodePopup;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread, so handleMessage can touch views directly. msg.what picks the
     * branch; msg.obj holds either the typed response or, for the negative codes, the text shown
     * as a toast.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    // 视频详情加载成功
                    movieDetail = (MovieDetail) msg.obj;
                    // A failed detail stops here: movieDetail is kept, but no episode request is
                    // made and no views are filled.
                    if (!movieDetail.isSuccess()) {
                        showToast(movieDetail.getErrorMessage());
                        break;
                    }
                    // 获取历史观看记录
                    historyPresenter.loadEpisodes(movieId);
                    // Views are filled now; the episode reply comes later as code 7, and
                    // showHistory there relies on movieDetail already being set by this branch.
                    refreshDetail();
                    break;
                case 7: {
                    // 视频集数列表加载成功
                    EpisodeListResponse resp = (EpisodeListResponse) msg.obj;
                    if (resp.isSuccess()) {
                        episodeList = resp.getEpisodes();
                        // Only a list with two or more episodes counts as a series. With one
                        // episode, hasEpisodes stays false, so the picker entry stays hidden,
                        // showEpisodePopup does nothing, and the history line carries no episode
                        // name.
                        if (resp.getEpisodes().size() > 1) {
                            hasEpisodes = true;
                            findViewById(R.id.movie_xuanji).setVisibility(View.VISIBLE);
                            // 集数加载完成后显示历史记录
                            showHistory(true);
                        } else {
                            // 集数加载完成后显示历史记录
                            showHistory(false);
                        }
                    } else {
                        showToast(resp.getErrorMessage());
                    }

                }

                    break;
                case 5:
                    // 获取播放的url成功
                    durationSeconds = 0;
                    // durationSeconds is reset to 0 first, so a missing or non-numeric duration
                    // plays with 0 rather than the previous video's length.
                    PlayUrlResponse resp = (PlayUrlResponse) msg.obj;
                    try {
                        // The response gives the duration in seconds; it is multiplied by 1000 for
                        // the player, so "1500" becomes 1500000.
                        durationSeconds = Integer.parseInt(resp.getDuration());
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage());
                    }
                    String mTitle = "";
                    if (null != movieDetail) {
                        mTitle = movieDetail.getTitle();
                    }
                    // The play button clears selectedPlayId, so the episode id from the response
                    // is used. Picking an episode in the popup stores that episode's play id,
                    // which is passed instead.
                    if (TextUtils.isEmpty(selectedPlayId)) {
                        // 自动播放，不是点击具体集数的播放
                        startPlayer(mTitle, resp.getUrl(), resp.getEpisodeName(), durationSeconds * 1000,
                                resp.getEpisodeId());
                    } else {
                        // 点击具体集数，播放
                        startPlayer(mTitle, resp.getUrl(), resp.getEpisodeName(), durationSeconds * 1000,
                                selectedPlayId);
                    }

                    break;
                // This error code casts msg.obj straight to String, while the other negative codes
                // below go through String.valueOf.
                case -124:
                    showToast((String) msg.obj);
                    break;
                case 11: {
                    // 收藏成功
                    ApiResponse markResult = (ApiResponse) msg.obj;
                    if (markResult.isSuccess()) {
                        // The mark state is flipped locally and redrawn without reloading the
                        // detail.
                        movieDetail.setMarkState(1);
                        refreshMarkState();
                        showToast("收藏成功！");
                    } else {
                        showToast(markResult.getErrorMessage());
                    }
                }
                    break;
                case -123:
                    showToast(String.valueOf(msg.obj));
                    break;
                case 12: {
                    // 取消收藏成功
                    ApiResponse unmarkResult = (ApiResponse) msg.obj;
                    if (unmarkResult.isSuccess()) {
                        movieDetail.setMarkState(0);
                        refreshMarkState();
                        showToast("取消收藏成功！");
                    } else {
                        showToast(unmarkResult.getErrorMessage());
                    }
                }
                    break;
                case -121:
                    showToast(String.valueOf(msg.obj));
                    break;
                case 17: {
                    ApiResponse gradeResult = (ApiResponse) msg.obj;
                    if (gradeResult.isSuccess()) {
                        // 评分重新加载数据，刷新UI样式
                        dataLoader.loadDetail(movieId);
                        showToast("评分成功！");
                        movieDetail.setGradeState(1);
                        refreshGradeState();
                    } else {
                        showToast(gradeResult.getErrorMessage());
                    }
                }
                    break;
                // Both codes fall through to the same toast of msg.obj.
                case -117:
                case -116:
                    showToast(String.valueOf(msg.obj));
                    break;
                case -111:
                    showToast(String.valueOf(msg.obj));
                    break;
                // Unknown codes are ignored.
                default:
                    break;
            }
        }
    };

    /** 是否有集数 */
    boolean hasEpisodes = false;

    /** 是否显示过历史 */
    boolean hasHistory;

    private TextView countryView;

    DisplayImageOptions imageOptions;

    /**
     * Fetches the episode list; its reply arrives as code 7.
     */
    HistoryPresenter historyPresenter = null;

    ArrayList<Episode> cachedList = new ArrayList<Episode>();

    private ImageView coverView;

    private TextView castsView;

    private TextView directorView;

    /**
     * Length in seconds taken from the latest play-URL reply.
     */
    int durationSeconds = 0;

    /**
     * Stays null until a code 7 reply succeeds; showHistory(true) and the episode popup read it.
     */
    ArrayList<Episode> episodeList;

    private TextView languageView;

    private TextView markView;

    private final int pageSize = 10;

    private TextView publishTimeView;

    TextView ratingTextView;

    RatingBar ratingBar;

    private TextView gradeView;

    /**
     * Requests the play URL for a movie and episode; the reply arrives as code 5.
     */
    PlayPresenter playPresenter = null;

    MovieDetail movieDetail;

    /**
     * readIntentExtras replaces this value with the "mid" extra, so the "0" default holds only
     * before onCreate, and the field becomes null if the extra is absent.
     */
    String movieId = "0";

    /**
     * Created on the first play and reused for every later one.
     */
    private VideoPlayer player;

    private TextView scoreView;

    /** 选择集数播放的情况下的视频id */
    String selectedPlayId = "";

    private TextView typeView;

    private TextView playView;

    private TextView episodeTextView;

    /**
     * Built on first use; keeps ratingBar and ratingTextView alive for later openings.
     */
    FixedPopupWindow scorePopup;

    /**
     * Hidden until the plot exceeds three lines; a click on it toggles detailsPopup.
     */
    TextView showMoreView;

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy, so the stack holds this activity only while it
        // lives.
        ActivityStack.addActivity(this);
        setContentView(R.layout.layout_of_movie_details);
        // Order matters: the id must be read before initPresenters requests the detail, and the
        // views must be bound before any reply can update them.
        readIntentExtras();
        this.bindViews();
        this.initPresenters();
    }

    private void readIntentExtras() {
        // The movie id comes only from the "mid" string extra.
        movieId = this.getIntent().getStringExtra("mid");
    }

    private void bindViews() {
        titleView = (TextView) this.findViewById(R.id.md_title_tv);
        scoreView = (TextView) this.findViewById(R.id.details_score);
        coverView = (ImageView) this.findViewById(R.id.movie_cover);

        publishTimeView = (TextView) this.findViewById(R.id.md_publish_time_tv);
        countryView = (TextView) this.findViewById(R.id.md_country_tv);
        typeView = (TextView) this.findViewById(R.id.md_type_tv);
        directorView = (TextView) this.findViewById(R.id.md_director_tv);
        castsView = (TextView) this.findViewById(R.id.md_casts_tv);
        languageView = (TextView) this.findViewById(R.id.md_language_tv);
        contentView = (TextView) this.findViewById(R.id.md_details_content);
        showMoreView = (TextView) this.findViewById(R.id.md_details_content_show);
        continuePlayView = (TextView) this.findViewById(R.id.continue_play);
        episodeEntryView = this.findViewById(R.id.movie_xuanji);
        markView = (TextView) this.findViewById(R.id.movie_detail_mark);
        gradeView = (TextView) this.findViewById(R.id.movie_detail_grade);
        playView = (TextView) this.findViewById(R.id.movie_play);
        episodeTextView = (TextView) this.findViewById(R.id.movie_xuanji_tv);

        showMoreView.setOnClickListener(this);
        playView.setOnClickListener(this);
        episodeTextView.setOnClickListener(this);
        markView.setOnClickListener(this);
        gradeView.setOnClickListener(this);
        findViewById(R.id.movie_score).setOnClickListener(this);
        // Line count is known only after layout, so this listener checks it after each layout
        // pass. The contentExpanded flag makes the button appear once; the listener is never
        // removed and keeps being called.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (!contentExpanded && contentView.getLineCount() > 3) {
                    contentExpanded = true;
                    showMoreView.setVisibility(View.VISIBLE);
                }
            }
        });
        // After history is known, the continue line shows while the play button has focus and
        // turns INVISIBLE, keeping its space, when focus leaves; before that, focus changes have
        // no effect.
        playView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasHistory) {
                    if (hasFocus) {
                        continuePlayView.setVisibility(View.VISIBLE);
                    } else {
                        continuePlayView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        // Focus starts on the play button, so the focus rule above begins from the visible state
        // that showHistory sets.
        playView.requestFocus();
    }

    private void initPresenters() {
        dataLoader = new MovieDataLoader(handler);
        playPresenter = new PlayPresenter(handler);
        historyPresenter = new HistoryPresenter(handler);

        // Starts the chain: the detail reply is code 4, which then requests the episodes.
        dataLoader.loadDetail(movieId);

        // Cover images are cached in memory and on disk, scaled exactly, drawn with corners
        // rounded to radius 5, and decoded as RGB_565, which uses half the bytes per pixel of
        // ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY).displayer(new RoundedBitmapDisplayer(5)).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    private void showToast(String msg) {
        // Every message toast in this activity goes through this one helper with the same fixed
        // argument.
        ToastUtil.showToastOnce(this, msg, 8756);
    }

    /**
     * Fills every detail view from movieDetail; it is called only from the code 4 branch. Each
     * field is prefixed with a three-character label such as "导演：", and a span over 0..3 paints
     * only that label white.
     */
    void refreshDetail() {
        titleView.setText(movieDetail.getTitle());
        // 电影评分
        String score = movieDetail.getScore();
        if (!TextUtils.isEmpty(score)) {
            scoreView.setText(score);
            if (score.length() > 0) {
                SpannableString styledText = new SpannableString(movieDetail.getScore());
                // Only the first character is enlarged to 100 dip; for "8.5" the "8" is large and
                // ".5" keeps the default size.
                styledText.setSpan(new AbsoluteSizeSpan(100, true), 0, 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                scoreView.setText(styledText);
            }
        }
        // 导演
        SpannableString directorText = new SpannableString("导演：" + movieDetail.getDirector());
        directorText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        directorView.setText(directorText);

        // 首映
        SpannableString publishTimeText = new SpannableString("首映：" + movieDetail.getPublishTime());
        publishTimeText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        publishTimeView.setText(publishTimeText);

        // 参加演员
        SpannableString castsText = new SpannableString("主演：" + movieDetail.getCasts());
        castsText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        castsView.setText(castsText);

        // 类型、地区、语言、内容
        SpannableString typeText = new SpannableString("类型：" + movieDetail.getType());
        typeText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        typeView.setText(typeText);
        SpannableString countryText = new SpannableString("地区：" + movieDetail.getCountry());
        countryText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        countryView.setText(countryText);
        SpannableString languageText = new SpannableString("语言：" + movieDetail.getLanguage());
        languageText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        languageView.setText(languageText);
        // The plot is trimmed before display, so the three-line check for showMoreView measures
        // the trimmed text.
        SpannableString contentText = new SpannableString("剧情：" + movieDetail.getContent().trim());
        contentText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentView.setText(contentText);

        // Loads the cover asynchronously into coverView using the shared imageOptions.
        ImageLoader.getInstance().displayImage(movieDetail.getCoverUrl(), coverView, imageOptions);

        // 收藏、评分情况
        refreshMarkState();
        // Both buttons are redrawn from the freshly loaded states.
        refreshGradeState();
    }

    /**
     * 把历史显示到按钮下面
     * 
     * @param checkEpisode
     *            是否查找历史所在集数的名称
     */
    private void showHistory(boolean checkEpisode) {
        // Runs only when both the history duration and the history episode id differ from -1;
        // otherwise continuePlayView and hasHistory are left as they were.
        if (movieDetail != null && movieDetail.getHistoryDuration() != -1 && movieDetail.getHistoryEpisodeId() != -1) {
            long duration = movieDetail.getHistoryDuration();
            // A duration of 0 means no progress yet, so the line is removed with GONE and
            // hasHistory is cleared.
            if (duration > 0) {
                hasHistory = true;
                String historyDuration = "";
                // Formatting for each case: 3725 gives "1小时2分钟5秒", 125 gives "2 分钟5秒", and 45
                // gives "45秒". The hour branch always prints minutes and seconds, so 3600 gives
                // "1小时0分钟0秒".
                if (duration / 3600 > 0) {
                    historyDuration += duration / 3600 + "小时";
                    historyDuration += duration % 3600 / 60 + "分钟";
                    historyDuration += duration % 3600 % 60 + "秒";
                } else if (duration / 60 > 0) {
                    historyDuration += duration / 60 + " 分钟";
                    historyDuration += duration % 60 % 60 + "秒";
                } else {
                    historyDuration += duration + "秒";
                }
                String historyEpisodeId = "";
                if (checkEpisode) {
                    // Both ids are compared as strings and the first match wins. With no match,
                    // the name stays empty and the text reads "上次观看到 (…)".
                    for (int i = 0; i < episodeList.size(); i++) {
                        if ((movieDetail.getHistoryEpisodeId() + "").equals(episodeList.get(i).getId() + "")) {
                            historyEpisodeId = episodeList.get(i).getName();
                            break;
                        }
                    }
                }
                String text = "上次观看到 " + historyEpisodeId + "(" + historyDuration + ") 点击 继续观看";
                SpannableString styledText = new SpannableString(text);
                // The last four characters, "继续观看", are coloured #FFCC33.
                styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#FFCC33")), text.length() - 4,
                        text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                continuePlayView.setText(styledText);
                continuePlayView.setVisibility(View.VISIBLE);
            } else {
                hasHistory = false;
                continuePlayView.setVisibility(View.GONE);
            }
        }
    }

    /*
     * 显示收藏状态
     */
    void refreshMarkState() {
        // A mark state of 1 shows the movie_detail_unmark text with the collect icon; any other
        // value shows the other text and icon pair.
        if (movieDetail.getMarkState() == 1) {
            markView.setText(getString(R.string.movie_detail_unmark));
            markView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_of_movie_detail_collect, 0, 0, 0);
        } else {
            markView.setText(getString(R.string.movie_detail_marked));
            markView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_of_movie_detail_collected, 0, 0, 0);
        }
    }

    /**
     * 显示评分状态
     */
    void refreshGradeState() {
        // A grade state of 1 selects the graded icon; any other value selects the grade icon.
        if (movieDetail.getGradeState() == 1) {
            gradeView.setText(getString(R.string.movie_detail_grade));
            gradeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_of_movie_detail_graded, 0, 0, 0);
        } else {
            gradeView.setText(getString(R.string.movie_detail_ungrade));
            gradeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_of_movie_detail_grade, 0, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The rating bar inside the score popup uses this activity as its click listener. A
            // click closes the popup and submits the rating cut to an int; with a step of 1 and 0
            // snapped to 1, that value is 1 to 5.
            case R.id.mMovieDetailscoreRatingBar:
                dismissScorePopup();
                if (ratingBar != null) {
                    dataLoader.grade(movieId, (int) ratingBar.getRating());
                }
                break;
            case R.id.movie_detail_grade:
            // The grade button and the score area both open the same popup.
            case R.id.movie_score:
                showScorePopup();
                break;
            case R.id.movie_play:
                // 播放最后一次历史播放记录，没有历史记录时传"0"
                selectedPlayId = "";
                if (movieDetail != null) {
                    playPresenter.loadPlayUrl(movieId,
                            movieDetail.getHistoryEpisodeId() == -1 ? "0" : movieDetail.getHistoryEpisodeId() + "");
                }
                break;
            case R.id.movie_xuanji_tv:
                // 显示集数
                showEpisodePopup(episodeList);
                break;
            case R.id.movie_detail_mark:
                if (movieDetail != null) {
                    if (movieDetail.getMarkState() == 1) {
                        // The current state decides the request: 1 unmarks, anything else marks;
                        // the results come back as codes 12 and 11.
                        dataLoader.unmark(movieId);
                    } else {
                        dataLoader.mark(movieId);
                    }
                }
                break;
            case R.id.md_details_content_show:
                // 展示剧情详情
                toggleDetailsPopup();
                break;
            default:
                break;
        }
    }

    /** 展示集数选择弹窗 */
    private void showEpisodePopup(ArrayList<Episode> episodes) {
        // The popup is rebuilt on every call with a fresh view and adapter, unlike the score and
        // details popups.
        if (hasEpisodes) {

            EpisodePagerAdapter adapter;
            // 显示集数选择的popup
            View view = getLayoutInflater().inflate(R.layout.layout_of_movie_detail_xuanji_window, null);
            PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
            ViewPager pager = (ViewPager) view.findViewById(R.id.ptr_viewpager);
            // Keeps three pages on each side of the current one alive while paging.
            pager.setOffscreenPageLimit(3);
            pager.setPageMargin(DimensionUtil.dpToPx(this, 3.0F));

            adapter = new EpisodePagerAdapter(this, episodes);
            pager.setAdapter(adapter);
            tabs.setViewPager(pager);

            // 设置监听方式
            adapter.setOnEpisodeClickListener(new OnEpisodeClickListener() {

                @Override
                public void onEpisodeClick(AdapterView parent, View view, int position, long id) {
                    dismissEpisodePopup();
                    // The item comes from the clicked page's adapter: its id goes into the URL
                    // request, and its play id is stored for the code 5 reply.
                    Episode episode = (Episode) parent.getAdapter().getItem(position);
                    System.out.println("alvin===onItemClick=" + episode.getId());
                    selectedPlayId = episode.getPlayId();
                    playPresenter.loadPlayUrl(movieId, episode.getId());
                }
            });

            int screenWidth = (int) DimensionUtil.getScreenWidth(this);
            int screenHeight = (int) DimensionUtil.getScreenHeight(this);
            // The popup fills the window and is offset by 20% of the screen height, so a
            // 1080-pixel height gives an offset of 216.
            episodePopup = new FixedPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            episodePopup.setOffset(0, (int) (screenHeight * 0.2));
            String episodeId = movieDetail.getHistoryEpisodeId() + "";
            // Finds the page and index of the history episode, so the pager opens on that page
            // with that episode highlighted.
            EpisodePosition position = adapter.findPosition(episodeId);
            pager.setCurrentItem(position.getPage());
            if (adapter != null) {
                adapter.setSelection(position.getPage(), position.getIndex());
            }

            if (!episodePopup.isShowing()) {
                episodePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        }

    }

    /** 隐藏集数popup */
    final void dismissEpisodePopup() {
        // Can be called before the popup exists or after it has closed.
        if (episodePopup != null && episodePopup.isShowing()) {
            episodePopup.dismiss();
        }
    }

    private void showScorePopup() {
        // Built once; later calls only show it again, and the bar keeps its last rating.
        if (null == scorePopup) {
            // 显示评分的popup
            View scoreView = getLayoutInflater().inflate(R.layout.layout_of_movie_detail_score_window, null);

            int screenWidth = (int) DimensionUtil.getScreenWidth(this);
            int screenHeight = (int) DimensionUtil.getScreenHeight(this);
            scorePopup = new FixedPopupWindow(scoreView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            scorePopup.setOffset(0, (int) (screenHeight * 0.2));
            ratingTextView = (TextView) scoreView.findViewById(R.id.mMovieDetailRatingBarText);
            ratingBar = (RatingBar) scoreView.findViewById(R.id.mMovieDetailscoreRatingBar);
            // Whole stars only, starting at 4.
            ratingBar.setStepSize((float) 1.0);
            ratingBar.setRating((float) 4.0);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // A rating of 0 snaps back to 1, which fires this listener again with 1 and
                    // sets "太烂了", so the bar cannot stay below one star.
                    if (rating == 0) {
                        ratingBar.setRating(1);
                    } else if (rating == 1) {
                        ratingTextView.setText("太烂了");
                    } else if (rating == 2) {
                        ratingTextView.setText("不好看");
                    } else if (rating == 3) {
                        ratingTextView.setText("一般般");
                    } else if (rating == 4) {
                        ratingTextView.setText("还不错");
                    } else if (rating == 5) {
                        ratingTextView.setText("非常好");
                    }
                }
            });
            // A click on the bar is routed to onClick's rating case, which submits the grade.
            ratingBar.setOnClickListener(this);
        }

        if (!scorePopup.isShowing()) {
            scorePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /** 隐藏评分popup */
    private void dismissScorePopup() {
        if (scorePopup != null && scorePopup.isShowing()) {
            scorePopup.dismiss();
        }
    }

    /** 切换详情popup的显示和隐藏 */
    private void toggleDetailsPopup() {
        // Built on the first toggle; the plot text is set only then, so a later detail reload does
        // not change it.
        if (null == detailsPopup) {
            View contentView = getLayoutInflater().inflate(R.layout.layout_of_movie_detail_xianqing_window, null);
            int screenWidth = (int) DimensionUtil.getScreenWidth(this);
            int screenHeight = (int) DimensionUtil.getScreenHeight(this);
            // Unlike the other popups, this one is sized to the measured screen width and height
            // rather than MATCH_PARENT.
            detailsPopup = new FixedPopupWindow(contentView, screenWidth, screenHeight);
            detailsPopup.setOffset(0, (int) (screenHeight * 0.2));

            TextView content = (TextView) contentView.findViewById(R.id.details_content);
            content.setText(movieDetail.getContent());
        }

        // Each click flips the popup: shown if hidden, closed if showing.
        if (!detailsPopup.isShowing()) {
            detailsPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        } else {
            detailsPopup.dismiss();
        }
    }

    /**
     * 开启播放器
     */
    final void startPlayer(String title, String url, String episodeName, int duration, String episodeId) {
        // One player instance is reused for every play request from this screen.
        if (player == null) {
            player = new VideoPlayer(this);
        }
        player.play(title, url, episodeName, duration, episodeId);
    }

    @Override
    protected void onDestroy() {
        // Drops pending replies so no branch in handleMessage runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        // Open popups are closed before the window goes away, which avoids leaking their windows.
        dismissEpisodePopup();
        dismissScorePopup();
        if (detailsPopup != null && detailsPopup.isShowing()) {
            detailsPopup.dismiss();
        }
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }

    // 菜单键打开选集弹窗
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key opens the episode picker and is consumed even when there are no episodes.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showEpisodePopup(episodeList);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
