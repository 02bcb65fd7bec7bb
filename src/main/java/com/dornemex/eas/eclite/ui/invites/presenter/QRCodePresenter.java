/*
 * Drives a QR code screen in one of three modes chosen from the intent: an enterprise invite code,
 * the user's personal code, or a group code that is either external or internal. Each mode fetches
 * or builds a URL, stores it in qrCodeUrl, encodes it into a 176dp square bitmap and hands that to
 * the attached QRCodeView. qrCodeUrl then feeds the save, share and refresh actions. Save and
 * share capture the rendered view as a bitmap and write it under DCIM/Camera, or re-request group
 * QR data for a Weixin share. attachView and setIntent must both run before start, because loading
 * reads the intent and writes to the view.
 */
package com.dornemex.eas.eclite.ui.invites.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.attosoft.imagechoose.compat.DefaultFileNameGenerator;
import com.attosoft.imagechoose.compat.FileNameGenerator;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.CompanyContact;
import com.melvenix.android.domain.InviteQrCodeInfo;
import com.melvenix.android.domain.ShareInfo;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.BitmapUtils;
import com.melvenix.android.util.DateUtils;
import com.melvenix.android.util.DisplayUtils;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.SharedUtil;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.GroupQrcodeRequest;
import com.dornemex.eas.eclite.message.GroupQrcodeResponse;
import com.dornemex.eas.eclite.message.InnerGroupQrcodeRequest;
import com.dornemex.eas.eclite.message.openserver.CompanyInfoRequest;
import com.dornemex.eas.eclite.message.openserver.CompanyInfoResponse;
import com.dornemex.eas.eclite.message.publicaccount.UpdateInnerQRCodeRequest;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.callback.ResponseCallback;
import com.dornemex.eas.eclite.ui.invites.view.QRCodeView;
import com.dornemex.emp.net.config.NetConfig;
import com.yto.yzj.R;
import com.galvonex.account.manager.InviteQrCodeManager;
import com.galvonex.common.util.TimeUtils;
import com.galvonex.im.forward.activity.ForwardingSelectActivity;
import com.galvonex.language.LanguageUtils;
import com.galvonex.logger.LogUtil;
import com.galvonex.model.InnerGroupQrcodeInfo;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.WXDoShareRequest;
import com.galvonex.scan.callback.EncodeCallback;
import com.galvonex.scan.encode.QrCodeEncoder;
import com.galvonex.utils.AlbumUtils;

import java.io.File;

/**
 * Keeps per-screen state across the asynchronous callbacks below, so a single instance should
 * serve a single screen.
 */
public class QRCodePresenter implements BasePresenter {
    /**
     * Cast to Activity for NetInterface.doCall in the enterprise and external-group paths, so it
     * must be an Activity there or the cast throws ClassCastException.
     */
    Context context;
    private Intent intent;
    /**
     * Read from the intent and reused later by shareQrCode, which requests the group QR data again
     * for a Weixin share.
     */
    private String groupId;
    /**
     * 是否是企业二维码标识
     */
    private boolean isFromInviteQrcode;
    // 网络环境标识
    private String networkId;
    /**
     * 是否是查看自己二维码标识
     */
    private boolean isFromPersonQrcode;
    // 个人二维码标识
    private String personalQrUrl = AppConfig.host + "/invite/views/partner/partner.html?inviterId=" + Me.get().getUserId() + "&networkId="
            + UserPrefs.getNetworkId() + "&yzjfuntion=profile&id=" + Me.get().getExtId();

    /**
     * Set only in group mode and only when Cache.loadGroup finds the group. shareQrCodeImage reads
     * it to choose internal-group forwarding, and shareQrCode reads it for the thumbnail header
     * URL.
     */
    Group group;
    /**
     * 二维码View
     */
    QRCodeView inviteView;

    /**
     * networkId starts as "1" but loadIntentData overwrites it before any request uses it.
     * saveRequestId stays -1 until the first save task is started.
     */
    public QRCodePresenter(Context context) {
        networkId = "1";
        isFromPersonQrcode = false;
        imageNamer = new DefaultFileNameGenerator();
        saveRequestId = -1;
        this.context = context;
    }

    /**
     * networkId is fetched before the null-intent check, so it is set even when no intent was
     * supplied and nothing else loads.
     */
    private void loadIntentData() {
        networkId = NetConfig.getInstance().getNetworkId();
        if (intent == null) {
            return;
        }

        groupId = intent.getStringExtra("intent_groupId");
        isFromInviteQrcode = intent.getBooleanExtra("intent_is_from_invite_qrcode", false);
        isFromPersonQrcode = intent.getBooleanExtra("intent_is_from_person_qrcode", false);
        networkId = NetConfig.getInstance().getNetworkId();
        // The flags are checked in order, so an intent with both flags set is treated as an invite
        // code. Bottom types are 4 for invite, 3 for personal, and 2 or 1 for external or internal
        // groups.
        if (isFromInviteQrcode) {
            loadQrInfo();
            inviteView.setBottomButton(context.getResources().getString(R.string.qrcode_share_to_wx), 1);
            inviteView.setBottomType(4);
        } else if (isFromPersonQrcode) {
            // The personal code needs no request: personalQrUrl was built when the presenter was
            // constructed and is encoded on the device.
            showQrCode(personalQrUrl);
            inviteView.setBottomButton(context.getResources().getString(R.string.qrcode_share_to_wx), 1);
            inviteView.setDescription(context.getResources().getString(R.string.qrcode_myperson_qrcode));
            inviteView.setHeaderInfo(Me.get().photoUrl, Me.get().name, "");
            inviteView.setBottomType(3);
        } else {
            // Group mode is the fallback when neither flag is set; a blank or missing groupId
            // makes loadGroupQrCode return without showing anything.
            loadGroupQrCode(groupId);
        }
    }

    /**
     * Builds the Weixin share card from a group QR response. The thumbnail comes from the
     * downloaded header image when a file is given, otherwise from the app icon. If decoding
     * fails, thumbData stays unset. sharedUtil must already exist, which loadQrImage ensures.
     */
    private void shareQrImage(GroupQrcodeResponse result, File targetImage) {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.shareTarget = 2;
        shareInfo.isShareToFriendCircle = false;
        shareInfo.shareType = 3;
        shareInfo.shareUrl = result.url;
        shareInfo.shareTitle = result.title;
        shareInfo.shareContent = result.content;
        if (targetImage != null) {
            Bitmap thumbnail = BitmapFactory.decodeFile(targetImage.getPath());
            if (thumbnail != null) {
                shareInfo.thumbData = BitmapUtils.toByteArray(thumbnail, true);
            }
        } else {
            Bitmap thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
            if (thumbnail != null) {
                shareInfo.thumbData = BitmapUtils.toByteArray(thumbnail, true);
            }
        }
        sharedUtil.shareToWx(shareInfo);
    }

    /**
     * Resolves the header image to a local file before sharing. A hit in the image loader cache
     * shares at once; otherwise the file is fetched in a background task.
     */
    private void loadQrImage(final GroupQrcodeResponse result, final String url) {
        if (sharedUtil == null)
            sharedUtil = new SharedUtil(context);
        File cachedFile = ImageLoaderUtils.getCachedFile(url);
        if (cachedFile == null) {
            TaskManager.runTask(null, new TaskManager.Task() {
                // Held on the task so the file found in run is visible to onSuccess.
                File temp = null;

                @Override
                public void run(Object param) throws AbsException {
                    // Any exception is printed and swallowed, leaving temp null, so run returns
                    // normally and shareQrImage then falls back to the app icon thumbnail.
                    try {
                        temp = (File) com.bumptech.glide.i.N(context).aL(url)
                                .j(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Left empty, so a task-level failure shares nothing and shows no message.
                @Override
                public void onError(Object param, AbsException e) {

                }

                @Override
                public void onSuccess(Object param) {
                    shareQrImage(result, temp);
                }
            });
        } else {
            shareQrImage(result, cachedFile);
        }
    }

    @Override
    public void attachView(QRCodeView v) {
        inviteView = v;
    }

    /**
     * 主要拉取个人二维码消息
     */
    private void requestPersonalQrCode() {
        // Called from loadQrInfo in invite mode, not in personal mode. The loading dialog is
        // dismissed on both success and failure. The server description is used when present;
        // otherwise one is built from result.timeline.
        LoadingDialog.getInstance().showDialog(context, context.getString(R.string.contact_please_wait), true, false);
        InviteQrCodeManager.getInstance().requestQrCode(networkId, "4", new InviteQrCodeManager.QrCodeCallback() {
            @Override
            public void onSuccess(InviteQrCodeInfo result) {
                LoadingDialog.getInstance().dismiss();
                // Stored before the blank check, so a blank URL still replaces any earlier value.
                // saveQrCodeToAlbum and refreshQrCodeState then skip, while shareQrCode's null
                // check still passes.
                qrCodeUrl = result.url;
                if (StringUtils.isBlank(result.description)) {
                    inviteView.setDescription(buildEnterpriseDescription(result.timeline));
                } else {
                    inviteView.setDescription(result.description);
                }
                if (StringUtils.isBlank(qrCodeUrl)) {
                    return;
                }
                // All encoders use a 176dp by 176dp size. onFail is empty, so a failed encode
                // leaves the view without a bitmap and shows no message.
                QrCodeEncoder.create(context, DisplayUtils.dip2px(context, 176), DisplayUtils.dip2px(context, 176),
                        qrCodeUrl, null).execute(new EncodeCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int index, Object result) {
                        Bitmap bitmap = (Bitmap) result;
                        inviteView.setQrCodeBitmap(bitmap);
                    }

                    @Override
                    public void onFail(String errorMessage) {
                    }
                });
            }

            @Override
            public void onCount(String markValue, String countNum) {
            }

            @Override
            public void onFail(String errorMessage) {
                LoadingDialog.getInstance().dismiss();
                ToastUtils.show(context, errorMessage);
            }
        });
    }

    /**
     * Starts two independent requests, one for the header and one for the code. Their responses
     * can arrive in either order because each updates different parts of the view.
     */
    private void loadQrInfo() {
        loadEnterpriseQrInfo();
        requestPersonalQrCode();
    }

    /**
     * Fills only the header, with the company photo, the company name and a fixed enterprise
     * label. A failed response or a null companyContact leaves the header unchanged.
     */
    private void loadEnterpriseQrInfo() {
        CompanyInfoRequest request = new CompanyInfoRequest();
        request.eid = Me.get().open_eid;
        CompanyInfoResponse response = new CompanyInfoResponse();
        NetInterface.doCall((Activity) context, request, response, new ResponseCallback() {

            public void handleResponse(NetResponse result) {
                if (result.isSuccess()) {
                    CompanyInfoResponse response = (CompanyInfoResponse) result;
                    CompanyContact companyContact = response.companyContact;
                    if (companyContact != null) {
                        String networkPhotoUrl = companyContact.networkPhotoUrl;
                        String descr = context.getResources().getString(R.string.enterprise_qrcode_type);
                        inviteView.setHeaderInfo(networkPhotoUrl, response.companyContact.networkName, descr);
                    }
                }
            }

            @Override
            public void onResponse(Object result) {
                handleResponse((NetResponse) result);
            }
        });

    }

    /**
     * The header comes only from the local cache, but the QR request runs even when the group is
     * not cached. The group id suffix chooses the external flow, which shares to Weixin, or the
     * internal flow, which saves to the album.
     */
    private void loadGroupQrCode(String groupId) {
        if (StringUtils.isBlank(groupId)) {
            return;
        }
        group = Cache.loadGroup(groupId);
        if (group != null) {
            String groupUrl = ImageLoaderUtils.getSizedUrl(group.headerUrl, 180);
            // Starts at 1 and adds the paticipant list size, so a list of 4 shows "Name (5)" and a
            // null list shows "Name (1)".
            int memberCount = 1;
            if (group.paticipant != null) {
                memberCount += group.paticipant.size();
            }
            String groupName = group.groupName + " (" + memberCount + ")";
            inviteView.setHeaderInfo(groupUrl, groupName, null);
        }
        if (groupId.endsWith(AppConfig.extGroupSuffix)) {
            inviteView.setBottomButton(context.getResources().getString(R.string.qrcode_share_to_wx), 1);
            inviteView.setBottomType(2);
            requestGroupQrCode(groupId);
        } else {
            // 内部群二维码
            inviteView.setBottomButton(context.getResources().getString(R.string.qrcode_save), 3);
            inviteView.setBottomType(1);
            requestInnerGroupQrCode(groupId);
        }

    }

    /**
     * Sends the group id with the user's ext id. On success it stores the URL and shows the server
     * description. A failed response is ignored, leaving the view without a code or description.
     */
    private void requestGroupQrCode(String groupId) {
        if (StringUtils.isBlank(groupId)) {
            return;
        }
        GroupQrcodeRequest request = new GroupQrcodeRequest();
        request.groupId = groupId;
        request.extId = Me.get().getExtId();
        GroupQrcodeResponse response = new GroupQrcodeResponse();
        NetInterface.doCall((Activity) context, request, response, new ResponseCallback() {

            public void handleResponse(NetResponse result) {
                if (result.isSuccess()) {
                    GroupQrcodeResponse response = (GroupQrcodeResponse) result;
                    qrCodeUrl = response.url;
                    inviteView.setDescription(response.desc);
                    if (StringUtils.isBlank(qrCodeUrl)) {
                        return;
                    }
                    QrCodeEncoder.create(context, DisplayUtils.dip2px(context, 176), DisplayUtils.dip2px(context, 176),
                            qrCodeUrl, null).execute(new EncodeCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(int index, Object result) {
                            Bitmap bitmap = (Bitmap) result;
                            inviteView.setQrCodeBitmap(bitmap);
                        }

                        @Override
                        public void onFail(String errorMessage) {
                        }
                    });
                }
            }

            @Override
            public void onResponse(Object result) {
                handleResponse((NetResponse) result);
            }
        });
    }

    /**
     * Encodes a ready URL on the device without any request. A blank URL leaves qrCodeUrl as it
     * was.
     */
    private void showQrCode(String url) {
        if (StringUtils.isBlank(url)) {
            return;
        }
        qrCodeUrl = url;
        QrCodeEncoder.create(context, DisplayUtils.dip2px(context, 176), DisplayUtils.dip2px(context, 176), qrCodeUrl, null).execute(new EncodeCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int index, Object result) {
                Bitmap bitmap = (Bitmap) result;
                inviteView.setQrCodeBitmap(bitmap);
            }

            @Override
            public void onFail(String errorMessage) {
            }
        });
    }

    /**
     * 把企业二维码描述改为标准格式
     */
    private String buildEnterpriseDescription(String timeline) {
        if (StringUtils.isBlank(timeline)) {
            return "";
        }
        String description = "";
        // Any exception from date formatting or resource lookup is swallowed and "" is returned,
        // the same result as a blank timeline.
        try {
            String time = DateUtils.formatDate(timeline);
            description = context.getResources().getString(R.string.enterprise_qrcode_description, time);
        } catch (Exception e) {
        }
        return description;
    }


    /**
     * Created lazily by loadQrImage and shareQrCode, the only two paths that share through it.
     */
    private SharedUtil sharedUtil;
    /**
     * 二维码信息URL
     */
    String qrCodeUrl;
    // 命名器
    private FileNameGenerator imageNamer;
    /**
     * Holds the id TaskManager returns for the most recent save task.
     */
    private int saveRequestId;

    /**
     * Sends the URL to the server through WXDoShareRequest. The outcome is only logged; a blank
     * URL sends nothing.
     */
    private void shareUrlToWeixin(String url) {
        if (StringUtils.isBlank(url)) {
            return;
        }
        WXDoShareRequest request = new WXDoShareRequest(new Response.Listener<Void>() {
            @Override
            protected void onError(NetworkException error) {
                LogUtil.d("getactiveAccount", "false==" + error.getErrorMessage());
            }

            @Override
            protected void onSuccess(Void data) {
                LogUtil.d("getactiveAccount", "success");
            }
        });

        request.setUrl(url);
        NetManager.getInstance().sendRequest(request);
    }

    /**
     * 分享保存二维码图片
     */
    @Override
    public void shareQrCodeImage(final View view, final int resMsgId) {
        if (view == null) {
            return;
        }

        // The view bitmap is captured when this task object is constructed, on the calling thread
        // before runTask. The file work then runs in the Runnable passed to AlbumUtils.execute.
        TaskManager.runTask(null, new TaskManager.Task() {
            Bitmap qrBitmap = ImageUtils.getViewBitmap(view);
            String fName;
            String targetName;
            File qrCodeFile;
            boolean isSaved;

            @Override
            public void run(Object param) throws AbsException {
                AlbumUtils.execute(context, new Runnable() {
                    @Override
                    public void run() {
                        // The target path is DCIM/Camera plus the imageNamer name for qrCodeUrl,
                        // with resMsgId appended. A resMsgId of 2 gives "<name>2.jpg".
                        fName = imageNamer.generate(qrCodeUrl);
                        String directory = Environment.getExternalStorageDirectory()
                                + File.separator + "DCIM" + File.separator + "Camera" + File.separator;
                        targetName = directory + fName + resMsgId + ".jpg";
                        qrCodeFile = new File(targetName);
                        // An existing file is shared as it is, with no new write, and the captured
                        // bitmap is not recycled on this path.
                        if (qrCodeFile.exists()) {
                            isSaved = true;
                            return;
                        }
                        if (qrBitmap == null) {
                            return;
                        }
                        // Quality 90. The path returned by saveBitmap replaces targetName, and the
                        // bitmap is recycled immediately, so it cannot be used again by this task.
                        targetName = ImageUtils.saveBitmap(fName, 90, qrBitmap);
                        qrCodeFile = new File(targetName);
                        qrBitmap.recycle();
                    }
                });
            }

            @Override
            public void onSuccess(Object param) {
                shareFile(param);
            }

            // Forwards the image through ForwardingSelectActivity as an ACTION_SEND stream. If no
            // file was produced, it logs and shows the failure toast. Either way the image status
            // is reset to 0.
            void shareFile(Object param) {
                if (qrCodeFile != null) {
                    Intent intent = new Intent(context, ForwardingSelectActivity.class);
                    intent.setAction(Intent.ACTION_SEND);
                    Uri data = Uri.fromFile(qrCodeFile);
                    intent.putExtra(Intent.EXTRA_STREAM, data);
                    // Only a cached internal group gets the group-forward extra with ext friends
                    // off. An external group, or no cached group as in invite or personal mode,
                    // turns ext friends on.
                    if (group != null && !group.isExtGroup()) {
                        intent.putExtra("forward_group_qrcode", true);
                        intent.putExtra("intent_extra_extfriend", false);
                    } else {
                        intent.putExtra("intent_extra_extfriend", true);
                    }
                    intent.putExtra("is_show_multi_forwarding", false);
                    intent.setType("intent_type_form_share_qrcode");
                    context.startActivity(intent);
                } else {
                    LogUtil.d("QrCodeShare", ResourceUtils.getString(R.string.share_qr_code_error));
                    ToastUtils.show(context, ResourceUtils.getString(R.string.contact_share_qrcode_fail));
                }
                inviteView.setImageStatus(0);
            }

            // A task failure gets the same toast as a missing file, and the view status is reset
            // so the screen does not stay busy.
            @Override
            public void onError(Object param, AbsException e) {
                LogUtil.d("QrCodeShare", ResourceUtils.getString(R.string.contact_share_qrcode_fail) + " +" + e.getMessage());
                ToastUtils.show(context, ResourceUtils.getString(R.string.contact_share_qrcode_fail));
                inviteView.setImageStatus(0);
            }

        });
    }

    /**
     * Splits a QR caption into a two-element array: [0] is the text between a start marker and an
     * end marker, [1] is the text inside parentheses. Either entry may stay null, and blank input
     * returns null. For example, in the non-Chinese branch "QR code for Sales (7 days)" gives "
     * Sales " with its spaces, and "7 days".
     */
    @Override
    public String[] parseQrText(String companyName) {
        if (StringUtils.isBlank(companyName)) {
            return null;
        }
        // 获取二维码信息来源
        String qrCodeSource = null;
        // 群名称和有效期天数
        String[] result = new String[2];
        // A start marker found after its end marker makes substring throw. For example, ")x("
        // gives substring(3, 0). The catch then returns whatever entries were already filled.
        try {

            if (LanguageUtils.isChinese()) {
                // 汉语
                String start = ResourceUtils.getString(R.string.contact_qrcode_url);
                String end = ResourceUtils.getString(R.string.contact_day);
                int indexOfStart = companyName.indexOf(start);
                int indexOfEnd = companyName.indexOf(end);
                if (indexOfStart != -1 && indexOfEnd != -1) {
                    // Skips three characters past the start marker and keeps the first character
                    // of the end marker.
                    qrCodeSource = companyName.substring(indexOfStart + 3, indexOfEnd + 1);
                    if (!StringUtils.isBlank(qrCodeSource)) {
                        result[0] = qrCodeSource;
                    }
                }
                indexOfStart = companyName.indexOf("(");
                indexOfEnd = companyName.indexOf(")");
                if (indexOfEnd != -1 && indexOfStart != -1) {
                    // This ASCII-parenthesis case drops the character just before ")". The final
                    // block below replaces it whenever both ASCII parentheses exist.
                    qrCodeSource = companyName.substring(indexOfStart + 1, indexOfEnd - 1);
                    if (!StringUtils.isBlank(qrCodeSource)) {
                        result[1] = qrCodeSource;
                    }
                }
                // Full-width parentheses keep everything between them, but the ASCII block below
                // still takes priority when ASCII parentheses are also present.
                indexOfStart = companyName.indexOf("（");
                indexOfEnd = companyName.indexOf("）");
                if (indexOfEnd != -1 && indexOfStart != -1) {
                    qrCodeSource = companyName.substring(indexOfStart + 1, indexOfEnd);
                    if (!StringUtils.isBlank(qrCodeSource)) {
                        result[1] = qrCodeSource;
                    }
                }

            } else {
                String start = "for";
                String end = "(";
                int indexOfStart = companyName.indexOf(start);
                int indexOfEnd = companyName.indexOf(end);
                // 第一步 分割有效期的范围和群名称
                if (indexOfStart != -1 && indexOfEnd != -1) {
                    // Three characters are skipped because "for" is three long, and the slice ends
                    // just before the first "(". It uses the first "for" found anywhere in the
                    // caption.
                    qrCodeSource = companyName.substring(indexOfStart + 3, indexOfEnd);
                    if (!StringUtils.isBlank(qrCodeSource)) {
                        result[0] = qrCodeSource;
                    }
                }
                start = "(";
                end = ")";
                indexOfStart = companyName.indexOf(start);
                indexOfEnd = companyName.indexOf(end);
                if (indexOfEnd != -1 && indexOfStart != -1) {
                    qrCodeSource = companyName.substring(indexOfStart + 1, indexOfEnd);
                    if (!StringUtils.isBlank(qrCodeSource)) {
                        result[1] = qrCodeSource;
                    }
                }
            }
            // Runs for both languages, so when ASCII parentheses exist, result[1] always ends up
            // as the full text between them.
            String start = "(";
            String end = ")";
            int indexOfStart = companyName.indexOf(start);
            int indexOfEnd = companyName.indexOf(end);
            if (indexOfEnd != -1 && indexOfStart != -1) {
                qrCodeSource = companyName.substring(indexOfStart + 1, indexOfEnd);
                if (!StringUtils.isBlank(qrCodeSource)) {
                    result[1] = qrCodeSource;
                }
            }
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    /**
     * A null qrCodeUrl resets the status and stops. A shareTarget of 0 shares the rendered view as
     * an image. Any other value requests the group QR data again and shares it to Weixin as a link
     * card.
     */
    @Override
    public void shareQrCode(final View view, final int shareTarget) {
        if (qrCodeUrl == null) {
            inviteView.setImageStatus(0);
            return;
        }
        if (sharedUtil == null)
            sharedUtil = new SharedUtil(context);
        if (shareTarget == 0) {
            TaskManager.runTask(null, new TaskManager.Task() {
                // Rendered on the main thread, as the view may only be touched there.
                private Bitmap qrBitmap = ImageUtils.getViewBitmap(view);

                // Left empty; the task only defers shareBitmap to onSuccess with the bitmap
                // captured at construction.
                @Override
                public void run(Object param) throws AbsException {
                }

                @Override
                public void onError(Object param, AbsException e) {
                    ToastUtils.show(context, ResourceUtils.getString(R.string.share_failed_im));
                }

                @Override
                public void onSuccess(Object param) {
                    inviteView.setImageStatus(0);
                    shareBitmap(param);
                }

                void shareBitmap(Object param) {
                    // A null or recycled bitmap is logged and reported with the share-failed toast
                    // instead of being passed to shareImage.
                    if (qrBitmap != null && !qrBitmap.isRecycled()) {
                        sharedUtil.shareImage(context, false, qrBitmap);
                    } else {
                        LogUtil.e("GroupQRCodeActivity  shareQrImageToWX() 获取bitmap失败");
                        ToastUtils.show(context, ResourceUtils.getString(R.string.share_failed_im));
                    }
                }
            });
        } else {
            TaskManager.runTask(null, new TaskManager.Task() {
                GroupQrcodeResponse shareResult = new GroupQrcodeResponse();

                @Override
                public void run(Object param) throws AbsException {
                    // Without a groupId, as in invite or personal mode, no request is made and
                    // shareResult stays as it was constructed.
                    if (StringUtils.isBlank(groupId)) {
                        return;
                    }
                    GroupQrcodeRequest request = new GroupQrcodeRequest();
                    request.groupId = groupId;
                    request.extId = Me.get().getExtId();
                    // shareResult is passed as the response object on the background run step, and
                    // onSuccess reads it afterwards.
                    HttpRemoter.doRemote(request, shareResult);
                }

                @Override
                public void onError(Object param, AbsException e) {

                }

                @Override
                public void onSuccess(Object param) {
                    shareWithUrl(param);
                }

                void shareWithUrl(Object param) {
                    if (shareResult != null && shareResult.isSuccess()) {
                        // The ternary yields a String, so the String overload is chosen. That
                        // overload fetches the group header as the card thumbnail, and
                        // shareUrlToWeixin also reports the shared URL to the server.
                        shareQrImage(shareResult, group != null ? group.headerUrl : null);
                        shareUrlToWeixin(shareResult.url);
                    }
                }
            });
        }
    }

    /**
     * Kept apart from the File overload only by the type of the second argument, so a call with a
     * String, even a null one, resolves here.
     */
    private void shareQrImage(GroupQrcodeResponse result, String url) {
        loadQrImage(result, url);
    }

    /**
     * Requires both a view and a non-blank qrCodeUrl. The loading dialog is dismissed on both
     * callbacks, and the flags set in run choose between the "exists", "saved" and "failed"
     * toasts.
     */
    @Override
    public void saveQrCodeToAlbum(final View view, final int resMsgId) {
        if (view == null || StringUtils.isBlank(qrCodeUrl)) {
            return;
        }
        LoadingDialog
                .getInstance().showLoading(context, ResourceUtils.getString(R.string.contact_saving_picture_please_wait));
        saveRequestId = TaskManager.runTask(null, new TaskManager.Task() {

            /**
             * 二维码保存路径
             */
            File targetImage;
            /**
             * 文件路径
             */
            String targetName;
            Bitmap qrBitmap = ImageUtils.getViewBitmap(view);
            /**
             * 是否保存
             */
            boolean isSaved = false;
            // Stays false unless the Runnable records a result, so onSuccess then shows the
            // failure toast.
            boolean isSaveSuccess = false;

            @Override
            public void run(Object param) throws AbsException {

                AlbumUtils.execute(context, new Runnable() {
                    @Override
                    public void run() {
                        String fName = imageNamer.generate(qrCodeUrl);
                        String directory = Environment.getExternalStorageDirectory()
                                + File.separator + "DCIM" + File.separator + "Camera" + File.separator;
                        // Unlike shareQrCodeImage, the name has no resMsgId suffix, so every save
                        // for one qrCodeUrl targets the same "<name>.jpg".
                        targetImage = new File(directory + fName + ".jpg");

                        // Only resMsgId 1 reuses an existing file: it triggers a media scan and
                        // reports that the picture already exists. Any other value writes the
                        // bitmap again through saveBitmap.
                        if (targetImage.exists() && resMsgId == 1) {
                            // 存在,通知相册更新
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(targetImage));
                            context.sendBroadcast(intent);
                            isSaved = true;
                            isSaveSuccess = true;
                            AlbumUtils.notifyImageExists(targetImage.getAbsolutePath());
                            return;
                        }

                        if (qrBitmap == null) {
                            isSaveSuccess = false;
                            return;
                        }

                        targetName = ImageUtils.saveBitmap(fName, 90, qrBitmap);
                        if (StringUtils.isBlank(targetName)) {
                            isSaveSuccess = false;
                        } else {
                            isSaveSuccess = true;
                            AlbumUtils.notifyImageSaved(targetName);
                        }
                        // Recycled after either outcome of saveBitmap, but not on the
                        // existing-file path, which returns earlier.
                        qrBitmap.recycle();
                    }
                });
            }

            @Override
            public void onError(Object param, AbsException e) {
                LoadingDialog.getInstance().dismiss();
                ToastUtils.show(context, ResourceUtils.getString(R.string.contact_picture_save_fail));
                inviteView.setImageStatus(0);
            }

            @Override
            public void onSuccess(Object param) {
                LoadingDialog.getInstance().dismiss();
                inviteView.setImageStatus(0);
                if (isSaveSuccess) {
                    if (isSaved) {
                        ToastUtils.show(context, ResourceUtils.getString(R.string.contact_picture_exist));
                    } else {
                        ToastUtils.show(context, ResourceUtils.getString(R.string.contact_picture_save_success));
                    }
                } else {
                    ToastUtils.show(context, ResourceUtils.getString(R.string.contact_picture_save_fail));
                }
            }

        });
    }

    /**
     * Reports a status change for the current code to the server and mirrors it on the view. A
     * null or empty URL does nothing. A URL that StringUtils.isBlank rejects only updates the
     * view, without a request.
     */
    @Override
    public void refreshQrCodeState(final int status) {
        if (TextUtils.isEmpty(qrCodeUrl)) {
            return;
        }
        if (StringUtils.isBlank(qrCodeUrl)) {
            inviteView.setImageStatus(status);
            return;
        }
        String qrcode;
        String[] parts = qrCodeUrl.split("qrcode=", 2);
        if (parts.length >= 2) {
            String[] split = qrCodeUrl.split("qrcode=");
            String[] codeParts = split[1].split("&", 2);
            qrcode = codeParts[0];
        } else {
            qrcode = "";
        }

        UpdateInnerQRCodeRequest request = new UpdateInnerQRCodeRequest(qrcode, status, new Response.Listener<Boolean>() {
            @Override
            protected void onError(NetworkException error) {
                // On failure the view gets status + 1 rather than the requested status.
                inviteView.setImageStatus(status + 1);
            }

            @Override
            protected void onSuccess(Boolean o) {
                onRefreshed(o);
            }

            protected void onRefreshed(Boolean o) {
                inviteView.setImageStatus(status);

            }
        });
        NetManager.getInstance().sendRequest(request);
    }

    // 获取内部群二维码信息
    public void requestInnerGroupQrCode(String groupId) {
        if (StringUtils.isBlank(groupId)) {
            return;
        }
        // Request errors are shown as a toast with the server message. On success, showQrInfo sets
        // the validity text and then encodes the returned URL.
        InnerGroupQrcodeRequest request = new InnerGroupQrcodeRequest(new Response.Listener<InnerGroupQrcodeInfo>() {
            @Override
            protected void onError(NetworkException error) {
                ToastUtils.show(context, error.getErrorMessage());
            }

            @Override
            protected void onSuccess(InnerGroupQrcodeInfo data) {
                showQrInfo(data);
            }

            protected void showQrInfo(InnerGroupQrcodeInfo qrInfo) {
                qrCodeUrl = qrInfo.getUrl();
                String descr;
                int type = 1;
                // Zero or negative valid days uses the server description with type -1. Otherwise
                // a localized text is built from the valid days and the expiry month and day, with
                // type 1.
                if (qrInfo.getValidDays() <= 0) {
                    descr = qrInfo.getDesc();
                    type = -1;
                } else {
                    // 二维码过期时间
                    String month = TimeUtils.formatTime(qrInfo.getExpireTime()).substring(5, 7);
                    String day = TimeUtils.formatTime(qrInfo.getExpireTime()).substring(8, 10);
                    descr = ResourceUtils.format(R.string.enterprise_qrcode_description3, new Object[]{
                            qrInfo.getValidDays(), Integer.parseInt(month), Integer.parseInt(day)});
                }
                inviteView.setValidDescription(descr, type);
                if (StringUtils.isBlank(qrCodeUrl)) {
                    return;
                }
                QrCodeEncoder.create(context, DisplayUtils.dip2px(context, 176), DisplayUtils.dip2px(context, 176),
                        qrCodeUrl, null).execute(new EncodeCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(int index, Object data) {
                        Bitmap bitmap = (Bitmap) data;
                        inviteView.setQrCodeBitmap(bitmap);
                    }

                    @Override
                    public void onFail(String errorMessage) {
                    }
                });
            }

        });
        // The group id is set on the request after the listener is attached and before sending,
        // since the constructor takes only the listener.
        request.setGroupId(groupId);
        NetManager.getInstance().sendRequest(request);
    }

    /**
     * Must be called before start, because loadIntentData returns early when no intent is set.
     */
    @Override
    public void setIntent(Intent intent) {
        this.intent = intent;

    }

    /**
     * The single entry point that triggers loading. It assumes attachView has already supplied the
     * view.
     */
    @Override
    public void start() {
        loadIntentData();
    }

}
