/*
 * Binds GroupItem objects to group-list rows and opens GroupDetailActivity with the group id when
 * a row is tapped. For the image, it shows the icon, or the main image when there is no icon,
 * loaded from IMAGE_PATH plus the item's path. It also shows the name, intro text, member count
 * and the first two characters of the area name.
 */
package com.telribex.together.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telribex.together.GroupDetailActivity;
import com.telribex.together.R;
import com.telribex.together.model.GroupItem;

import java.util.List;

public class GroupListAdapter extends ArrayAdapter<GroupItem> {

    private Context mContext;
    private String S3_BUCKET = "images.example";
    private String AWS_END_POINT_URL = "s3-ap-northeast-1.amazonaws.com";
    /**
     * Built once from the two fields above. Item paths are appended as they are, so they must be
     * relative and must not start with a slash.
     */
    private String IMAGE_PATH = "https://" + AWS_END_POINT_URL + "/" + S3_BUCKET + "/";

    public GroupListAdapter(Context context, int textViewResourceId, List<GroupItem> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.layout_group_item, null);
            holder = new ViewHolder(v);
            v.setTag(R.id.id_holder, holder);
        } else {
            // getTag() without a key returns the holder only because ViewHolder's constructor also
            // calls v.setTag(this). The keyed tag set above is a separate slot.
            holder = (ViewHolder) v.getTag();
        }
        // Both image views are hidden first, so a recycled row never keeps the previous item's
        // image visible. If the item has neither path, both views stay hidden.
        holder.groupBgImageView.setVisibility(View.GONE);
        holder.defaultIconImageView.setVisibility(View.GONE);

        final GroupItem item = getItem(position);

        // The icon takes precedence: the main image is used only when the icon path is null or
        // empty.
        if(!TextUtils.isEmpty(item.getIconPath())) {
            holder.defaultIconImageView.setVisibility(View.VISIBLE);
            String ImageSrc = IMAGE_PATH + item.getIconPath();
            Glide.with(mContext).load(ImageSrc).centerCrop().into(holder.defaultIconImageView);
        } else if(!TextUtils.isEmpty(item.getMainImagePath())) {
            holder.groupBgImageView.setVisibility(View.VISIBLE);
            String ImageSrc = IMAGE_PATH + item.getMainImagePath();
            Glide.with(mContext).load(ImageSrc).centerCrop().into(holder.groupBgImageView);
        }

        // The area name must have at least two characters; a shorter or null value throws here.
        // For example, "Seoul Gangnam" gives "Se".
        String mLocation = item.getAreaName().substring(0, 2);

        holder.groupName.setText(item.getGroupName());
        holder.groupDescription.setText(item.getIntroDuce());
        holder.groupMemberCnt.setText(item.getMemberCount());
        holder.groupLocation.setText(mLocation);

        holder.groupItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), GroupDetailActivity.class);
                intent.putExtra("GroupID", item.getGroupId());
                // CLEAR_TOP with SINGLE_TOP reuses an existing GroupDetailActivity in the task
                // instead of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getContext().startActivity(intent);
            }
        });

        return v;
    }

    private class ViewHolder {
        LinearLayout groupItemLayout;
        ImageView defaultIconImageView;
        ImageView groupBgImageView;
        TextView groupName;
        TextView groupLocation;
        TextView groupDescription;
        TextView groupMemberCnt;
        View bottomLine;

        public ViewHolder(View v) {
            groupItemLayout = (LinearLayout) v.findViewById(R.id.layout_group_item);
            defaultIconImageView = (ImageView) v.findViewById(R.id.imageview_default_icon);
            groupBgImageView = (ImageView) v.findViewById(R.id.imageview_group_image);
            groupName = (TextView) v.findViewById(R.id.tv_group_name);
            groupLocation = (TextView) v.findViewById(R.id.tv_locale);
            groupDescription = (TextView) v.findViewById(R.id.tv_group_info);
            groupMemberCnt = (TextView) v.findViewById(R.id.tv_group_cnt);
            bottomLine = v.findViewById(R.id.view_bottom_line);

            v.setTag(this);
        }
    }
}
