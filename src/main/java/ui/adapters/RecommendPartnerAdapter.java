/*
 * Renders recommended partner entries as list rows, each with avatar, name, gender, department and
 * job title, company line, an unread dot, a bottom message line and one action button. getView
 * fills a recycled ViewHolder. It then branches on whether the entry is a recommended contact and
 * on its numeric status to choose the button's label, enabled state, colour, background and the
 * bottom text. Enabled add and accept buttons report taps through OnPartnerActionListener with the
 * row position.
 */
package ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.eas.eclite.model.Me;
import com.yto.yzj.R;
import com.galvonex.domain.RecommendPartnerInfo;
import com.galvonex.utils.ViewVisibilityUtils;

import ba.ImageLoader;
import hb.AppContext;
import hb.StringUtils;
import hb.UrlUtils;

import java.util.List;

public class RecommendPartnerAdapter extends BaseAdapter {
    private Context context;
    /**
     * Stored as given and read by getCount, getItem and getView without a null check, so the
     * constructor must receive a non-null list.
     */
    private List<RecommendPartnerInfo> partners;

    /**
     * Must be set before an add or accept button is tapped, because their click handlers call it
     * without a null check.
     */
    private OnPartnerActionListener listener;

    public void setActionListener(OnPartnerActionListener listener) {
        this.listener = listener;
    }

    public RecommendPartnerAdapter(Context context, List<RecommendPartnerInfo> partners) {
        this.context = context;
        this.partners = partners;
    }

    @Override
    public int getCount() {
        return partners.size();
    }

    @Override
    public Object getItem(int position) {
        return partners.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches one row's child views so that recycled rows skip findViewById. Each instance lives as
     * the row view's tag.
     */
    private class ViewHolder {
        private LinearLayout layoutMain;

        // 头像
        private ImageView avatarView;
        // 红点
        private ImageView redPointView;
        // 名字
        private TextView nameView;
        // 卡片
        private ImageView cardView;
        // 性别
        private ImageView sexView;

        // 第二栏第一列标题(部门)
        private TextView departmentView;
        // 第二栏第二列标题(职务/职位)
        private TextView jobTitleView;
        // 公司名称
        private TextView companyNameView;
        // 公司是否认证图标
        private ImageView companyIconView;

        /**
         * One button per row whose label, enabled state, colour, background and right padding are
         * rewritten on every bind, depending on the status branch taken.
         */
        private TextView actionButton;

        private View departmentDivider;
        private View departmentLine;

        private TextView bottomTitleView;
        private TextView bottomContentView;

        public ViewHolder(View view) {
            layoutMain = view.findViewById(R.id.lv_item_main);
            avatarView = view.findViewById(R.id.iv_avatar);
            redPointView = view.findViewById(R.id.iv_red_point);
            nameView = view.findViewById(R.id.tv_mid_1st_name);
            cardView = view.findViewById(R.id.iv_mid_1st_card);
            sexView = view.findViewById(R.id.iv_mid_1st_sex);
            departmentView = view.findViewById(R.id.tv_mid_sec_col_1_content);
            departmentDivider = view.findViewById(R.id.tv_mid_sec_col_divide_line);
            jobTitleView = view.findViewById(R.id.tv_mid_sec_col_2_content);
            companyNameView = view.findViewById(R.id.tv_mid_3rd_company_name);
            companyIconView = view.findViewById(R.id.iv_mid_3rd_company_icon);

            actionButton = view.findViewById(R.id.item_button);

            departmentLine = view.findViewById(R.id.ll_dept_name_line);

            bottomTitleView = view.findViewById(R.id.tv_bottom_title);
            bottomContentView = view.findViewById(R.id.tv_bottom_content);
        }
    }

    /**
     * Puts the button into its enabled add state. Right padding is copied from left padding to
     * undo the zero right padding that the disabled states set when they drop the background. The
     * handler captures this row's position and passes it to listener.onAdd.
     */
    private void bindAddAction(final int position, ViewHolder holder) {
        holder.actionButton.setText(AppContext.getString(R.string.extfriend_recommend_add));
        holder.actionButton.setEnabled(true);
        holder.actionButton.setClickable(true);
        holder.actionButton.setFocusable(true);
        holder.actionButton.setTextColor(context.getResources().getColor(R.color.fc1));
        holder.actionButton.setBackgroundResource(R.drawable.bg_btn_common);
        holder.actionButton.setPadding(holder.actionButton.getPaddingLeft(), holder.actionButton.getPaddingTop(), holder.actionButton.getPaddingLeft(), holder.actionButton.getPaddingBottom());
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdd(position);
            }
        });
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // The entry is read before the row exists, so position must lie within partners.
        RecommendPartnerInfo partner = partners.get(position);

        if (convertView == null) {
            // Inflated with a null parent, so the layout's root layout attributes are not resolved
            // against the list view.
            convertView = LayoutInflater.from(context).inflate(R.layout.recommend_item_new_outer_friend, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 加载头像
        String photoUrl = UrlUtils.formatPhotoUrl(partner.getPhotoUrl());
        ImageLoader.loadAvatar(context, photoUrl, holder.avatarView, R.drawable.common_img_people);

        // Status 6 picks the contact_tip_wai_label icon, and every other status uses the grey one.
        holder.cardView.setImageResource(partner.getStatus() == 6 ? R.drawable.contact_tip_wai_label : R.drawable.extfriend_tips_grey);

        // 加载职位、部门
        ViewVisibilityUtils.showTextIfNotEmpty(partner.getDepartment(), holder.departmentView);
        ViewVisibilityUtils.showTextIfNotEmpty(partner.getJobTitle(), holder.jobTitleView);
        // 当有职位和部门的时候， 显示竖线
        if (partner.getJobTitle() != null && !StringUtils.isEmpty(partner.getJobTitle())
                && partner.getDepartment() != null && !StringUtils.isEmpty(partner.getDepartment())) {
            holder.departmentDivider.setVisibility(View.VISIBLE);
        } else {
            // The else branch is needed because a recycled row may still show the divider from an
            // earlier entry.
            holder.departmentDivider.setVisibility(View.GONE);
        }

        // 公司名称，为空时显示未加入团队
        ViewVisibilityUtils.showText(true,
                !StringUtils.isEmpty(partner.getCompanyName())
                        && !AppContext.getString(R.string.extfriend_recommend_unsetting)
                        .equals(partner.getCompanyName())
                        ? partner.getCompanyName() : AppContext.getString(R.string.not_join_team),
                holder.companyNameView);

        // 公司是否认证
        ViewVisibilityUtils.showImage(
                partner.isAuth() && !StringUtils.isEmpty(partner.getCompanyName()),
                R.drawable.authentication_tip_mark, holder.companyIconView);

        // 性别
        if (partner.getGender() != null && !StringUtils.isEmpty(partner.getGender())) {
            // A gender value other than the three listed leaves sexView as the recycled row had
            // it. A null or empty gender hides it in the else branch.
            switch (partner.getGender()) {
                case "MALE":
                    ViewVisibilityUtils.showImage(true, R.drawable.profile_tip_male,
                            holder.sexView);
                    break;
                case "FEMALE":
                    ViewVisibilityUtils.showImage(true, R.drawable.profile_tip_female,
                            holder.sexView);
                    break;
                case "SECRECY":
                    holder.sexView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        } else {
            holder.sexView.setVisibility(View.GONE);
        }

        // Recommended contacts ignore the read flag and the message. The dot is hidden, the gender
        // icon is dropped, and the bottom line names the contact. Status 1 and status 6 give a
        // disabled button, and any other status gives the add button.
        if (partner.isRecommendContact()) {
            // 不显示红点
            holder.redPointView.setVisibility(View.INVISIBLE);

            holder.sexView.setVisibility(View.GONE);
            // 显示的是：“通讯录好友：张三”
            ViewVisibilityUtils.showTextIfNotEmpty(null, holder.bottomTitleView);
            // Every bottom-line write in getView passes null for bottomTitleView, leaving only
            // bottomContentView to carry text.
            ViewVisibilityUtils.showTextIfNotEmpty(AppContext.getString(R.string.contact_friend) + ": " + partner.getName(), holder.bottomContentView);
            // The disabled states remove the background with resource 0 and zero the right
            // padding. bindAddAction puts both back for rows that are later rebound to the add
            // state.
            if ( partner.getStatus() == 1){
                holder.actionButton.setText(AppContext.getString(R.string.extfriend_recommend_unconfirm));
                holder.actionButton.setEnabled(false);
                holder.actionButton.setClickable(false);
                holder.actionButton.setFocusable(false);
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.fc3_50));
                holder.actionButton.setBackgroundResource(0);
                holder.actionButton.setPadding(holder.actionButton.getPaddingLeft(), holder.actionButton.getPaddingTop(), 0, holder.actionButton.getPaddingBottom());
            }else if ( partner.getStatus() == 6){
                holder.actionButton.setText(AppContext.getString(R.string.already_add));
                holder.actionButton.setEnabled(false);
                holder.actionButton.setClickable(false);
                holder.actionButton.setFocusable(false);
                holder.actionButton.setBackgroundResource(0);
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.fc3));
                holder.actionButton.setPadding(holder.actionButton.getPaddingLeft(), holder.actionButton.getPaddingTop(), 0, holder.actionButton.getPaddingBottom());
            }else {
                // 显示“添加”
                bindAddAction(position, holder);
            }
        }
        else {
            // 显示红点：未读且不是自己发送的，显示；否则不显示
            if (!partner.isRead() &&
                    (partner.isRead() || !Me.get().getUserId().equals(partner.getFromUserId()))) {
                // With isRead false, the inner isRead term is false, so the test reduces to an
                // unread entry whose fromUserId differs from the current user's id.
                // Me.get().getUserId() must be non-null here.
                holder.redPointView.setVisibility(View.VISIBLE);
            } else {
                holder.redPointView.setVisibility(View.INVISIBLE);
            }

            // 显示附带信息
            if (partner.getMsg() != null && !StringUtils.isEmpty(partner.getMsg())) {
                // Builds "<label>: <msg>". The label is the me string when fromUserId matches the
                // current user's id, and the other string otherwise.
                String msgInfo = "";
                if (Me.get().getUserId().equals(partner.getFromUserId())) {
                    //发送者是当前主账号
                    ViewVisibilityUtils.showTextIfNotEmpty(null, holder.bottomTitleView);
                    msgInfo += AppContext.getString(R.string.me);
                } else {
                    ViewVisibilityUtils.showTextIfNotEmpty(null, holder.bottomTitleView);
                    msgInfo += AppContext.getString(R.string.other);
                }
                msgInfo += ": " + partner.getMsg();
                ViewVisibilityUtils.showTextIfNotEmpty(msgInfo, holder.bottomContentView);
            } else {
                // Reached only when msg is null or empty, so this always passes a single space.
                ViewVisibilityUtils.showTextIfNotEmpty(" " + (partner.getMsg() == null ? "" : partner.getMsg()), holder.bottomContentView);
            }

            // The cases run after the message line above and may overwrite bottomContentView, and
            // the last write wins. A status with no case leaves the button as the recycled row had
            // it.
            switch (partner.getStatus()) {
                case 0:
                    // 显示“添加”
                    bindAddAction(position, holder);
                    // Without a message, the contact line replaces the single space written above.
                    if (partner.getMsg() == null || StringUtils.isEmpty(partner.getMsg())) {
                        // 显示的是：“通讯录好友：张三”
                        ViewVisibilityUtils.showTextIfNotEmpty(null, holder.bottomTitleView);
                        ViewVisibilityUtils.showTextIfNotEmpty(AppContext.getString(R.string.contact_friend) + ": " + partner.getName(), holder.bottomContentView);
                    }
                    break;
                case 1:
                    // 显示“添加”
                    bindAddAction(position, holder);

                    // Contact line for an entry without extId. The sent-by-me check below runs
                    // later and overrides it.
                    if (partner.getExtId() == null || StringUtils.isEmpty(partner.getExtId())) {
                        // 显示的是：“通讯录好友：张三”
                        ViewVisibilityUtils.showTextIfNotEmpty(null, holder.bottomTitleView);
                        ViewVisibilityUtils.showTextIfNotEmpty(AppContext.getString(R.string.contact_friend) + ": " + partner.getName(), holder.bottomContentView);
                    }
                    if (Me.get().getUserId().equals(partner.getFromUserId())) {
                        // 发送者是当前主账号
                        ViewVisibilityUtils.showTextIfNotEmpty(null, holder.bottomTitleView);
                        ViewVisibilityUtils.showTextIfNotEmpty(AppContext.getString(R.string.new_outer_friend_list_add_already_send), holder.bottomContentView);
                    }
                    break;
                case 2:
                    // 显示“接受”
                    holder.actionButton.setText(AppContext.getString(R.string.accept));
                    // The accept state keeps symmetric padding and uses the bg_male_btn background
                    // with fc6 text, unlike the add state.
                    holder.actionButton.setEnabled(true);
                    holder.actionButton.setClickable(true);
                    holder.actionButton.setFocusable(true);
                    holder.actionButton.setPadding(holder.actionButton.getPaddingLeft(), holder.actionButton.getPaddingTop(), holder.actionButton.getPaddingLeft(), holder.actionButton.getPaddingBottom());
                    holder.actionButton.setTextColor(context.getResources().getColor(R.color.fc6));
                    holder.actionButton.setBackgroundResource(R.drawable.bg_male_btn);
                    // Same position capture as bindAddAction, but routed to onAccept.
                    holder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAccept(position);
                        }
                    });
                    break;
                case 4:
                    // Compares the current user's extId with the invited side, so
                    // Me.get().getExtId() must be non-null. A match shows the disabled
                    // already_reject label. Otherwise the row gets the add button and the reject
                    // notice.
                    if (Me.get().getExtId().equals(partner.getInvitedExtId())) {
                        // 显示“已拒绝”
                        holder.actionButton.setText(AppContext.getString(R.string.already_reject));
                        holder.actionButton.setEnabled(false);
                        holder.actionButton.setClickable(false);
                        holder.actionButton.setFocusable(false);
                        holder.actionButton.setTextColor(context.getResources().getColor(R.color.fc3_50));
                        holder.actionButton.setBackgroundResource(0);
                        holder.actionButton.setPadding(holder.actionButton.getPaddingLeft(), holder.actionButton.getPaddingTop(), 0, holder.actionButton.getPaddingBottom());
                    } else {
                        // 对方拒绝，显示“添加”
                        bindAddAction(position, holder);
                        ViewVisibilityUtils.showTextIfNotEmpty(null, holder.bottomTitleView);
                        ViewVisibilityUtils.showTextIfNotEmpty(AppContext.getString(R.string.new_outer_friend_list_reject), holder.bottomContentView);
                    }
                    break;
                case 6:
                    // 已添加
                    holder.actionButton.setText(AppContext.getString(R.string.already_add));
                    holder.actionButton.setEnabled(false);
                    holder.actionButton.setClickable(false);
                    holder.actionButton.setFocusable(false);
                    holder.actionButton.setBackgroundResource(0);
                    holder.actionButton.setTextColor(context.getResources().getColor(R.color.fc3));
                    holder.actionButton.setPadding(holder.actionButton.getPaddingLeft(), holder.actionButton.getPaddingTop(), 0, holder.actionButton.getPaddingBottom());
                    // The accept notice is shown only when the partner's extId equals the current
                    // user's own.
                    if (Me.get().getExtId().equals(partner.getExtId())) {
                        ViewVisibilityUtils.showTextIfNotEmpty(null, holder.bottomTitleView);
                        ViewVisibilityUtils.showTextIfNotEmpty(AppContext.getString(R.string.new_outer_friend_list_accept), holder.bottomContentView);
                    }
                    break;
            }
        }

        StringUtils.isEmpty(partner.getName());
        // 加载名字
        ViewVisibilityUtils.showText(true, partner.getName(), holder.nameView);
        return convertView;
    }


    /**
     * Both callbacks receive the adapter position of the tapped row, and the implementer resolves
     * the entry from it, for example through getItem.
     */
    public interface OnPartnerActionListener {
        void onAdd(int pos);
        void onAccept(int pos);
    }

}
