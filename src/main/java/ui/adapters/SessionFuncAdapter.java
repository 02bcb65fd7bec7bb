/*
 * Shows the entries of a LinkedHashMap as function rows, each with an app name, an icon and a
 * badge. Each map value must be a Pair whose second element is a ChatAppBean. Row position n maps
 * to the n-th key in the map's iteration order. A tap on a row's container first hides its badge,
 * then passes the container view to the listener given at construction. The BadgeView sits in the
 * container's tag and the bean in the badge's tag, so the listener can reach both.
 */
package ui.adapters;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.melvenix.android.ui.view.BadgeView;
import com.yto.yzj.R;
import com.galvonex.room.chatapp.ChatAppBean;

import hb.ColorStateUtils;

import java.util.LinkedHashMap;

import jo.DrawableUtils;
import n9.AppContext;
import ba.ImageLoader;

public class SessionFuncAdapter extends BaseAdapter implements View.OnClickListener {

    private Activity activity;
    /**
     * Raw map whose keys only give the order. Its values are cast to Pair<String, ?> in getView.
     */
    private LinkedHashMap functionMap;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;
    private ColorStateList textColors;

    public SessionFuncAdapter(Activity aty, LinkedHashMap map, View.OnClickListener l) {
        this.activity = aty;
        inflater = LayoutInflater.from(aty);
        this.functionMap = map;
        this.clickListener = l;
        int normalColor = this.activity.getResources().getColor(R.color.session_message_function_text_normal);
        int pressColor = this.activity.getResources().getColor(R.color.session_message_function_text_press);
        textColors = ColorStateUtils.create(
                pressColor,
                pressColor,
                normalColor,
                normalColor
        );
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        BadgeView badgeView;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.session_func_item, null);
            viewHolder = new ViewHolder(convertView);
            // The badge and click handler are made once per inflated row and reused. The badge
            // hangs off the container's tag so that recycled rows can get it back.
            badgeView = new BadgeView(activity, viewHolder.containerView);
            badgeView.setBadgePosition(2);
            viewHolder.containerView.setTag(badgeView);
            viewHolder.containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BadgeView badge = (BadgeView) v.getTag();
                    if (badge != null) {
                        badge.hide();
                    }
                    SessionFuncAdapter.this.onClick(v);
                }
            });
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            badgeView = (BadgeView) viewHolder.containerView.getTag();
        }

        // 找到第 position 个条目
        int index = 0;
        // Linear walk over the keys on every bind. For example, position 2 skips two keys and
        // binds the third.
        for (Object item : functionMap.keySet()) {
            if (index != position) {
                index++;
                continue;
            }

            Pair<String, ?> pair = (Pair<String, ?>) functionMap.get(item);

            viewHolder.labelView.setText(((ChatAppBean) pair.second).getAppName());

            // getIconUrl must be non-null. An http or https value loads remotely. Any other value
            // is treated as a drawable name. Both are cleared first, as the row may be recycled.
            viewHolder.iconView.setImageDrawable(null);
            viewHolder.iconView.setBackgroundDrawable(null);
            if (((((ChatAppBean) pair.second).getIconUrl()).startsWith("http://") || (((ChatAppBean) pair.second).getIconUrl()).startsWith("https://"))) {
                ImageLoader.loadImage(AppContext.getContext(), ((ChatAppBean) pair.second).getIconUrl(), viewHolder.iconView,
                        R.drawable.app_img_app_normal);
            } else {
                try {
                    viewHolder.iconView.setBackgroundDrawable(DrawableUtils.getDrawableByName(((ChatAppBean) pair.second).getIconUrl()));
                } catch (Resources.NotFoundException e) {
                    viewHolder.iconView.setImageResource(R.drawable.app_img_app_normal);
                }
            }

            // Re-pointed at the current bean on every bind, because the badge may come from a
            // recycled row that showed another entry.
            badgeView.setTag(pair.second);

            break;
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return functionMap.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object or stable id is exposed. A tapped entry is found through the badge tag
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class ViewHolder {
        ImageView iconView;
        TextView labelView;
        View containerView;

        public ViewHolder(View v) {
            iconView = v.findViewById(R.id.session_func_item_icon);
            labelView = v.findViewById(R.id.session_func_item_text);

            containerView = v.findViewById(R.id.ll_btn_item);
        }
    }

    /**
     * Forwards the container view only when a listener was supplied. With a null listener, a tap
     * just hides the badge.
     */
    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }
}
