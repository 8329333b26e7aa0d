/*
 * Feeds a ListView with recommended users, optionally preceded by one header row that opens the
 * mutual-friends screen. The list is supplied by setFriends, by add, or by setUsers, which
 * converts UserDO records into RecomendUserVO rows. getView inflates each row once and caches its
 * child views in a ViewHolder, and reset rebinds those views to the user at the current position.
 * Follow and unfollow taps change the user's isFollow flag locally, send a request whose response
 * is ignored, and refresh the list.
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
 * 新的朋友/推荐用户
 * 
 */
public class NewFriendAdapter extends BaseAdapter {

	/**
	 * Rows come from friends. After showHead(), position 0 is drawn as the "maybe know"
	 * header.
	 */
	private Context context;
	private List<RecomendUserVO> friends;
	/**
	 * Stays false until showHead is called, and nothing in this adapter sets it back.
	 */
	private boolean needHead = false;

	/**
	 * Two view types let the ListView recycle header and user rows separately, so a header view is
	 * never handed back for a user row.
	 */
	final int VIEW_TYPE_COUNT = 2;
	final int TYPE_HEAD = 0;
	final int TYPE_USER = 1;

	public NewFriendAdapter(Context context) {
		this.context = context;
		needHead = false;

	}

	@Override
	public int getCount() {
		// When the header is shown it adds position 0, and list entry i is drawn at position i + 1.
		return (needHead ? 1 : 0) + (friends != null && !friends.isEmpty() ? friends
				.size() : 0);
	}

	/**
	 * The list is not refreshed here, so the caller must call notifyDataSetChanged for the new row
	 * count to show.
	 */
	public void showHead() {
		needHead = true;
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed through the adapter. Rows read friends directly and click handling
		// happens inside each row.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		if (needHead && position == 0) {
			return TYPE_HEAD;
		} else {
			return TYPE_USER;
		}
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);
		// Recycled views keep their type, so inflation happens only for new views. Only user rows
		// carry a ViewHolder tag, which is why the holder is read only for TYPE_USER.
		if (convertView == null) {
			switch (type) {

			case TYPE_HEAD:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_maybe_know_friend, null);
				// The header's click listener is set only once, when it is inflated, because its
				// target never depends on the position.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								SameFriendAcivity.class);
						context.startActivity(intent);

					}
				});
				break;
			case TYPE_USER:
				ViewHolder holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_favorite, null);
				bindView(holder, convertView);
				convertView.setTag(holder);
				break;
			}
		}

		if (type == TYPE_USER) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// The ViewHolder is reused, so reset must set every field and listener again to avoid
			// showing the previous user's data.
			holder.reset(position);
		}

		return convertView;

	}

	/**
	 * Inner class, so reset can read friends, needHead and context and call the adapter's follow
	 * methods.
	 */
	class ViewHolder {
		public ImageView imgAvater;
		public ImageView imgLoc;
		public ImageView imgSex;
		public TextView tvLikeder;
		public TextView tvLikederPosition;
		public TextView tvContent;
		public TextView tvLocation;
		public TextView tvAddres;
		public Button btnFollow;
		public TextView tvPosition;
		public View convertView;

		public TextView tvContac;
		public View contactView;

		public void reset(int position) {

			// Header offset: with needHead true, position 3 reads friends.get(2). Without the
			// header, position and index match.
			final RecomendUserVO persionLike = friends.get(needHead ? position - 1 : position);

			// A missing tvAddres is taken as a layout without these views, and the row is left
			// unbound.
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

			// The distance is shown as the raw string followed by "km", for example "2.5" becomes
			// "2.5km". Without a distance the view is hidden.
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

			// Only the value 1 counts as followed, and any other value draws the follow button.
			if (persionLike.getIsFollow() == 1) {
				btnFollow.setBackgroundResource(R.drawable.follow_ing);
				btnFollow.setText("已关注");
				btnFollow.setTextColor(context.getResources().getColor(
						R.color.focus));

				btnFollow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(context).setItems(new String[] {
								"取消关注", "取消" },
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// Choice 0 is the unfollow item and choice 1 only closes
										// the dialog. The flag is cleared before the request, so
										// the row flips at once whatever the server replies.
										if (which == 0) {
											persionLike.setIsFollow(0);
											unFollow("" + persionLike.getUserID());
											notifyDataSetChanged();
										}
										dialog.dismiss();
									}
								}).show();

					}
				});
			}

			else if (persionLike.getIsFollow() != 1) {

				btnFollow.setBackgroundResource(R.drawable.follow_not);
				btnFollow.setText("关注");
				btnFollow.setTextColor(Color.WHITE);
				btnFollow.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The flag is set before follow sends the request, and follow calls
						// notifyDataSetChanged, so this row is rebound in the followed style.
						persionLike.setIsFollow(1);
						follow("" + persionLike.getUserID());
					}
				});
			}

			int id = persionLike.getIdentify();

			// The numeric identity is mapped to display text by DataUtil.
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

			// Gender 0 shows the male icon and 1 the female icon. Any other value hides the icon.
			if (persionLike.getGender() == 0) {
				imgSex.setVisibility(View.VISIBLE);
				imgSex.setBackgroundResource(R.drawable.sex_male);
			} else if (persionLike.getGender() == 1) {
				imgSex.setVisibility(View.VISIBLE);
				imgSex.setBackgroundResource(R.drawable.sex_female);
			} else {
				imgSex.setVisibility(View.GONE);
			}

			// The contact block appears only when a contact name is present.
			if (persionLike.getContactName() != null) {
				contactView.setVisibility(View.VISIBLE);
				tvContac.setText(persionLike.getContactName());
			} else {
				contactView.setVisibility(View.GONE);
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					toUserIndex(persionLike);
				}
			});

			// The location pin hides only when both distance and location are empty. A null counts
			// as empty for TextUtils.isEmpty.
			if (TextUtils.isEmpty(persionLike.getDistance())
					&& TextUtils.isEmpty(persionLike.getLocation())) {
				imgLoc.setVisibility(View.GONE);
			} else {
				imgLoc.setVisibility(View.VISIBLE);
			}

		}
	}

	// 进入个人主页
	public void toUserIndex(RecomendUserVO persionLike) {



		// A null user is ignored. The user ID is narrowed to int for the viewUserID extra, and the
		// screen is recorded as CircleActivity.
		if (persionLike != null) {
			Intent intent = new Intent(context, ProfileActivity.class);
			int id = (int) persionLike.getUserID();
			intent.putExtra("viewUserID", id);
			intent.putExtra("from_which_activity", CircleActivity.class
					.getSimpleName());
			context.startActivity(intent);
		}

	}

	/**
	 * Looks up each child view once per inflated row, so later rebinds skip findViewById.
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
		holder.contactView = convertView.findViewById(R.id.Layout_Contact);
		holder.convertView = convertView;
	}

	public List<RecomendUserVO> getFriends() {
		return friends;
	}

	public void setFriends(List<RecomendUserVO> friends) {
		this.friends = friends;
	}

	/**
	 * Prepends, so the newest batch comes first. friends must already be set, or this throws.
	 */
	public void add(List<RecomendUserVO> users) {
		if (users != null) {
			// Existing rows shift down by users.size(). A null batch is ignored.
			this.friends.addAll(0, users);
		}
	}

	public String getLast() {
		// Reads the first entry, which after add is the newest batch's first user. It throws if
		// friends is null or empty.
		return friends.get(0).getUserID() + "";
	}

	/*
	 * 关注
	 */
	public void follow(String userid) {
		RequestParams params = LoginManager.getInstance(context)
				.createUserParams();

		// The logged-in user's ID goes into both loginUserID and userID, and toUserID is the user
		// being followed.
		params.addBodyParameter("loginUserID", LoginManager.getInstance(
				context).getUserId());

		params.addBodyParameter("userID", LoginManager.getInstance(
				context).getUserId());

		params.addBodyParameter("toUserID", userid);
		// The listener is null, so neither success nor failure is reported back and the local
		// isFollow stays as already set.
		ProtocolManager.getInstance(context).setRequest(
				ProtocolEnum.URL_FOLLOW, null, params);

		notifyDataSetChanged();
	}

	/*
	 * 取消关注的人
	 */
	public void unFollow(String userid) {
		RequestParams params = LoginManager.getInstance(context)
				.createUserParams();

		params.addBodyParameter("loginUserID", LoginManager.getInstance(
				context).getUserId());

		params.addBodyParameter("toUserID", userid);
		// As with follow, the response is not observed. Only loginUserID and toUserID are added
		// beyond createUserParams.
		ProtocolManager.getInstance(context).setRequest(
				ProtocolEnum.URL_UNFOLLOW, null, params);

		notifyDataSetChanged();
	}

	public void setUsers(List<UserDO> users) {

		// A new list always replaces the old one, so a null input leaves an empty list rather than
		// null. The adapter is not refreshed here.
		friends = new ArrayList<RecomendUserVO>();
		if (users != null) {
			for (int i = 0; i < users.size(); i++) {
				UserDO userDO = users.get(i);

				RecomendUserVO recomentUser = new RecomendUserVO();
				recomentUser.setDistance(userDO.getDistance());

				recomentUser.setGender(userDO.getGender());

				// Identity is copied only when non-negative. Otherwise it stays at the value a new
				// RecomendUserVO holds.
				if (userDO.getIdentity() >= 0) {
					recomentUser.setIdentify((int) userDO.getIdentity());
				}

				if (userDO.getIsFollow() != null) {
					// The follow string is parsed with NumberUtil.strToInt. When it is null,
					// isFollow keeps its default, which reset treats as not followed unless it
					// equals 1.
					recomentUser.setIsFollow(NumberUtil.strToInt(userDO
							.getIsFollow()));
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
}
