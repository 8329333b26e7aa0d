/*
 * Feeds a list view with recommended users, each row showing avatar, name, distance, location,
 * identity text, gender icon, an optional contact name and a follow button. Callers fill friends
 * either directly through setFriends or by converting UserDO records with setUsers. getView then
 * inflates or recycles a row and hands it to ViewHolder.reset, which rebinds every field and
 * listener from the list entry at that position. Follow and unfollow clicks flip the entry's
 * isFollow flag first, post a request through ProtocolManager, and call notifyDataSetChanged so
 * the button is redrawn from the new flag. Taps on the avatar, name or row open ProfileActivity
 * for that user.
 */
package com.sollanor.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollanor.R;
import com.sollanor.protocol.ProtocolEnum;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.tools.DataUtil;
import com.sollanor.tools.NumberUtil;
import com.sollanor.ui.activity.CircleActivity;
import com.sollanor.ui.activity.ProfileActivity;
import com.sollanor.ui.activity.SameFriendAcivity;
import com.sollanor.ui.entity.RecomendUserVO;
import com.sollanor.ui.entity.UserDO;
import com.sollanor.ui.manager.LoginManager;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for recommended users, each row with a follow toggle. After showHead(), position 0 is
 * drawn as a header that opens SameFriendAcivity. Rows read from friends, which setFriends or
 * setUsers must fill before add or getLast are called.
 */
public class FriendAdapter extends BaseAdapter {
    /**
     * Used to inflate layouts, start activities, read color resources and obtain the LoginManager
     * and ProtocolManager instances.
     */
    private Context context;
    /**
     * Backing list for every user row; getCount treats null the same as empty.
     */
    private List<RecomendUserVO> friends;
    /**
     * Set only by showHead, and nothing in this class clears it again.
     */
    private boolean needHead=false;
    public FriendAdapter(Context context) {
        super();
        this.context = context;
        needHead=false;
    }


    @Override
    public int getCount() {
        return (friends != null && !friends.isEmpty() ? friends.size()
                : 0);

    }

    /**
     * getItemViewType reads this flag on every call, so position 0 switches to the header layout
     * from the next redraw.
     */
    public void showHead(){
        this.needHead=true;
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    /**
     * getViewTypeCount reports both types so the list keeps separate recycle pools, which is what
     * lets getView trust the tag on a recycled TYPE_USER view.
     */
    final int VIEW_TYPE_COUNT=2;
    final int TYPE_HEAD=0;
    final int TYPE_USER=1;

    @Override
    public int getItemViewType(int position) {
        // With needHead true, position 0 yields TYPE_HEAD and position 1 yields TYPE_USER; with
        // needHead false every position is TYPE_USER.
        if(needHead && position==0){
            return TYPE_HEAD;
        }
        return TYPE_USER;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The type decides which layout is inflated and whether the view carries a ViewHolder tag.
        // The header view has no tag, so the cast below is done only for TYPE_USER.
        final int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case TYPE_HEAD:
                    // The header has no holder and its listener never changes, so the listener is
                    // set once here when the view is inflated.
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.layout_maybe_know_friend, null);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, SameFriendAcivity.class);
                            context.startActivity(intent);
                        }
                    });
                    break;
                case TYPE_USER: {
                    final ViewHolder holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.layout_favorite, null);
                    // findViewById runs only when a row is first inflated; recycled rows reuse the
                    // references kept in the holder.
                    bindView(holder, convertView);
                    convertView.setTag(holder);

                    break;
                }
            }
        }
        if (type == TYPE_USER) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Runs for fresh and recycled user rows alike, so every view in the row is overwritten
            // for the current position.
            holder.reset(position);
        }
        return convertView;

    }

    /**
     * Opens the given user's profile, narrowing the user ID to int for the viewUserID extra and
     * naming CircleActivity as the source screen; null does nothing.
     */
    public void toUserIndex(RecomendUserVO persionLike) {
        if (persionLike != null) {
            Intent intent = new Intent(context, ProfileActivity.class);
            int id = (int) persionLike.getUserID();
            intent.putExtra("viewUserID", id);
            intent.putExtra("from_which_activity", CircleActivity.class.getSimpleName());
            context.startActivity(intent);
        }
    }

    /**
     * Holds the child views of one layout_favorite row plus the row itself, filled by bindView;
     * reset reads the adapter's friends list directly.
     */
    class ViewHolder {
        public TextView tvLikeder;
        public TextView tvLikederPosition;
        public TextView tvLocation;
        public TextView tvContent;
        public TextView tvPosition;
        public ImageView imgAvater;
        public ImageView imgSex;
        public TextView tvAddres;
        public Button btnFollow;
        public TextView tvContac;
        public ImageView imgLoc;
        public View contactView;
        public View convertView;
        /**
         * Rebinds every view from friends.get(position), and position must be within the list.
         * Each listener captures this row's user, so listeners are replaced on every bind.
         */
        public void reset(final int position) {

            final RecomendUserVO persionLike = friends.get(position);
            // Returning here leaves every view in the row as it was last bound.
            if (persionLike == null || tvAddres == null) {
                return;
            }
            if (persionLike.getLocation() != null) {
                tvAddres.setText(persionLike.getLocation());
            }

            ProtocolManager.getInstance(context).disPlayAvatar(imgAvater,
                    persionLike.getUserFace());
            if (persionLike.getUserName() != null) {
                tvLikeder.setText(persionLike.getUserName());
            }
            String distance = persionLike.getDistance();
            // Distance gets a km suffix, so "3.2" shows as "3.2km"; with no distance the label is
            // blanked and hidden so a recycled row shows nothing from its previous user.
            if (persionLike.getDistance() != null) {
                tvLocation.setText(persionLike.getDistance() + "km");
                tvLocation.setVisibility(View.VISIBLE);
            } else {
                tvLocation.setText("");
                tvLocation.setVisibility(View.GONE);
            }

            if (persionLike.getLocation() != null) {
                if (distance == null) {
                    tvAddres.setText(persionLike.getLocation());
                } else {
                    tvAddres.setText(persionLike.getLocation());
                }

            } else {
                tvAddres.setText(persionLike.getLocation());
            }
            // isFollow 1 draws the followed style and a tap asks for confirmation before
            // unfollowing; any other value draws the follow style and a tap follows at once.
            if (persionLike.getIsFollow() == 1) {
                btnFollow.setBackgroundResource(R.drawable.follow_ing);
                btnFollow.setText("已关注");
                btnFollow.setTextColor(context.getResources().getColor(
                        R.color.focus));
                btnFollow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(context)
                                .setItems(new String[]{"取消关注", "取消"},
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // Only the first dialog item unfollows; the second
                                                // item just closes the dialog.
                                                if (which == 0) {

                                                    // The flag is changed before the request, so the
                                                    // redraw that follows already shows the follow style
                                                    // for this row.
                                                    persionLike.setIsFollow(0);
                                                    unFollow(persionLike
                                                            .getUserID() + "");
                                                    notifyDataSetChanged();
                                                }
                                                dialog.dismiss();
                                            }
                                        }).show();

                    }
                });

            } else if (persionLike.getIsFollow() != 1) {
                btnFollow.setBackgroundResource(R.drawable.follow_not);
                btnFollow.setText("关注");
                btnFollow.setTextColor(Color.WHITE);
                btnFollow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Setting the flag first means the notifyDataSetChanged inside follow
                        // redraws this row in the followed style.
                        persionLike.setIsFollow(1);
                        follow(persionLike.getUserID() + "");
                    }
                });
            }
            int id = persionLike.getIdentify();
            // DataUtil turns the numeric identify code into the text shown in tvPosition.
            String identity = DataUtil.getIdentyById(id);

            tvPosition.setText(identity);
            imgAvater.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toUserIndex(persionLike);

                }
            });
            tvLikeder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toUserIndex(persionLike);
                }
            });
            // Gender 0 shows the male icon, 1 the female icon, and any other value hides the icon.
            if (persionLike.getGender() == 0) {
                imgSex.setVisibility(View.VISIBLE);
                imgSex.setBackgroundResource(R.drawable.sex_male);
            } else if (persionLike.getGender() == 1) {
                imgSex.setVisibility(View.VISIBLE);
                imgSex.setBackgroundResource(R.drawable.sex_female);
            } else {
                imgSex.setVisibility(View.GONE);
            }

            // The contact block appears only when a contact name exists, and is hidden otherwise
            // so a recycled row drops the old name.
            if (persionLike.getContactName() != null) {
                contactView.setVisibility(View.VISIBLE);
                tvContac.setText(persionLike.getContactName());
            } else {
                contactView.setVisibility(View.GONE);
            }

            // The whole row opens the same profile as the avatar and the name.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toUserIndex(persionLike);
                }
            });

            // The pin icon hides only when both distance and location are null or empty; a
            // location with no distance, for example, keeps it visible.
            if (TextUtils.isEmpty(persionLike.getDistance())
                    && TextUtils.isEmpty(persionLike.getLocation())) {
                imgLoc.setVisibility(View.GONE);
            } else {
                imgLoc.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Returns the adapter's own list, so changes made to it appear after the next
     * notifyDataSetChanged.
     */
    public List<RecomendUserVO> getFriends() {
        return friends;
    }

    /**
     * Replaces the list by reference and does not redraw; notifyDataSetChanged must follow for the
     * view to update.
     */
    public void setFriends(List<RecomendUserVO> friends) {
        this.friends = friends;
    }

    /**
     * Inserts the new users at the front, keeping their given order. Null is ignored. friends
     * must already be set and modifiable, and no redraw happens here.
     */
    public void add(List<RecomendUserVO> users) {

        if (users != null) {
            friends.addAll(0, users);
        }
    }

    /**
     * Returns the user ID of the entry at the front, where add inserts new users; an empty list
     * makes get(0) throw.
     */
    public String getLast() {
        return friends.get(0).getUserID() + "";
    }

    /**
     * Stores the row view itself as well, so reset can put the whole-row click listener on it.
     */
    private void bindView(ViewHolder holder, View convertView) {
        holder.tvLikeder = (TextView) convertView.findViewById(R.id.Tv_UserName);
        holder.tvLikederPosition = (TextView) convertView.findViewById(R.id.Tv_UserPosition);
        holder.tvContent = (TextView) convertView.findViewById(R.id.Tv_Photo_Name);
        holder.tvLocation = (TextView) convertView.findViewById(R.id.Tv_Location);
        holder.tvAddres = (TextView) convertView.findViewById(R.id.Tv_Addres);
        holder.imgSex = (ImageView) convertView.findViewById(R.id.Img_Sex);
        holder.tvPosition = (TextView) convertView.findViewById(R.id.Tv_Position);
        holder.imgAvater = (ImageView) convertView.findViewById(R.id.Img_Commenter);
        holder.imgLoc = (ImageView) convertView.findViewById(R.id.Img_Loc);
        holder.tvContac = (TextView) convertView.findViewById(R.id.Tv_Contact_Name);
        holder.btnFollow = (Button) convertView.findViewById(R.id.Btn_Follow);
        holder.contactView =   convertView.findViewById(R.id.Layout_Contact);
        holder.convertView=convertView;

    }

    /**
     * Starts from the logged-in user's base parameters, sends the current user as loginUserID and
     * userID and the target as toUserID under URL_FOLLOW, then redraws the list.
     */
    public void follow(String userid) {
        RequestParams params = LoginManager.getInstance(context)
                .createUserParams();
        params.addBodyParameter("loginUserID", LoginManager.getInstance(context)
                .getUserId());
        params.addBodyParameter("userID", LoginManager.getInstance(context)
                .getUserId());
        params.addBodyParameter("toUserID", userid);

        ProtocolManager.getInstance(context).setRequest(
                ProtocolEnum.URL_FOLLOW, null, params);
        notifyDataSetChanged();
    }

    /**
     * Builds a new list from the UserDO records, so the previous list object is dropped rather
     * than changed; null input gives an empty list, and no redraw happens here.
     */
    public void setUsers(List<UserDO> users) {
        this.friends = new ArrayList<RecomendUserVO>();
        if (users != null) {
            for (int i = 0; i < users.size(); i++) {
                UserDO userDO = users.get(i);
                RecomendUserVO recomentUser = new RecomendUserVO();
                recomentUser.setDistance(userDO.getDistance());
                recomentUser.setGender(userDO.getGender());
                // A negative identity is not copied, so the entry keeps whatever value
                // RecomendUserVO starts with.
                if (userDO.getIdentity() >= 0) {
                    recomentUser.setIdentify((int) userDO.getIdentity());
                }
                if (userDO.getIsFollow() != null) {
                    // isFollow arrives as a string and goes through NumberUtil.strToInt; when it
                    // is null the field is left unset.
                    recomentUser.setIsFollow(NumberUtil.strToInt(userDO.getIsFollow()));
                }
                if (userDO.getContactName() != null) {
                    recomentUser.setContactName(userDO.getContactName());
                }
                recomentUser.setLatitude(userDO.getLatitude());
                recomentUser.setLongitude(userDO.getLongitude());
                recomentUser.setStudio(userDO.getStudio());
                recomentUser.setUserFace(userDO.getFacePath());
                recomentUser.setUserID(userDO.getUserID());
                recomentUser.setUserName(userDO.getUserName());

                recomentUser.setLongitude(userDO.getLongitude());
                recomentUser.setLatitude(userDO.getLatitude());

                recomentUser.setLocation(userDO.getLocation());
                friends.add(recomentUser);
            }
        }

    }

    /**
     * Same steps as follow, but sends only loginUserID and toUserID, under URL_UNFOLLOW, before
     * redrawing.
     */
    public void unFollow(String userid) {
        RequestParams params = LoginManager.getInstance(context)
                .createUserParams();
        params.addBodyParameter("loginUserID", LoginManager.getInstance(context)
                .getUserId());
        params.addBodyParameter("toUserID", userid);

        ProtocolManager.getInstance(context).setRequest(
                ProtocolEnum.URL_UNFOLLOW, null, params);
        notifyDataSetChanged();
    }
}
