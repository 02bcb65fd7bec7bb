/*
 * Keeps a process-wide queue of in-app notifications fetched from the server and shows the newest
 * one as a floating banner, added through each Activity's WindowManager. fetchNotifications
 * appends visible items and, for hidden ones, drops queued items with the same bizId, then redraws
 * on the app's top Activity. showTopNotification reuses or inflates one banner view per Activity,
 * attaches it if needed and fills it with the last queued item, or removes the banner once the
 * queue is empty. Clicks go through NotificationClickListener, whose close, open and request
 * actions shrink the queue and redraw; a failed request re-queues the item with a retry index that
 * changes how its buttons are drawn.
 */
package com.galvonex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.melvenix.android.ui.activity.StartActivity;
import com.yto.yzj.R;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.GeneralGETRequest;
import com.galvonex.request.InAppNotificationDialogRequest;
import com.galvonex.startup.YzjApplication;
import com.galvonex.web.ui.LightAppUIHelper;

import ag.LoginState;
import ba.ImageLoader;
import hb.ColorStateUtils;
import hb.DensityUtils;
import hb.SchemeUtils;
import wq.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.apache.commons.collections.CollectionUtils;

public class InAppNotificationManager {

    /**
     * Eager singleton, so the queue and the per-Activity views below are shared by every caller
     * that goes through getInstance.
     */
    private static final InAppNotificationManager instance = new InAppNotificationManager();

    /**
     * The last element is the one displayed. Items are appended both on fetch and on request
     * failure, so a re-queued item moves to the top.
     */
    private List<NotificationItem> notifications = new ArrayList<>();
    /**
     * Weak keys let a destroyed Activity's entry drop out, and the weak value lets its banner be
     * collected; showTopNotification inflates a new view when either reference is gone.
     */
    private WeakHashMap<Activity, WeakReference<View>> toastViews = new WeakHashMap<>();

    private InAppNotificationManager() {

    }

    /**
     * retryIndex -1 means no failed request. A value of 0 or more is the nextIndex of the listener
     * whose request failed; fillNotificationView and bindButton read it to show the failure hint
     * and a retry button.
     */
    static class NotificationItem {
        InAppNotificationDialogRequest.Resp resp;
        int retryIndex = -1;

        NotificationItem(InAppNotificationDialogRequest.Resp resp) {
            this.resp = resp;
        }
    }

    /**
     * Inner class, so it can reach the queue and showTopNotification directly. nextIndex is
     * written to the item as retryIndex if a request action fails: it is 0 for the top button, -1
     * for the banner body, and index+1 for the bar button at index.
     */
    private class NotificationClickListener implements View.OnClickListener {

        String name;
        String action;
        String url;
        int nextIndex;
        NotificationItem item;
        Activity activity;

        NotificationClickListener(String name, String action, String url, int nextIndex,
                                  NotificationItem item, Activity activity) {
            this.name = name;
            this.action = action;
            this.url = url;
            this.nextIndex = nextIndex;
            this.item = item;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Any action string other than the three cases below is ignored.
            switch (action) {
                case "close":
                    // Drops only this item; the redraw then shows the next-newest item, or removes
                    // the banner if none remain.
                    notifications.remove(item);
                    showTopNotification(activity);
                    break;
                case "open":
                    if (SchemeUtils.isScheme(url)) {
                        SchemeUtils.openScheme(activity, url, null);
                    } else {
                        // A URL that is not a scheme opens as a light app, using the item's appId
                        // and appName.
                        LightAppUIHelper.goToApp(activity, item.resp.appId, item.resp.appName, url);
                    }
                    // Opening a target clears the whole queue, not just this item, so the redraw
                    // removes the banner.
                    notifications.clear();
                    showTopNotification(activity);
                    break;
                case "request":
                    // Success does nothing. onFail re-adds the item with retryIndex set to
                    // nextIndex and redraws on whichever Activity is on top when it fails, since
                    // the original one may be gone.
                    NetManager.getInstance().sendRequest(new GeneralGETRequest(url, new Response.Listener<String>() {
                        @Override
                        protected void onSuccess(String result) {

                        }

                        @Override
                        protected void onFail(NetworkException exception) {
                            item.retryIndex = nextIndex;
                            notifications.add(item);
                            YzjApplication app = (YzjApplication) YzjApplication.getInstance();
                            showTopNotification(app.getTopActivity());
                        }
                    }));
                    // Removed at once, so the banner moves on without waiting for the response.
                    notifications.remove(item);
                    // 将此biz相同的所有通知取消
                    if (item != null && item.resp != null && !TextUtils.isEmpty(item.resp.bizId)) {
                        // The predicate is true for null items, for items without a resp, and for
                        // items whose bizId equals this one's; for example, every queued item
                        // sharing bizId "b1" counts as a match.
                        ColorStateUtils.removeIf(notifications, new ColorStateUtils.Predicate<NotificationItem>() {
                            @Override
                            public boolean test(NotificationItem t) {
                                if (t != null && t.resp != null && !TextUtils.equals(item.resp.bizId, t.resp.bizId)) {
                                    return false;
                                }
                                return true;
                            }
                        });
                    }
                    showTopNotification(activity);
                    break;
            }
        }
    }

    /**
     * Does nothing when not logged in; activeTimeout is passed to the request unchanged. A failed
     * fetch leaves the queue as it was, and a null or empty response list skips the redraw.
     */
    public void fetchNotifications(long activeTimeout) {
        boolean isUserLogin = LoginState.isLogin();
        if (isUserLogin) {
            NetManager.getInstance().sendRequest(new InAppNotificationDialogRequest(activeTimeout, new Response.Listener<List<InAppNotificationDialogRequest.Resp>>() {
                @Override
                protected void onSuccess(List<InAppNotificationDialogRequest.Resp> resps) {
                    if (CollectionUtils.isNotEmpty(resps)) {
                        for (int j = 0; j < resps.size(); j++) {
                            InAppNotificationDialogRequest.Resp resp = resps.get(j);
                            // Entries are handled in list order, so a hidden entry clears only
                            // same-bizId items queued before it, including earlier ones from this
                            // same batch.
                            if (resp == null) continue;
                            if (!resp.hidden) {
                                notifications.add(new NotificationItem(resp));
                            } else {
                                ColorStateUtils.removeIf(notifications, new ColorStateUtils.Predicate<NotificationItem>() {
                                    @Override
                                    public boolean test(NotificationItem t) {
                                        return isSameBiz(resp, t);
                                    }
                                });
                            }
                        }
                        // No Activity is passed in, so the redraw targets the app's current top
                        // Activity.
                        YzjApplication app = (YzjApplication) YzjApplication.getInstance();
                        showTopNotification(app.getTopActivity());
                    }
                }

                // Also true for null items and items without a resp, so those are cleared along
                // with same-bizId ones. Two null bizIds count as equal under TextUtils.equals.
                private boolean isSameBiz(InAppNotificationDialogRequest.Resp resp, NotificationItem t) {
                    if (t != null && t.resp != null && !TextUtils.equals(resp.bizId, t.resp.bizId)) {
                        return false;
                    }
                    return true;
                }

                @Override
                protected void onFail(NetworkException exception) {

                }
            }));
        }
    }

    public static InAppNotificationManager getInstance() {
        return instance;
    }

    /**
     * Only StartActivity is excluded; the queue is kept, so a later refresh on another Activity
     * shows the banner.
     */
    private boolean canShowOn(Activity activity) {
        return !(activity instanceof StartActivity);
    }

    /**
     * Public entry for redrawing the current queue on the given Activity, with the same null and
     * finishing checks.
     */
    public void refresh(Activity activity) {
        showTopNotification(activity);
    }

    private void showTopNotification(@Nullable Activity activity) {
        // A null or finishing Activity is ignored in both the show branch and the remove branch.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (CollectionUtils.isNotEmpty(notifications)) {

            if (canShowOn(activity)) {
                View toastView = null;
                // One banner view per Activity: reused while still referenced, otherwise inflated
                // and cached.
                WeakReference<View> ref = toastViews.get(activity);
                if (ref == null || ref.get() == null) {
                    toastView = View.inflate(activity, R.layout.float_toast_in_app_noti, null);
                    toastViews.put(activity, new WeakReference<>(toastView));
                } else {
                    toastView = ref.get();
                }

                // 如果没有attach，则添加到window
                if (!ViewCompat.isAttachedToWindow(toastView) &&
                        toastView.getParent() == null) {
                    try {
                        attachFloatView(activity, toastView);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error("yzj-im", Log.getStackTraceString(e), true);
                    }
                }

                // 每次弹出最新的通知
                fillNotificationView(activity, toastView, notifications.get(notifications.size() - 1));
            }
        } else {
            // Empty queue: remove this Activity's banner if it is still attached. This branch runs
            // even for StartActivity.
            WeakReference<View> ref = toastViews.get(activity);
            if (ref != null && ref.get() != null && ViewCompat.isAttachedToWindow(ref.get())) {
                WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    wm.removeView(ref.get());
                }
            }
        }
    }

    /**
     * The banner view is reused across items, so every field, visibility and click handler set for
     * a previous item is reset here.
     */
    private void fillNotificationView(final Activity activity, final View toastView, final NotificationItem item) {
        final InAppNotificationDialogRequest.Resp resp = item.resp;

        ImageView ivIcon = toastView.findViewById(R.id.iv_icon);
        TextView tvType = toastView.findViewById(R.id.tv_type);
        TextView tvTitle = toastView.findViewById(R.id.tv_title);
        TextView tvContent = toastView.findViewById(R.id.tv_content);
        TextView tvTime = toastView.findViewById(R.id.tv_time);
        final TextView tvTopBtn = toastView.findViewById(R.id.tv_top_btn);
        LinearLayout llBtnBar = toastView.findViewById(R.id.ll_btn_bar);
        View ivAlert = toastView.findViewById(R.id.iv_red_alert);

        ImageLoader.loadRoundImage(activity, resp.iconUrl, ivIcon, 0, DensityUtils.dp2px(activity, 2.0f));
        tvType.setText(resp.appName);
        tvTitle.setText(resp.title);
        tvContent.setText(resp.content);
        tvTime.setText(resp.time);

        // retryIndex below 0 is the normal state: the alert icon is hidden and the server's top
        // button is shown if it has a name. Otherwise the alert is shown, and the top-button slot
        // carries a fixed failure text with no click handler.
        if(item.retryIndex < 0) {
            ivAlert.setVisibility(View.GONE);
            if (resp.topButton != null && !TextUtils.isEmpty(resp.topButton.name)) {
                // fc2 is the fallback, because Color.parseColor throws when the server color is
                // missing or cannot be parsed.
                int resColor = activity.getResources().getColor(R.color.fc2);
                try {
                    resColor = Color.parseColor(resp.topButton.color);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The pressed state uses fc2_50. The empty state set matches every other state, so
                // it must come last.
                ColorStateList csl = new ColorStateList(
                        new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                        new int[]{activity.getResources().getColor(R.color.fc2_50), resColor});
                tvTopBtn.setVisibility(View.VISIBLE);
                tvTopBtn.setTextColor(csl);
                tvTopBtn.setText(resp.topButton.name);
                tvTopBtn.setOnClickListener(new NotificationClickListener(resp.topButton.name, resp.topButton.action, resp.topButton.url,
                        0, item, activity));
            } else {
                tvTopBtn.setVisibility(View.GONE);
                tvTopBtn.setOnClickListener(null);
            }
        } else {
            ivAlert.setVisibility(View.VISIBLE);
            tvTopBtn.setVisibility(View.VISIBLE);
            tvTopBtn.setTextColor(activity.getResources().getColor(R.color.fc4));
            tvTopBtn.setText(activity.getString(R.string.in_app_noti_response_fail));
            tvTopBtn.setOnClickListener(null);
        }

        // Cleared first because the bar belongs to a reused view.
        llBtnBar.removeAllViews();
        // With no buttons, a single close button labelled with the system OK string is added. It
        // is written into resp.buttons, so later redraws of this item find it already there.
        if (CollectionUtils.isEmpty(resp.buttons)) {
            InAppNotificationDialogRequest.Resp.Button defaultButton = new InAppNotificationDialogRequest.Resp.Button();

            defaultButton.action = "close";
            defaultButton.color = "zzz";
            defaultButton.name = activity.getResources().getString(android.R.string.ok);

            if (resp.buttons == null) {
                resp.buttons = new ArrayList<>();
            }

            resp.buttons.add(defaultButton);
        }
        // Each button is inflated into the bar and fetched as its last child. A divider follows
        // every button except the last, so n buttons give n-1 dividers.
        for (int i = 0; i < resp.buttons.size(); i++) {
            View.inflate(activity, R.layout.float_toast_in_app_noti_btn_bar_btn, llBtnBar);
            Button button = (Button) llBtnBar.getChildAt(llBtnBar.getChildCount() - 1);
            if (i != resp.buttons.size() - 1) {
                View.inflate(activity, R.layout.float_toast_in_app_noti_btn_bar_divider, llBtnBar);
            }
            bindButton(button, i, item, activity);
        }

        // The first button whose action is "open" also makes a tap on the banner body open it,
        // with nextIndex -1. Without one, the body gets an empty listener, which replaces the
        // tap-to-dismiss listener set in attachFloatView.
        InAppNotificationDialogRequest.Resp.Button openButton = CollectionUtils.isNotEmpty(resp.buttons) ?
                ColorStateUtils.findFirst(resp.buttons, new ColorStateUtils.Predicate<InAppNotificationDialogRequest.Resp.Button>() {
                    @Override
                    public boolean test(InAppNotificationDialogRequest.Resp.Button button) {
                        return "open".equals(button.action);
                    }
                }) : null;
        if (openButton != null) {
            toastView.setOnClickListener(new NotificationClickListener(openButton.name, openButton.action, openButton.url,
                    -1, item, activity));
        } else {
            toastView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * Picks each button's label and listener from retryIndex. With 3 buttons: retryIndex 0 (a
     * failed top-button request) turns button 2, the last, into a retry that repeats the top
     * button's action. retryIndex 2 (button 1 failed, since index+1 was stored) turns button 1
     * into a retry. Every other button keeps its own name and action, with nextIndex index+1.
     */
    private void bindButton(Button button, int index, NotificationItem item, Activity activity) {
        InAppNotificationDialogRequest.Resp.Button btn = item.resp.buttons.get(index);
        if (item.retryIndex == 0 &&
                index == item.resp.buttons.size() - 1) {
            button.setText(activity.getString(R.string.retry));
            try {
                button.setTextColor(Color.parseColor(btn.color));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // retryIndex 0 is only ever set by a top-button listener, so topButton is set whenever
            // this branch runs.
            button.setOnClickListener(new NotificationClickListener(item.resp.topButton.name, item.resp.topButton.action, item.resp.topButton.url,
                    item.retryIndex, item, activity));
        } else if (item.retryIndex > 0 &&
                index + 1 == item.retryIndex
                ) {
            button.setText(activity.getString(R.string.retry));
            try {
                button.setTextColor(Color.parseColor(btn.color));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // nextIndex stays at retryIndex, so a second failure marks the same button again.
            button.setOnClickListener(new NotificationClickListener(btn.name, btn.action, btn.url, item.retryIndex, item, activity));
        } else {
            button.setText(btn.name);
            try {
                button.setTextColor(Color.parseColor(btn.color));
            } catch (Exception e) {
                e.printStackTrace();
            }
            button.setOnClickListener(new NotificationClickListener(btn.name, btn.action, btn.url, index + 1, item, activity));
        }
    }

    /**
     * Takes the banner off this Activity's window without touching the queue, so a later refresh
     * shows it again; the cached view stays in the map for reuse.
     */
    public void removeFloatView(Activity activity) {
        WeakReference<View> ref = toastViews.get(activity);
        if (ref != null && ref.get() != null && ViewCompat.isAttachedToWindow(ref.get())) {
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.removeView(ref.get());
            }
        }
    }

    /**
     * Adds the banner as an application window over the Activity: full width, content height,
     * pinned to the top start. FLAG_NOT_FOCUSABLE keeps key input with the Activity, and
     * FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations.
     */
    private void attachFloatView(final Activity activity, final View view) {
        final WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
            layoutParams.gravity =
                    Gravity.TOP | Gravity.START;
            layoutParams.x = 0;
            layoutParams.y = 0;
            layoutParams.windowAnimations = R.style.in_app_head_notification_animation;
            // Tap-to-dismiss default; showTopNotification calls fillNotificationView right after
            // attaching, which replaces this listener.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wm.removeView(view);
                }
            });
            wm.addView(view, layoutParams);
        }
    }
}
