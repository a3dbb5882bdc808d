/*
 * Builds a grid-like list of the visible child groups of one parent group. The constructor queries
 * Groups joined with their optional images and stores the groups in a flat array of cells, padded
 * so that each list line holds Setting.groupsColumn cells. On first use, getView inflates one line
 * with up to eight group boxes and caches them in a LayoutView tag. It then fills box k of line p
 * from cell p * groupsColumn + k through setBoxInfo. Tapping a box opens either the materials of
 * that group or, when the group has children, a new GroupsActivity with the group stored in
 * GroupsActivity.Parent; destroy releases the loaded bitmaps.
 */
package com.taldavik.shoplibs;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mhm.arbsqlserver.ArbDbCursor;
import com.mhm.arbsqlserver.ArbSQLGlobal;
import com.mhm.arbstandard.ArbConvert;

@SuppressWarnings("ConstantConditions")
public class AdapterGroups extends BaseAdapterShop
{
	/**
	 * Number of list lines, not of groups; getCount reports it, so each adapter item is a whole
	 * line of boxes.
	 */
	private int rowCount = 0;
	/**
	 * Flat cell array of length rowCount * Setting.groupsColumn; cells after the last group are
	 * null and render as blank boxes.
	 */
	private AppClass.TGroupRow row[]; 	// one cell per group box

	/**
	 * Background colour given to blank cells so they blend into the screen, while colorBord frames
	 * filled cells.
	 */
	private int colorDefault = 0;
	private int colorBord = 0;	

	/**
	 * Loads only groups with IsView = 1 under the given parent, ordered by Ord then Number, so
	 * cell order is display order, left to right and line by line. Any failure is logged as
	 * Error001 and leaves rowCount and row as far as they got.
	 */
	public AdapterGroups(BaseActivity act_, String guid) //----------------------------------------
	{
		try
		{			
			colorDefault = act_.getResources().getColor(R.color.background);
			colorBord = act_.getResources().getColor(R.color.bord_button);
			act = act_;	

			String sql = 
				" select Groups.GUID, Number, Name, LatinName, IsImage, Images.Data from Groups " +
				" left join Images on Images.GUID = Groups.GUID " +
				" where IsView = 1 and ParentGUID = '" + guid + "'" +
				" order by Ord, Number ";

			// The cursor is closed in the finally block below even when reading a row throws.
			ArbDbCursor c = Global.con.rawQuery(sql);
			try
			{
				// number of list lines, each holding Setting.groupsColumn groups
				rowCount = ArbConvert.GetCount(c.getCountRow(), Setting.groupsColumn);

				// instantiate rows array
				row = new AppClass.TGroupRow[rowCount * Setting.groupsColumn];

				// Read each group and fill the rows array
				int i = -1;
				// i ends at the last filled index. For example, with 7 groups and 3 columns, if
				// GetCount rounds up then rowCount is 3 and the array holds 9 cells; i stops at 6
				// and cells 7 and 8 are cleared below.
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
				{
					i++;
					row[i] = new AppClass.TGroupRow();
					row[i].GUID = c.getStr("GUID");
					row[i].name = c.getStr("Name");
					row[i].latinName = c.getStr("LatinName");
					row[i].isImage = c.getBool("IsImage");
					// A broken image blob is logged and the group falls back to having no image,
					// so one bad picture does not stop the remaining groups from loading.
					if (row[i].isImage)
					{
						try
						{
							row[i].bmp = c.getBitmap("Data");
						}
						catch (Exception e)
						{
							Global.addError("Error010", e);
							row[i].isImage = false;
						}
					}
				}
				
				// empty cells of the last line
				for (i = i + 1; i < rowCount * Setting.groupsColumn; i++)
				{
					row[i] = null;
				}
			}
			finally
			{
				if (c != null) c.close();
			}			
		}
		catch (Exception e)
		{
			Global.addError("Error001", e);
		}
	}

	@Override
	public int getCount() //-----------------------------------------------------------------------
	{
		return rowCount;
	}

	/**
	 * Returns the position itself, not a group object.
	 */
	@Override
	public Object getItem(int position) //---------------------------------------------------------
	{
		return position;
	}

	@Override
    public long getItemId(int position) // -------------------------------------------------------
	{
		return position;
	}

	/**
	 * Inflates one box_groups view and collects its child views. linearBorder and linearIn stay
	 * unset here and are filled by getView from the line layout; on failure this logs Error040 and
	 * returns null.
	 */
	private BoxGroups GetBoxGroups() // -----------------------------------------------------------
	{
		try
		{
			View view = act.getLayoutInflater().inflate(R.layout.box_groups, null);
			BoxGroups box = new BoxGroups();
			box.linearGroups = view.findViewById(R.id.linearGroup);
			box.textName = view.findViewById(R.id.textName);
			box.imageView = view.findViewById(R.id.imageView);
			box.textDetails = view.findViewById(R.id.textDetails);
			return box;
		}
		catch (Exception e)
		{
			Global.addError("Error040", e);
		}
		return null;
	}
	
	/**
	 * Writes one cell into a box. Because line views are recycled, each call overwrites the text,
	 * image, tag, listener and visibility left by the previous cell. The tag carries the cell
	 * index that group_click reads back.
	 */
	public void setBoxInfo(BoxGroups box, AppClass.TGroupRow row_, int index) //--------------------
	{	
		try
		{		
			if (row_ != null)
			{
				box.textName.setText(row_.getName());
				
				box.linearGroups.setTag(index);
				box.linearGroups.setOnClickListener(new group_click());

				box.textDetails.setTag(index);
				box.textDetails.setOnClickListener(new group_click());
				
				box.linearGroups.setBackgroundResource(R.drawable.button); 			
				box.linearBorder.setBackgroundColor(colorBord);
				
				// Uses the stored bitmap only while it exists; after destroy clears bmp, the box
				// shows the cart drawable instead.
				if (row_.isImage && row_.bmp != null)
				{
					box.imageView.setImageBitmap(row_.bmp);
				}
				else
				{
					box.imageView.setImageResource(R.drawable.cart);
				}
				
				box.textDetails.setVisibility(View.VISIBLE);
				setStyleButton(box.textDetails);
			}
			else
			{
				// Blank padding cell: tag -1 makes group_click ignore taps, and the details text
				// is taken out of the layout.
				box.textName.setText("");
				box.imageView.setImageResource(R.drawable.cart_null);
				box.linearGroups.setTag(-1);
				box.linearGroups.setOnClickListener(new group_click());
				
				box.linearGroups.setBackgroundColor(colorDefault);
				box.linearBorder.setBackgroundColor(colorDefault);
				box.linearIn.setBackgroundColor(colorDefault);

				box.textDetails.setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{
			Global.addError("Error049", e);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) // ----------------------
	{		
		try
		{
			// inflate the layout
			LayoutInflater inflater = act.getLayoutInflater();

			LayoutView listLayout;
			// First use of a line view: inflates list_groups and places one box in each slot up to
			// Setting.groupsColumn. Slots 2 to 8 are made visible only when that many columns are
			// configured, so eight columns is the most this layout serves.
			if (convertView == null)
			{
				listLayout = new LayoutView();
				convertView = inflater.inflate(R.layout.list_groups, null);
				listLayout.BoxGroups1 = GetBoxGroups();
				listLayout.BoxGroups1.linearBorder = convertView.findViewById(R.id.linearGroups1);
				listLayout.BoxGroups1.linearIn = convertView.findViewById(R.id.linearGroupsIn1);
				listLayout.BoxGroups1.linearIn.addView(listLayout.BoxGroups1.linearGroups);

				if (Setting.groupsColumn >= 2)
				{
					listLayout.BoxGroups2 = GetBoxGroups();
					listLayout.BoxGroups2.linearBorder = convertView.findViewById(R.id.linearGroups2);
					listLayout.BoxGroups2.linearIn = convertView.findViewById(R.id.linearGroupsIn2);
					listLayout.BoxGroups2.linearIn.addView(listLayout.BoxGroups2.linearGroups);
					convertView.findViewById(R.id.linearGroups2).setVisibility(View.VISIBLE);
				}

				if (Setting.groupsColumn >= 3)
				{
					listLayout.BoxGroups3 = GetBoxGroups();
					listLayout.BoxGroups3.linearBorder = convertView.findViewById(R.id.linearGroups3);
					listLayout.BoxGroups3.linearIn = convertView.findViewById(R.id.linearGroupsIn3);
					listLayout.BoxGroups3.linearIn.addView(listLayout.BoxGroups3.linearGroups);
					convertView.findViewById(R.id.linearGroups3).setVisibility(View.VISIBLE);
				}

				if (Setting.groupsColumn >= 4)
				{
					listLayout.BoxGroups4 = GetBoxGroups();
					listLayout.BoxGroups4.linearBorder = convertView.findViewById(R.id.linearGroups4);
					listLayout.BoxGroups4.linearIn = convertView.findViewById(R.id.linearGroupsIn4);
					listLayout.BoxGroups4.linearIn.addView(listLayout.BoxGroups4.linearGroups);
					convertView.findViewById(R.id.linearGroups4).setVisibility(View.VISIBLE);
				}

				if (Setting.groupsColumn >= 5)
				{
					listLayout.BoxGroups5 = GetBoxGroups();
					listLayout.BoxGroups5.linearBorder = convertView.findViewById(R.id.linearGroups5);
					listLayout.BoxGroups5.linearIn = convertView.findViewById(R.id.linearGroupsIn5);
					listLayout.BoxGroups5.linearIn.addView(listLayout.BoxGroups5.linearGroups);
					convertView.findViewById(R.id.linearGroups5).setVisibility(View.VISIBLE);
				}

				if (Setting.groupsColumn >= 6)
				{
					listLayout.BoxGroups6 = GetBoxGroups();
					listLayout.BoxGroups6.linearBorder = convertView.findViewById(R.id.linearGroups6);
					listLayout.BoxGroups6.linearIn = convertView.findViewById(R.id.linearGroupsIn6);
					listLayout.BoxGroups6.linearIn.addView(listLayout.BoxGroups6.linearGroups);
					convertView.findViewById(R.id.linearGroups6).setVisibility(View.VISIBLE);
				}

				if (Setting.groupsColumn >= 7)
				{
					listLayout.BoxGroups7 = GetBoxGroups();
					listLayout.BoxGroups7.linearBorder = convertView.findViewById(R.id.linearGroups7);
					listLayout.BoxGroups7.linearIn = convertView.findViewById(R.id.linearGroupsIn7);
					listLayout.BoxGroups7.linearIn.addView(listLayout.BoxGroups7.linearGroups);
					convertView.findViewById(R.id.linearGroups7).setVisibility(View.VISIBLE);
				}

				if (Setting.groupsColumn >= 8)
				{
					listLayout.BoxGroups8 = GetBoxGroups();
					listLayout.BoxGroups8.linearBorder = convertView.findViewById(R.id.linearGroups8);
					listLayout.BoxGroups8.linearIn = convertView.findViewById(R.id.linearGroupsIn8);
					listLayout.BoxGroups8.linearIn.addView(listLayout.BoxGroups8.linearGroups);
					convertView.findViewById(R.id.linearGroups8).setVisibility(View.VISIBLE);
				}

				// The holder is stored as the tag, so recycled views skip inflation and the
				// findViewById lookups.
				convertView.setTag(listLayout);
			}
			else
			{
				listLayout = (LayoutView) convertView.getTag();
			}

			position = position * Setting.groupsColumn;

			setBoxInfo(listLayout.BoxGroups1, row[position], position);

			if (Setting.groupsColumn >= 2)
			{
				setBoxInfo(listLayout.BoxGroups2, row[position + 1], position + 1);
			}

			if (Setting.groupsColumn >= 3)
			{
				setBoxInfo(listLayout.BoxGroups3, row[position + 2], position + 2);
			}

			if (Setting.groupsColumn >= 4)
			{
				setBoxInfo(listLayout.BoxGroups4, row[position + 3], position + 3);
			}

			if (Setting.groupsColumn >= 5)
			{
				setBoxInfo(listLayout.BoxGroups5, row[position + 4], position + 4);
			}

			if (Setting.groupsColumn >= 6)
			{
				setBoxInfo(listLayout.BoxGroups6, row[position + 5], position + 5);
			}

			if (Setting.groupsColumn >= 7)
			{
				setBoxInfo(listLayout.BoxGroups7, row[position + 6], position + 6);
			}

			if (Setting.groupsColumn >= 8)
			{
				setBoxInfo(listLayout.BoxGroups8, row[position + 7], position + 7);
			}
		}
		catch (Exception e)
		{
			Global.addError("Error052", e);
		}
		// After logging Error052, the partly filled or original convertView is still returned.
		return convertView;
	}

	/**
	 * Handles taps on a filled box or on its details text, using the cell index stored in the
	 * view's tag.
	 */
	private class group_click implements View.OnClickListener // ----------------------------------
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				int position = (Integer)v.getTag();
				// Skips blank cells (tag -1), null cells and groups whose GUID is empty or equals
				// ArbSQLGlobal.zeroGuid.
				if(position >= 0)
					if(row[position] != null)
						if (!row[position].GUID.equals("") &&
								!row[position].GUID.equals(ArbSQLGlobal.zeroGuid))
						{
							// Counts the groups whose parent is this group, to decide whether it
							// is a leaf.
							long i_groups = Global.con.getCount("groups",
									"ParentGUID = '" + row[position].GUID + "'");

							// leaf group opens its materials, otherwise its subgroups
							if (i_groups == 0)
							{
								Global.showMatsActivity(act, row[position].getName(),
										row[position].GUID, "", "", "");
							}
							else
							{
									// Parent is set before startActivity so the new GroupsActivity
									// can read which group to show.
									GroupsActivity.Parent = row[position];
									act.startActivity(new Intent(act, GroupsActivity.class));
							}
						}
			}
			catch (Exception e)
			{
				Global.addError("Error043", e);
			}
		}
	}

	/**
	 * Holder for one line view; BoxGroups2 to BoxGroups8 stay null when fewer columns are
	 * configured.
	 */
	private class LayoutView
	{
		BoxGroups BoxGroups1;
		BoxGroups BoxGroups2;
		BoxGroups BoxGroups3;
		BoxGroups BoxGroups4;
		BoxGroups BoxGroups5;
		BoxGroups BoxGroups6;
		BoxGroups BoxGroups7;
		BoxGroups BoxGroups8;
	}

	/**
	 * Views of one group box: linearGroups is the inflated box, linearIn is the slot it is added
	 * to, and linearBorder is that slot's outer frame.
	 */
	private class BoxGroups
	{
		LinearLayout linearGroups;
		LinearLayout linearBorder;
		LinearLayout linearIn;
		TextView textName;
		ImageView imageView;
		TextView textDetails;
	}

	/**
	 * Frees each loaded bitmap and drops the reference, so a later getView shows the default
	 * drawable rather than a freed bitmap. If row was never created, the resulting exception is
	 * logged as Error055.
	 */
	public void destroy() // ----------------------------------------------------------------------
	{
		try
		{
			for (int i = 0; i < row.length; i++)
			{
				if (row[i] != null)
				{
					if (row[i].isImage && row[i].bmp != null)
					{
						Global.freeBitmap(row[i].bmp);
						row[i].bmp = null;
					}
				}
			}
		}
		catch (Exception e)
		{
			Global.addError("Error055", e);
		}
	}
}
