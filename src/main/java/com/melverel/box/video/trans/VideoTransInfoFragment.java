/*
 * Shows the transcoding state of one video and keeps polling it while the fragment runs.
 * addFragment stores the TransCoding in MemoryCache, and onCreate takes it back out.
 * onActivityCreated sends message 1, which makes updateState render the layouts. While the status
 * is 0 or 1, updateState posts message 2 five seconds later. Message 2 runs stopTrans on the
 * thread pool, and stopTrans sends message 1 again, which closes the loop. onPause stops this loop
 * and onResume restarts it. For a queued item, onViewCreated also starts a background push
 * request, and an activity that implements TransStateListener hears of every status change.
 */
package com.melverel.box.video.trans;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;

import app.files2.ThreadPools;
import app.push.PushRouter;
import app.ui.BaseFragment;
import app.util2.SpanUtil;
import app.util3.MemoryCache;

import com.melverel.box.androidclient.R;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.video.play.VideoPlayOnline;
import com.melverel.box.video.play.VideoPlayRequest;

import device.ApiUrls;

/**
 * 视频转码状态显示 Fragment
 */

public class VideoTransInfoFragment extends BaseFragment {
    /**
     * -1 matches none of the handled statuses, so the first updateState call always counts as a
     * state change.
     */
    private int lastStatus = -1;

    private int lastQueuePosition = -1; // 上次排队取到的位置
    /**
     * Compared only when the reported time is non-negative, so the first known queue time is
     * always rendered.
     */
    private int lastCodingTime = -1; // 排队时上次取到的时间
    private int lastTimeSeconds = -1; // 转码中上次取到的时间
    private VideoPlayOnline.TransCoding transCoding;
    /**
     * Set in onPause and cleared in onResume; while true, scheduleUpdate posts nothing.
     */
    private boolean paused;
    /**
     * Stays null unless the attaching activity implements TransStateListener.
     */
    private TransStateListener listener = null;

    @BindView(R.id.video_trans_fail_layout) View transFailLayout;
    @BindView(R.id.video_trans_coding_layout) View transCodingLayout;
    @BindView(R.id.video_trans_coding_time) TextView transCodingTimeTv;
    @BindView(R.id.video_trans_back_info) TextView video_trans_back_info;

    public VideoTransInfoFragment() {
        super(R.layout.layout_of_video_trans_info);
    }

    public static void removeFragment(FragmentManager mFragmentManager) {
        // addFragment and hasFragment look up the same tag, so the three methods act on one
        // instance.
        Fragment fragment = mFragmentManager.findFragmentByTag("my_fragment_tag");
        if(fragment != null){
            // commitAllowingStateLoss lets removal go ahead even after the activity has saved its
            // state.
            mFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    public static boolean hasFragment(FragmentManager mFragmentManager) {
        return mFragmentManager.findFragmentByTag("my_fragment_tag") != null;
    }

    private void stopTrans() {
        VideoPlayRequest.requestTranscode(transCoding);
        // This runs on a pool thread after the request returns; message 1 moves the re-render back
        // to the handler.
        Message.obtain(handler, 1).sendToTarget();
    }

    private void showPayResult(BaseJson result, final Activity activity, String successInfo) {
        // Only this error number leads to a visible action, which opens the pay page titled with
        // the buy-coin string; other results show nothing here.
        if (result.getErrno() == 320010) {
            PushRouter.openWebPage(activity, ApiUrls.VipUrls.getPayUrl(),
                    getString(R.string.video_trans_buy_coin));
            return;
        }
        TextUtils.isEmpty(successInfo);
    }

    /**
     * 请求视频 转码
     *
     * @param ignoreVipLimit : 是否忽略 vip 限制
     * @param activity             上下文
     */
    private void doVideoPush(boolean ignoreVipLimit, final Activity activity) {
        // This is called from the thread pool through pushVideoAsync, so the blocking request
        // stays off the UI thread.
        BaseJson result = VideoPlayRequest.fetchPushState(transCoding.getPickCode(), ignoreVipLimit);
        String successInfo = result.isState() ? activity.getString(R.string.video_trans_push_pay_success) : result.getError();
        if (activity != null && !activity.isFinishing()) {
            final String successInfoTemp = successInfo;
            // showPayResult opens a page, so it is posted to the UI thread and skipped once the
            // activity is finishing.
            activity.runOnUiThread(() -> showPayResult(result, activity, successInfoTemp));
        }
    }

    /**
     * The TransCoding object travels through MemoryCache, not the Bundle. Only its cache id is
     * stored under "trans_mode", and onCreate takes it back out by that id.
     */
    private static VideoTransInfoFragment newInstance(VideoPlayOnline.TransCoding transCoding) {
        Bundle args = new Bundle();
        int holderId = MemoryCache.put(transCoding);
        args.putInt("trans_mode", holderId);
        VideoTransInfoFragment fragment = new VideoTransInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static void addFragment(FragmentManager mFragmentManager, int containerViewId, VideoPlayOnline.TransCoding transCoding) {
        // Adds nothing if a fragment with the tag already exists, so repeated calls leave a single
        // instance.
        if (mFragmentManager.findFragmentByTag("my_fragment_tag") == null) {
            mFragmentManager.beginTransaction().add(containerViewId, newInstance(transCoding), "my_fragment_tag").commitAllowingStateLoss();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First render; updateState then keeps polling for statuses 0 and 1.
        Message.obtain(handler, 1).sendToTarget();
    }

    SpannableString buildBackText() {
        return SpanUtil.highlightFirst(getString(R.string.video_trans_back), getString(R.string.video_trans_back_span), 0xFFFF7400);
    }

    /**
     * time is in seconds, and status 0 picks the queue strings while any other value picks the
     * coding strings. For example, 4000 gives hour 1 and the hour string with "1" highlighted,
     * 3599 gives 59 minutes, and 30 gives 0 minutes, which is raised to 1.
     */
    SpannableString buildTimeText(int time, int status) {
        int timeHour = time / 3600;
        int timeMin = (time / 60) % 60;
        if (timeHour > 0) {
            return SpanUtil.highlightFirst(getString(status == 0 ? R.string.video_trans_queue_time_hour : R.string.video_trans_coding_time_hour, timeHour), "" + timeHour, 0xFFFF7400);
        } else {
            if (timeMin <= 0) {
                timeMin = 1;
            }
            return SpanUtil.highlightFirst(getString(status == 0 ? R.string.video_trans_queue_time_min : R.string.video_trans_coding_time_min, timeMin), "" + timeMin, 0xFFFF7400);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof TransStateListener) {
            listener = (TransStateListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Uses the id that newInstance stored under "trans_mode" to take the object back out
            // of MemoryCache.
            transCoding = (VideoPlayOnline.TransCoding) MemoryCache.removeById(args.getInt("trans_mode"));
        }
    }

    /**
     * 触发更新
     */
    void scheduleUpdate() {
        if (paused) { // 暂停情况下不允许触发
            return;
        }
        // Message 2 reaches handleMessage2 after 5000 ms and starts runUpdateTask.
        handler.sendEmptyMessageDelayed(2, 5 * 1000);
    }

    @Override
    public void onDestroy() {
        // Drops any pending poll so no request starts after destruction.
        cancelUpdate();
        super.onDestroy();
    }

    /**
     * 根据转码信息更新界面显示信息
     */
    void updateState(VideoPlayOnline.TransCoding transCoding) {
        // lastStatus is updated before the early returns, so a change seen while the activity or
        // view is gone is not reported later.
        boolean isStateChange = lastStatus != transCoding.getEffectiveStatus();
        lastStatus = transCoding.getEffectiveStatus();
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Null before binding or after unbind clears the views, so nothing is rendered then.
        if (transFailLayout == null) {
            return;
        }
        if (isStateChange) {
            transFailLayout.setVisibility(View.GONE);
        }
        int status = transCoding.getEffectiveStatus();
        // Only statuses 0 and 1 call scheduleUpdate, so statuses 2, 127 and any unknown value end
        // the polling loop.
        switch (status) {
            case 0: // 排队时
                if(isStateChange) {
                    transCodingLayout.setVisibility(View.VISIBLE);
                }
                if(lastQueuePosition != transCoding.getCount()) {
                    lastQueuePosition = transCoding.getCount();
                }
                // A negative queue time leaves the previous text as it is.
                if (transCoding.getTime() >= 0 && lastCodingTime != transCoding.getTime()) { // 加载时间有变化
                    lastCodingTime = transCoding.getTime();
                    transCodingTimeTv.setText(buildTimeText(lastCodingTime, 0));
                    transCodingTimeTv.setVisibility(View.VISIBLE);
                }
                scheduleUpdate();
                break;
            case 1: // 转码中
                if(isStateChange) {
                    transCodingLayout.setVisibility(View.VISIBLE);
                }
                // In the coding state a negative time hides the time view instead.
                if (transCoding.getTime() < 0) { // 转码时间未知
                    transCodingTimeTv.setText("");
                    transCodingTimeTv.setVisibility(View.GONE);
                } else if (lastTimeSeconds != transCoding.getTime()) { // 转码时间有变化
                    lastTimeSeconds = transCoding.getTime();
                    transCodingTimeTv.setText(buildTimeText(lastTimeSeconds, 1));
                    transCodingTimeTv.setVisibility(View.VISIBLE);
                }
                scheduleUpdate();
                break;
            case 2:
                transCodingLayout.setVisibility(View.VISIBLE);
                break;
            case 127: // 转码失败
                transFailLayout.setVisibility(View.VISIBLE);
                // INVISIBLE hides the coding layout but keeps its space in the layout.
                transCodingLayout.setVisibility(View.INVISIBLE);
                break;
            default: // 未知状态
        }
        // Reported once per change, after the layouts have been updated.
        if (isStateChange) {
            if (listener != null) {
                listener.onStateChanged(transCoding.getEffectiveStatus(), transCoding);
            }
        }
    }

    /**
     * 异步请求
     *
     * @param ignoreVip: 是否忽略 vip 限制
     */
    void pushVideoAsync(final boolean ignoreVip) {
        final Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            // The request blocks, so it runs on the named pool task with the activity captured
            // now.
            ThreadPools.submit("VideoTransInfoFragment.videoPush", () -> doVideoPush(ignoreVip, activity));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        cancelUpdate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first onResume after creation finds paused false and schedules nothing; the first
        // poll there comes from message 1 sent in onActivityCreated.
        if (paused) {
            paused = false;
            scheduleUpdate();
        }
    }

    @Override
    protected boolean useButterKnife() {
        return true;
    }

    @Override
    protected boolean usesHandler() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        video_trans_back_info.setText(buildBackText());
        // Only a queued item sends the push request; posting it makes it run after view setup
        // finishes.
        if (transCoding.getEffectiveStatus() == 0) {
            handler.post(this::pushVideo); // 发布
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        // 1 re-renders from the transCoding field, and 2 starts a background refresh.
        switch (msg.what) {
            case 1: //更新UI
                updateState(transCoding);
                break;
            case 2: //触发更新
                runUpdateTask();
                break;
        }
    }

    private void pushVideo() {
        pushVideoAsync(false);
    }

    private void runUpdateTask() {
        // stopTrans makes a network request, so it runs on the pool and not on the handler thread.
        ThreadPools.submit("VideoTransInfoFragment.UpdateTask", this::stopTrans);
    }


    /**
     * 取消更新请求
     */
    void cancelUpdate() {
        // Only pending refreshes are removed; a queued message 1 still renders.
        handler.removeMessages(2);
    }


    public interface TransStateListener {

        void onStateChanged(int lastStatus, VideoPlayOnline.TransCoding transCoding);
    }
}
