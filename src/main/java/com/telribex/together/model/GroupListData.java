/*
 * Keeps a growing list of groups that starts empty and to which setItemList only appends.
 */
package com.telribex.together.model;

import java.util.ArrayList;

public class GroupListData {
	ArrayList<GroupItem> itemList = new ArrayList<GroupItem>();
	
	public GroupListData() {
	}
		
 	/**
 	 * Returns the internal list itself, so changes the caller makes to it change this object's
 	 * contents.
 	 */
 	public ArrayList<GroupItem> getItemList() {
		return itemList;
	}

	/**
	 * Appends rather than replaces, so two calls with three items each leave six; null or an empty
	 * list changes nothing.
	 */
	public void setItemList(ArrayList<GroupItem> itemList) {
 		if (itemList != null) {
 			if (itemList.size() > 0) {
 				this.itemList.addAll(itemList);
 			}
 		}
		
	}
}
