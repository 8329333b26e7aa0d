/*
 * Lists likes, each row showing the liker's name, a time label and a thumbnail of the liked
 * drawing. setLikeds supplies the list, addAll appends further entries to it, and getLastID
 * reports the ID of the last entry. getView recycles rows through a tagged ViewHolder whose reset
 * rebinds the text, image and listeners for the position. The name opens the liker's profile, and
 * the thumbnail opens PhotoViewActivity with the drawing wrapped in a HomePageUnitVO.
 */
package com.sollanor.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollanor.R;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.ui.activity.CircleActivity;
import com.sollanor.ui.activity.PhotoViewActivity;
import com.sollanor.ui.activity.ProfileActivity;
import com.sollanor.ui.entity.HomePageUnitVO;
import com.sollanor.ui.entity.LikedVO;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Silences the lint warning for the SimpleDateFormat built without an explicit locale in reset.
 */
@SuppressLint("SimpleDateFormat")
public class LikeLVAdapter extends BaseAdapter {
    private Context context;
    /**
     * Null until setLikeds is called; getCount treats null as empty, but getItem, addAll and reset
     * need the list to be set.
     */
    private List<LikedVO> likeds;

    public LikeLVAdapter(Context context) {

        this.context = context;
    }

    @Override
    public int getCount() {
        return (likeds != null && !likeds.isEmpty() ? likeds.size() : 0);

    }

    @Override
    public Object getItem(int position) {

        return likeds.get(position);
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    /**
     * Returns the last entry's liked ID as a string, or "" when the list is empty or unset.
     */
    public String getLastID() {
        if (getCount() == 0) {
            return "";
        }
        return likeds.get(likeds.size() - 1).getLikedID() + "";

    }

    /**
     * Appends to the end of the existing list in place, so setLikeds must have supplied a
     * modifiable list; no redraw happens here.
     */
    public void addAll(List<LikedVO> likeds) {
        this.likeds.addAll(likeds);

    }

    /**
     * Opens the liker's profile, narrowing the user ID to int for viewUserID and naming
     * CircleActivity as the source screen; null does nothing.
     */
    public void toUserIndex(LikedVO likedVO) {
        if (likedVO != null) {
            Intent intent = new Intent(context, ProfileActivity.class);
            int id = (int) likedVO.getUserID();
            intent.putExtra("viewUserID", id);
            intent.putExtra("from_which_activity", CircleActivity.class.getSimpleName());
            context.startActivity(intent);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.layout_like_item, null);
            holder = new ViewHolder();
            holder.nameTV = (TextView) convertView
                    .findViewById(R.id.like_lv_item_name_tv);
            holder.timeTV = (TextView) convertView
                    .findViewById(R.id.like_lv_item_time_tv);
            holder.productionIV = (ImageView) convertView
                    .findViewById(R.id.like_lv_item_production_iv);
            convertView.setTag(holder);
        } else {
            // Only views created in this method are recycled here, so the tag always holds a
            // ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.reset(position);
        return convertView;
    }

    class ViewHolder {
        public TextView nameTV;
        public TextView timeTV;
        public ImageView productionIV;

        public void reset(int position) {
            final LikedVO likedVO = likeds.get(position);
            nameTV.setText(likedVO.getUserName());
            // The date is only a fallback: an interval string, when present, is shown instead;
            // otherwise the liked time is formatted as month-day, such as 07-15.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
            timeTV.setText(likedVO.getIntervalStr() == null ? sdf
                    .format(likedVO.getLikedTime()) : likedVO.getIntervalStr());
            ProtocolManager.getInstance(context).loadImage(productionIV,

                    likedVO.getDrawingURL());
            nameTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toUserIndex(likedVO);
                }
            });
            productionIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // PhotoViewActivity receives the drawing under the "img" key as a
                    // HomePageUnitVO that carries only the image URL, as drawing1, and the group
                    // ID.
                    HomePageUnitVO homePageUnitVO = new HomePageUnitVO();
                    homePageUnitVO.setDrawing1(likedVO.getDrawingURL());
                    homePageUnitVO.setDrawingGroupID(likedVO.getDrawingGroupID());
                    Intent intent = new Intent(context,PhotoViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("img",  homePageUnitVO);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }
    }

    public List<LikedVO> getLikeds() {
        return likeds;
    }

    public void setLikeds(List<LikedVO> likeds) {
        this.likeds = likeds;
    }

}
