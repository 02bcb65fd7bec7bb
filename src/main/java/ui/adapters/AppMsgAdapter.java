/*
 * Binds a list of AppMsg entries to list rows, reusing recycled rows through a ViewHolder kept as
 * each row's tag. The caller installs the list with setMessages and can append more with
 * addMessages. getLastMessageId reads the id of the final entry. Each row shows time, title,
 * sender name and thumbnail, and its right-hand icon carries the message as its tag and forwards
 * taps to the listener given at construction.
 */
package ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melvenix.android.domain.AppMsg;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.yto.yzj.R;
import com.galvonex.ui.common.CommonListItem;

import tw.ContactInfoHolder;

import java.util.List;

public class AppMsgAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts unset, so setMessages must run before addMessages. addMessages appends straight into
     * the list object the caller passed in.
     */
    private List<AppMsg> appMsgs;
    private final View.OnClickListener clickListener;

    public AppMsgAdapter(Context context, View.OnClickListener l) {
        this.context = context;
        this.clickListener = l;
    }

    public void addMessages(List<AppMsg> msgs) {
        appMsgs.addAll(msgs);
        notifyDataSetChanged();
    }

    /**
     * Returns the id of the last entry, or null when no list is set or the list is empty.
     */
    public String getLastMessageId() {
        if (appMsgs != null && appMsgs.size() > 0) {
            return appMsgs.get(appMsgs.size() - 1).getMessageId();
        }
        return null;
    }

    public void setMessages(List<AppMsg> msgs) {
        appMsgs = msgs;
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_app_msgs_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            // 0 is View.VISIBLE. The icon setup runs once per inflated row because it does not
            // depend on the message.
            viewHolder.contactHolder.setRightIconVisibility(0);
            viewHolder.contactHolder.setRightIconResource(R.drawable.gf_btn_more);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AppMsg appMsg = appMsgs.get(position);
        // Appending an empty string turns the send time and title into text for the setters.
        viewHolder.contactHolder.setTimeText(appMsg.getSendTime() + "");
        viewHolder.contactHolder.setTitleText(appMsg.getTitle() + "");
        // Sender name is the signed-in user's own name when the person id is theirs, otherwise the
        // cached PersonDetail name, otherwise an empty string.
        PersonDetail personDetail = Cache.getPersonDetail(appMsg.getPersonId() + "");
        String userName = "";
        if (Me.get().isCurrentMe(appMsg.getPersonId() + "")) {
            userName = Me.get().name;
        } else {
            if (personDetail != null) {
                userName = personDetail.name;
            }
        }
        viewHolder.contactHolder.setSubtitleVisibility(0);
        viewHolder.contactHolder.setSubtitleText(userName + "");
        viewHolder.contactHolder.setAvatarUrl(appMsg.getThumbUrl());
        // Stored under its own key, so it does not replace the ViewHolder tag set when the row was
        // inflated.
        convertView.setTag(R.id.search_app_msg_filter, appMsg);
        // Only the last row hides its divider. Both branches are needed because a recycled row
        // keeps its earlier visibility.
        if (position == getCount() - 1) {
            viewHolder.dividerView.setVisibility(View.GONE);
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }
        viewHolder.contactHolder.setRightIconTag(appMsg);
        viewHolder.contactHolder.setRightIconClickListener(clickListener);
        return convertView;
    }

    public List<AppMsg> getMessages() {
        return appMsgs;
    }

    @Override
    public int getCount() {
        return null == appMsgs ? 0 : appMsgs.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position still throws from List.get when a list is set.
        return null == appMsgs ? null : appMsgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        public View dividerView;
        public ContactInfoHolder contactHolder;

        public ViewHolder(View v) {
            dividerView = v.findViewById(R.id.line_divider);
            CommonListItem item = v.findViewById(R.id.common_list_item);
            contactHolder = item.getContactInfoHolder();
        }
    }
}
