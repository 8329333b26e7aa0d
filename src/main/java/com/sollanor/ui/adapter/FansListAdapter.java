/*
 * Turns a list of UserListVO fan records into rows built from layout_fans_item. getView inflates a
 * row only when no recycled view is offered, and caches its child views in a ViewHolder kept as
 * the row's tag. ViewHolder.reset then fills the row for the given position and wires the avatar,
 * name and whole-row clicks to toUserIndex, which opens ProfileActivity for that user. The list
 * comes from setFansList and can be extended with addAll, and getLastID reads its last element.
 */
package com.sollanor.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollanor.R;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.tools.DataUtil;
import com.sollanor.tools.NumberUtil;
import com.sollanor.ui.activity.CircleActivity;
import com.sollanor.ui.activity.ProfileActivity;
import com.sollanor.ui.entity.UserListVO;

import java.util.List;

public class FansListAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Stays null until setFansList runs. getCount and getLastID treat null as empty, but getItem,
	 * addAll and reset need the list to exist.
	 */
	private List<UserListVO> fansList;

	public FansListAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		if (fansList == null || fansList.isEmpty()) {
			return 0;
		}
		return fansList.size();
	}

	@Override
	public Object getItem(int position) {
		return fansList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Returns the last item's FirID as a string, e.g. 57 becomes "57", or "" when there is none.
	 */
	public String getLastID() {
		if (getCount() == 0) {
			return "";
		}
		return fansList.get(fansList.size() - 1).getFirID() + "";
	}

	public void addAll(List<UserListVO> objectList) {
		// Appends in place to the list object handed to setFansList, so the caller's list grows
		// too.
		this.fansList.addAll(objectList);
	}

	public void toUserIndex(UserListVO persionFollow) {
		if (persionFollow != null) {
			Intent intent = new Intent(context, ProfileActivity.class);
			// Concatenating with "" turns whatever getUserID returns into a string, which
			// NumberUtil.strToInt then parses into the int extra.
			int userId = NumberUtil.strToInt(persionFollow.getUserID() + "");
			intent.putExtra("viewUserID", userId);
			// Records CircleActivity's simple name as the origin, not the name of the activity
			// hosting this adapter.
			intent.putExtra("from_which_activity", CircleActivity.class.getSimpleName());
			context.startActivity(intent);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled convertView already carries its ViewHolder in the tag, so the findViewById
		// lookups happen once per inflated row.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_fans_item,
					null);
			holder.nameTV = (TextView) convertView.findViewById(R.id.layout_fans_username_tv);
			holder.headIV = (ImageView) convertView.findViewById(R.id.layout_fans_head_iv);
			holder.identityTV =((TextView) convertView.findViewById(R.id.layout_fans_identity_tv));
			holder.followBtn = ((Button) convertView.findViewById(R.id.layout_fans_follow_btn));

			holder.genderIV = (ImageView) convertView.findViewById(R.id.layout_fans_gender_iv);
			holder.distanceTV = (TextView) convertView.findViewById(R.id.layout_fans_distance_tv);
			holder.locationTV = (TextView) convertView.findViewById(R.id.layout_fans_loc_tv);
			holder.locationIV = (ImageView) convertView.findViewById(R.id.layout_fans_loc_iv);

			holder.convertView = convertView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// On a recycled view this overwrites the previous position's content and listeners with
		// those of the new position.
		holder.reset(position);
		return convertView;
	}

	class ViewHolder {
		public TextView nameTV;
		public TextView identityTV;
		public View convertView;

		public Button followBtn;
		public ImageView headIV;
		public ImageView genderIV;
		public TextView distanceTV;
		public TextView locationTV;
		public ImageView locationIV;

		public void reset(int position) {

			final UserListVO fans = fansList.get(position);

			nameTV.setText(fans.getUserName());
			// A null identity becomes -1. Otherwise the text is trimmed and parsed, so " 3 " gives
			// 3, and a non-numeric string throws NumberFormatException.
			int identyId = fans.getIdentity() != null
					? Integer.parseInt(fans.getIdentity().trim())
					: -1;

			String identity = DataUtil.getIdentyById(identyId);
			identityTV.setText(identity);

			// init facepath
			ProtocolManager.getInstance(context).disPlayAvatar(headIV, fans.getHeaderPath());

			// init isFollow state
			if (fans.getIsFollow() == 2) {
				// Statuses 1 and 2 both render as followed, and setFollowBtn stores 2 in the item.
				// Status 0 renders as not followed.
				setFollowBtn(true, followBtn,fans);
			} else if (fans.getIsFollow() == 0) {
				setFollowBtn(false, followBtn, fans);
			} else if (fans.getIsFollow() == 1) {
				setFollowBtn(true, followBtn, fans);
			}

			// Gender
			if (fans.getGender() == 0) {
				genderIV.setVisibility(View.VISIBLE);
				genderIV.setBackgroundResource(R.drawable.sex_male);
			} else if (fans.getGender() == 1) {
				genderIV.setVisibility(View.VISIBLE);
				genderIV.setBackgroundResource(R.drawable.sex_female);
			} else {
				genderIV.setVisibility(View.GONE);
			}

			// location
			if (fans.getLocation() != null && fans.getDistance() != null) {
				locationIV.setVisibility(View.VISIBLE);
				// Both location and distance must be non-null. The distance is parsed as a float
				// and truncated toward zero, so "2.9" shows as "2km".
				int km = (int) Float.parseFloat(fans.getDistance()) ;
				distanceTV.setText(km + "km");
				locationTV.setText(fans.getLocation());

			} else {
				locationIV.setVisibility(View.GONE);
				distanceTV.setText("");
				locationTV.setText("");
			}

			// New listeners are created on every bind so they capture this position's item rather
			// than the one the recycled row first showed.
			headIV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toUserIndex(fans);
				}
			});
			nameTV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toUserIndex(fans);
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toUserIndex(fans);
				}
			});
		}
	}

	/**
	 * Besides styling the button, this writes the status back into the item as 2 or 0, so a 1
	 * reads as 2 after the first render.
	 */
	private void setFollowBtn(boolean isFollow, Button followBtn, UserListVO  fans) {
		if (isFollow) {
			fans.setIsFollow(2);
			followBtn.setBackgroundResource(R.drawable.follow_ing);
			followBtn.setText("已关注");
			followBtn.setTextColor(context.getResources().getColor(R.color.gray));
		} else {
			fans.setIsFollow(0);
			followBtn.setBackgroundResource(R.drawable.follow_not);
			followBtn.setText("关注");
			followBtn.setTextColor(context.getResources().getColor(R.color.white));
		}
	}

	public List<UserListVO> getFansList() {
		return fansList;
	}

	public void setFansList(List<UserListVO> fansList) {
		// Keeps the caller's list reference without copying it.
		this.fansList = fansList;
	}

}
