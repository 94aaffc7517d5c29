package com.telribex.together.model;

/**
 * Describes one group as public mutable fields, so callers can read or change them directly as
 * well as through the getters. The constructor fills every field except the invited and
 * recommended flags, which start false and can only be changed by assigning them. The member quota
 * is an int while the current member count is a String, so comparing the two requires a parse by
 * the caller.
 */
public class GroupItem {
	public int groupId;
	public String groupCategory;
	public String groupName;
	public String introduce;
	public String description;
	public String createDate;

	/**
	 * Fixed value of 20 that callers can read; the constructor does not apply it, because the
	 * quota comes from its gqCount argument.
	 */
	public static final int GROUP_DEFAULT_MEMBER_COUNT = 20;
	public int groupQuotamemberCount;
	public String memberCount;
	public String areaCode;
	public String areaName;
	public boolean isFavorite;
	public String iconPath;
	public String mainImagePath;
	public int badgeCnt;

	/**
	 * Both the initializer here and the constructor's isJoin argument set this flag; the
	 * constructor's value replaces the initializer.
	 */
	public boolean is_group_join = false;
	/**
	 * Neither this flag nor isRecommendedGroup is a constructor parameter or has a getter, so both
	 * stay false until a caller assigns them.
	 */
	public boolean isInvitedGroup = false;
	public boolean isRecommendedGroup = false;

	public GroupItem(int groupid, String category, String name, String intro, String desc, String create, int gqCount, String mCount, String area,
			String aName, boolean favorite, String icon, String image, int badge, boolean isJoin) {
		groupId = groupid;
		groupCategory = category;
		groupName = name;
		introduce = intro;
		description = desc;
		createDate = create;
		groupQuotamemberCount = gqCount;
		memberCount = mCount;
		areaCode = area;
		areaName = aName;
		isFavorite = favorite;
		iconPath = icon;
		mainImagePath = image;
		badgeCnt = badge;
		is_group_join = isJoin;
	}

	public int getGroupId() {
		return groupId;
	}

	public String getGroupCategory() {
		return groupCategory;
	}

	public String getGroupName() {
		return groupName;
	}

	/**
	 * Returns the introduce field; the method name keeps its capital D, so callers must spell it
	 * that way.
	 */
	public String getIntroDuce() {
		return introduce;
	}

	public String getDescription() {
		return description;
	}

	public String getCreateDate() {
		return createDate;
	}

	public int getGroupQuotaMemberCount() {
		return groupQuotamemberCount;
	}

	public String getMemberCount() {
		return memberCount;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public String getAreaName() {
		return areaName;
	}

	public boolean getIsFavorite() {
		return isFavorite;
	}

	public String getIconPath() {
		return iconPath;
	}

	public String getMainImagePath() {
		return mainImagePath;
	}

	public int getBadgeCnt() {
		return badgeCnt;
	}

	public boolean getIsGroupJoin() {
		return is_group_join;
	}
}
