/*
 * Shows LikedVO entries, one row each from layout_favorite, using the same view-holder recycling:
 * getView inflates and caches child views only for new rows and hides the contact section.
 * ViewHolder.reset fills the row with gender, identity, address, distance, avatar, login name and
 * follow state. It sends avatar, name and row clicks to toUserIndex, which opens ProfileActivity
 * for the liked user's ID. setLikes supplies the list reference, add appends further batches to
 * it, and getLastPage reads the last entry's like ID.
 */
package com.sollanor.ui.adapter;

import android.content.Context;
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
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.tools.DataUtil;
import com.sollanor.tools.NumberUtil;
import com.sollanor.ui.activity.CircleActivity;
import com.sollanor.ui.activity.ProfileActivity;
import com.sollanor.ui.entity.LikedVO;

import java.util.List;

public class FavoriteAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Null until setLikes runs. getCount reports 0 for null or empty, while add, getLastPage and
	 * reset need a non-null list.
	 */
	private List<LikedVO> personLikes;

	public FavoriteAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {

		if (personLikes == null || personLikes.isEmpty()) {
			return 0;
		}
		return personLikes.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public void toUserIndex(LikedVO persionLike) {
		if (persionLike != null) {
			Intent intent = new Intent(context, ProfileActivity.class);
			// The ID is made a string with "" and parsed by NumberUtil.strToInt before being
			// passed as the viewUserID extra.
			int userId = NumberUtil.strToInt(persionLike.getLikedUserID() + "");
			intent.putExtra("viewUserID", userId);
			intent.putExtra("from_which_activity", CircleActivity.class.getSimpleName());
			context.startActivity(intent);
		}
	}

	

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {

			// The contact section is hidden only here when the row is created. reset never changes
			// it, so recycled rows keep it hidden.
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_favorite, null);
			holder = new ViewHolder();
			holder.tvLikeder = (TextView) convertView.findViewById(R.id.Tv_UserName);
			holder.tvLikederPosition = (TextView) convertView.findViewById(R.id.Tv_UserPosition);
			holder.tvContent = (TextView) convertView.findViewById(R.id.Tv_Photo_Name);
			holder.tvLocation = (TextView) convertView.findViewById(R.id.Tv_Location);
			holder.imgSex = (ImageView) convertView.findViewById(R.id.Img_Sex);
			// 地址
			holder.tvAddres = (TextView) convertView.findViewById(R.id.Tv_Addres);
			holder.tvSex = (TextView) convertView.findViewById(R.id.Tv_Position);
			holder.tvPosition = (TextView) convertView.findViewById(R.id.Tv_Position);
			holder.imgAvater = (ImageView) convertView.findViewById(R.id.Img_Commenter);
			holder.imgLoc = (ImageView) convertView.findViewById(R.id.Img_Loc);
			holder.btnFollow = (Button) convertView.findViewById(R.id.Btn_Follow);
			holder.positionView = convertView.findViewById(R.id.Layout_Position);
			holder.viewLocation = convertView.findViewById(R.id.Layout_location);
			View contactView = convertView.findViewById(R.id.Layout_Contact);
			holder.convertView = convertView;
			contactView.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Rebinds the cached views, recycled or new, to the item at this position.
		holder.reset(position);
		return convertView;
	}

	class ViewHolder {
		public View convertView;

		public TextView tvLikeder;
		public TextView tvLikederPosition;
		public TextView tvContent;
		public TextView tvLocation;
		public ImageView imgSex;
		public TextView tvAddres;
		public TextView tvSex;
		public TextView tvPosition;
		public ImageView imgAvater;
		public ImageView imgLoc;
		public Button btnFollow;
		private View positionView;
		private View viewLocation;

		public void reset(int position) {

			final LikedVO persionLike = personLikes.get(position);

			if (persionLike.getLikedUserGender() == 0) {
				imgSex.setVisibility(View.VISIBLE);
				imgSex.setBackgroundResource(R.drawable.sex_male);
			} else if (persionLike.getLikedUserGender() == 1) {
				imgSex.setVisibility(View.VISIBLE);
				imgSex.setBackgroundResource(R.drawable.sex_female);
			} else {
				imgSex.setVisibility(View.GONE);
			}

			// A present identity goes through NumberUtil.strToInt without trimming and is mapped
			// to display text. A null identity hides the whole position block.
			if (persionLike.getLikedUserIdentity() != null) {
				int identityId = NumberUtil.strToInt(persionLike.getLikedUserIdentity());
				String identity = DataUtil.getIdentyById(identityId);
				tvPosition.setText(identity);
				positionView.setVisibility(View.VISIBLE);
			} else {
				positionView.setVisibility(View.GONE);
			}

			// 地址
			if (!TextUtils.isEmpty(persionLike.getLikedUserLocation())) {
				tvAddres.setText( persionLike.getLikedUserLocation());
				imgLoc.setVisibility(View.VISIBLE);
			} else {
				tvAddres.setText("");
				imgLoc.setVisibility(View.GONE);
			}
			
			if (persionLike.getLikedUserDistance() != null) {
				// The distance string is shown unchanged with a "km " suffix, so "2.5" displays as
				// "2.5km ", unlike the truncation in FansListAdapter.
				tvLocation.setText(persionLike.getLikedUserDistance() + "km ");
			} else {
				tvLocation.setText("");
			}

			// 头像
			ProtocolManager.getInstance(context).disPlayAvatar(imgAvater,
					persionLike.getLikedUserFacePath());
			// 谁触发了like事件
			if (persionLike.getLikedUserLoginName() != null) {
				// When the login name is null the text is left untouched, so a recycled row keeps
				// whatever name it showed before.
				tvLikeder.setText(persionLike.getLikedUserLoginName());
			}

			// 是否关注
			if (persionLike.getFollowStatus()==2) {
				// Only statuses 2 and 0 restyle the button, and the item's status is never changed
				// here. Any other value leaves the button as the recycled row had it.
				btnFollow.setBackgroundResource(R.drawable.follow_ing);
				btnFollow.setText("已关注");
				btnFollow.setTextColor(context.getResources().getColor(R.color.focus));
			} else if (persionLike.getFollowStatus()==0) {
				btnFollow.setBackgroundResource(R.drawable.follow_not);
				btnFollow.setText("关注");
				btnFollow.setTextColor(Color.WHITE);
			}

			// Each bind creates fresh listeners that capture this position's item.
			imgAvater.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toUserIndex(persionLike);
				}
			});
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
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

			// Runs after the earlier address handling. Any non-null location, even an empty one,
			// makes viewLocation visible and writes the address text again.
			if (persionLike.getLikedUserLocation() != null) {
				viewLocation.setVisibility(View.VISIBLE);
				tvAddres.setText(persionLike.getLikedUserLocation());
			}
		}
	}

	public void setLikes(List<LikedVO> likes) {
		// Stores the caller's list reference, so add later appends to that same list.
		personLikes = likes;
	}

	/**
	 * A null batch is ignored. Otherwise setLikes must have supplied a non-null list.
	 */
	public void add(List<LikedVO> likes) {
		if (likes != null) {
			personLikes.addAll(likes);
		}
	}

	/**
	 * Returns the like ID of the last loaded item as a string, e.g. 812 becomes "812", or null
	 * when the list is empty. setLikes must have been called with a non-null list first.
	 */
	public String getLastPage() {
		// Only the last element is read, for example a like ID of 812 yields "812". An empty list
		// yields null.
		String lastPage = null;

		if (!personLikes.isEmpty()) {
			LikedVO like = personLikes.get(personLikes.size() - 1);
			lastPage = like.getLikeID() + "";
		}

		return lastPage;
	}

}
