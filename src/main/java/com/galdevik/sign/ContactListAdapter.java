/*
 * Backs an expandable list in which each group is a ContactData and its children are that
 * contact's GestureContactPhoneData phone entries. Each child row shows a gesture thumbnail, the
 * number and the type. Gesture data comes from GestureContactManager lazily and is cached on each
 * ContactData behind boolean flags, so each contact is queried at most once per kind of lookup.
 * Only getGroupId fills a group's children list. getChild, getChildView and getChildrenCount read
 * that list as it was filled.
 */
package com.galdevik.sign;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdevik.sign.data.ContactData;
import com.galdevik.sign.data.GestureContactPhoneData;

import java.util.ArrayList;

public class ContactListAdapter extends BaseExpandableListAdapter
{

	private class ChildViewHolder
	{
		ImageView mIvImage;
		TextView mTxtText;
	}

	private class GroupViewHolder
	{
		LinearLayout llRoot;
		TextView mTxtName;
	}

	private GestureContactManager mGestureContactManager;
	private ArrayList<ContactData> mContacts;
	/**
	 * When true, children without a gesture are dropped and every name is white.
	 */
	private boolean mIsAssignedOnly;
	private LayoutInflater mInflater;

	public ContactListAdapter(Context context, GestureContactManager gestureContactManager, ArrayList<ContactData> contacts, boolean isAssignedOnly)
	{
		mGestureContactManager = gestureContactManager;
		mContacts = contacts;
		mIsAssignedOnly = isAssignedOnly;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Asks the manager once whether the contact has any gesture, then caches the answer; later
	 * calls reuse hasAnyGesture.
	 */
	private void countGestureForContact(ContactData contact)
	{
		if (!contact.hasCountAnyGesture)
		{
			contact.hasAnyGesture = mGestureContactManager.isContactHasAnyGesture(contact.contactId);
			contact.hasCountAnyGesture = true;
		}
	}

	/**
	 * Loads the contact's phone entries once and caches them. In assigned-only mode, entries with
	 * no gesture are removed in place. The i-- rechecks the slot the next element shifted into: in
	 * [A, null, null, B], removing index 1 moves the second null to index 1, which is then checked
	 * again.
	 */
	private void getGroupGestures(ContactData contact)
	{
		if (!contact.hasLookedUpForGestures)
		{
			contact.gestureContacts = mGestureContactManager.getGestureContactsForContact(contact.lookupKey, contact.contactId);
			if (mIsAssignedOnly)
			{
				for (int i=0; i < contact.gestureContacts.size(); i++)
				{
					if (contact.gestureContacts.get(i).gesture == null)
					{
						contact.gestureContacts.remove(i);
						i--;
					}
				}
			}
			contact.hasLookedUpForGestures = true;
		}
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}

	/**
	 * Clears the gesture and id on every cached entry, but not the store or the lookup flags, so
	 * getGroupGestures will not reload them.
	 */
	public void clearAllGestures()
	{
		for (ContactData contact : mContacts)
		{
			for (GestureContactPhoneData gestureContact : contact.gestureContacts)
			{
				gestureContact.gesture = null;
				gestureContact.gestureId = null;
			}
		}
	}

	@Override
	public GestureContactPhoneData getChild(int groupPosition, int childPosition)
	{
		return mContacts.get(groupPosition).gestureContacts.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Ids are positions within the group, which fits hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		ChildViewHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.contact_child_view_list_adapter, null);
			holder = new ChildViewHolder();
			holder.mIvImage = (ImageView) convertView.findViewById(R.id.ivImage);
			holder.mTxtText = (TextView) convertView.findViewById(R.id.txtText);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ChildViewHolder) convertView.getTag();
		}

		final GestureContactPhoneData gestureContact = mContacts.get(groupPosition).gestureContacts.get(childPosition);
		if (gestureContact.gesture != null)
		{
			// A 64 by 64 thumbnail with a 6 pixel inset.
			final Bitmap gestureBitmap = gestureContact.gesture.toBitmap(
					64, 64, 6, parent.getResources().getColor(R.color.gesture_color));
			holder.mIvImage.setImageBitmap(gestureBitmap);
		}
		else
		{
			// Needed because convertView may be a recycled row still showing another entry's
			// gesture.
			holder.mIvImage.setImageDrawable(null);
		}
		String number = mContacts.get(groupPosition).gestureContacts.get(childPosition).number;
		String type = mContacts.get(groupPosition).gestureContacts.get(childPosition).type;
		// A two-line label: the number, then the type text such as Mobile.
		holder.mTxtText.setText(number + "\n" + type);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return mContacts.get(groupPosition).gestureContacts.size();
	}

	@Override
	public long getCombinedChildId(long groupId, long childId)
	{
		return 0;
	}

	@Override
	public long getCombinedGroupId(long groupId)
	{
		return 0;
	}

	@Override
	public ContactData getGroup(int groupPosition)
	{
		return mContacts.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return mContacts.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		// Loads and caches the group's children as a side effect, then returns the position as the
		// id.
		this.getGroupGestures(mContacts.get(groupPosition));

		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		GroupViewHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.contact_group_view_listadapter, null);
			holder = new GroupViewHolder();
			holder.llRoot = (LinearLayout) convertView.findViewById(R.id.llRoot);
			holder.mTxtName = (TextView) convertView.findViewById(R.id.txtName);
			convertView.setTag(holder);
		}
		else
		{
			holder = (GroupViewHolder) convertView.getTag();
		}
		ContactData contact = mContacts.get(groupPosition);
		holder.mTxtName.setText(contact.fullName);

		// In assigned-only lists names are always white. Otherwise a contact with any gesture is
		// orange (#FF7F00) and the rest are white.
		if (mIsAssignedOnly)
		{
			holder.mTxtName.setTextColor(Color.WHITE);
		}
		else
		{
			this.countGestureForContact(contact);
			if (contact.hasAnyGesture)
			{
				holder.mTxtName.setTextColor(Color.parseColor("#FF7F00"));
			}
			else
			{
				holder.mTxtName.setTextColor(Color.WHITE);
			}
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	@Override
	public boolean isEmpty()
	{
		return mContacts.isEmpty();
	}

	@Override
	public void onGroupCollapsed(int groupPosition)
	{
	}

	@Override
	public void onGroupExpanded(int groupPosition)
	{
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer)
	{
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
	}
}
