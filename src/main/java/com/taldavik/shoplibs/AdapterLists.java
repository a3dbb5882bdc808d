/*
 * Shows the lines of the shopping cart, or of the last saved bill when isLastBill is set, each
 * with material name, quantity, unit, notes, image, price and line total. The constructor reads
 * ShopItems or HistoryItems, joined with Materials and Images, into the row array and hooks item
 * clicks on the given ListView. The plus, minus and remove buttons edit ShopItems directly and
 * mirror quantity changes in row. refresh then recalculates totals through the activity and
 * redraws the list. getTotal and getTotalQty sum the in-memory rows, so they reflect button edits
 * without a new query.
 */
package com.taldavik.shoplibs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mhm.arbsqlserver.ArbDbCursor;
import com.mhm.arbstandard.ArbFormat;

@SuppressWarnings("ConstantConditions")
public class AdapterLists extends BaseAdapter
{
	/**
	 * Number of filled entries in row; it bounds the loops below and is public, so outside code
	 * can read it.
	 */
	public int rowCount = 0;
	private AppClass.TListRow row[]; 				// list items
	private ListsActivity act;

	/**
	 * Last tapped list position, -1 until the first tap.
	 */
	private int selectRow = -1;
	/**
	 * Selects HistoryItems instead of ShopItems and hides the editing buttons.
	 */
	private boolean isLastBill = false;
	private int colorDefault = 0;
	
	/**
	 * Each CASE picks the column set that matches the line's chosen unit. Unity values 1 to 4
	 * select the columns numbered 2 to 5, and any other value selects the base columns with a
	 * factor of 1; for example, Unity 2 reads Consumer3, Wholesale3, Unit3 and Unit3Fact.
	 */
	public AdapterLists(ListsActivity act_, ListView list, boolean isLastBill_) //------------------------------------------
	{			
		try
		{		
			colorDefault = act_.getResources().getColor(R.color.background);				
			isLastBill = isLastBill_;
			act = act_;
			 
			// String sql for get info list_shop rows
			String sql = 
					" select it.Number, it.GUID, MaterialGUID, Materials." + Global.getFieldName1() + " as Name, it.Qty, it.Notes " +

							" ,case it.Unity " +
							"   When 1 then Materials.Consumer2 " +
							"   When 2 then Materials.Consumer3 " +
							"   When 3 then Materials.Consumer4 " +
							"   When 4 then Materials.Consumer5 " +
							"   else Materials.Consumer " +
							" end as Price " + 
							
							" ,case it.Unity " +
							"   When 1 then Materials.Wholesale2 " +
							"   When 2 then Materials.Wholesale3 " +
							"   When 3 then Materials.Wholesale4 " +
							"   When 4 then Materials.Wholesale5 " +
							"   else Materials.Wholesale " +
							" end as Wholesale " + 
							
							" ,case it.Unity " +
							"   When 1 then Materials.Unit2 " +
							"   When 2 then Materials.Unit3 " +
							"   When 3 then Materials.Unit4 " +
							"   When 4 then Materials.Unit5 " +
							"   else Materials.Unity " +
							" end as UnityName " + 
							
							" ,case it.Unity " +
							"   When 1 then Materials.Unit2Fact " +
							"   When 2 then Materials.Unit3Fact " +
							"   When 3 then Materials.Unit4Fact " +
							"   When 4 then Materials.Unit5Fact " +
							"   else 1 " +
							" end as Fact " +

							", Materials.IsImage , Images.Data ";

			// Both tables are aliased as it, so the shared select list and joins work for either
			// source.
			if (isLastBill)
				sql = sql + " from HistoryItems as it ";
			else
				sql = sql + " from ShopItems as it ";

			sql = sql +	" inner join Materials on Materials.GUID = MaterialGUID " +
					" left join Images on Images.GUID = Materials.GUID " +
					" order by it.Number";

			// The cursor is closed in the finally block even if reading a row throws.
			ArbDbCursor c = Global.con.rawQuery(sql);
			try
			{			
				// count rows
				rowCount = c.getCountRow();

				// instantiate rows array
				row = new AppClass.TListRow[rowCount];
				 
				// Read each item and fill the rows array
				int i =-1;				
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
				{	
					i++;
					row[i] = new AppClass.TListRow();
					row[i].num = c.getInt("Number");	
					row[i].GUID = c.getStr("GUID");
					row[i].MatGUID = c.getStr("MaterialGUID");
					row[i].name = c.getStr("Name");
					row[i].qty = c.getDouble("Qty");

					// The wholesale price is used when the user's default price is 1; otherwise
					// the consumer price for the chosen unit is used.
					if (Global.userInfo.defPrice == 1)
						row[i].price = c.getDouble("Wholesale");
					else row[i].price = c.getDouble("Price");

					row[i].unity = c.getStr("UnityName");
					row[i].fact = c.getDouble("Fact");
					row[i].notes = c.getStr("Notes");
					row[i].isImage = c.getBool("IsImage");

					// With no customer selected and prices hidden for the company type, the price
					// is zeroed, so the totals come out as 0 too.
					if (Setting.customerGUID.equals("") && TypeApp.typeCompany.isHidePrice)
						row[i].price = 0;

					// A broken image blob is logged and the line falls back to having no image, so
					// loading continues.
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
			}				
			finally
			{
				if (c != null) c.close();
			}
		} 
		catch (Exception e)
		{ 
			Global.addError("Error007", e);
		} 

		
		// Registered even when loading failed; a tap stores the position and redraws the list.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v,int position, long id)
			{
				selectRow = position;
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getCount() //-----------------------------------------------------------------------
	{
		return rowCount;
	}

	@Override
	public Object getItem(int position) //---------------------------------------------------------
	{
		return position;
	}

	@Override
	public long getItemId(int position) //---------------------------------------------------------
	{
		return position;
	}
	
	/**
	 * Fills one cart line; the holder stored in the tag keeps the found views across recycled
	 * rows.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) //-----------------------
	{		
		try
		{
			// inflate the layout
			LayoutInflater inflater = act.getLayoutInflater();
	
			try
			{		
				LayoutView listLayout;
				if (convertView == null)
				{			
					listLayout = new LayoutView();
					convertView = inflater.inflate(R.layout.box_list, null);
					listLayout.textName = convertView.findViewById(R.id.textName); 
					listLayout.textQty = convertView.findViewById(R.id.textQty);
					listLayout.textPrice = convertView.findViewById(R.id.textPrice);
					listLayout.textTotal = convertView.findViewById(R.id.textTotal);
					listLayout.textUnity = convertView.findViewById(R.id.textUnity);
					listLayout.textNotes = convertView.findViewById(R.id.textNotes);

					listLayout.imageView = convertView.findViewById(R.id.imageView);
					listLayout.imageRemove = convertView.findViewById(R.id.imageRemove);
					listLayout.imageDecreased = convertView.findViewById(R.id.imageDecreased);
					listLayout.imagePlus = convertView.findViewById(R.id.imagePlus);

					listLayout.imageRemove.setVisibility(View.VISIBLE);

					convertView.setTag(listLayout);
				}
				else
				{
					listLayout = (LayoutView) convertView.getTag();
				}
					

				listLayout.textName.setText(row[position].name);
				listLayout.textQty.setText(ArbFormat.Qty(row[position].qty));
				// When prices are hidden, the currency code is shown with a question mark instead
				// of amounts.
				if (Setting.customerGUID.equals("") && TypeApp.typeCompany.isHidePrice)
				{
					listLayout.textPrice.setText(TypeApp.typeCompany.priceCode + " ?");
					listLayout.textTotal.setText(TypeApp.typeCompany.priceCode + " ?");
				}
				else
				{
					// The line total is price times quantity; for example, a price of 3.5 with
					// quantity 2 shows 7.
					listLayout.textPrice.setText(TypeApp.typeCompany.priceCode + " " + ArbFormat.Price(row[position].price));
					listLayout.textTotal.setText(TypeApp.typeCompany.priceCode + " " + ArbFormat.Price(row[position].price * row[position].qty));
				}

				listLayout.textNotes.setText(row[position].notes);
				// Notes take no space when empty.
				if (row[position].notes.equals("")) listLayout.textNotes.setVisibility(View.GONE);
				else listLayout.textNotes.setVisibility(View.VISIBLE);


				// Unit and factor are shown only for non-base units; for example, a unit with
				// factor 12 reads as its name followed by (12).
				if (row[position].fact != 1) 
				{
					listLayout.textUnity.setText(row[position].unity + " (" + ArbFormat.Qty(row[position].fact) + ")");
					listLayout.textUnity.setVisibility(View.VISIBLE);				
				}
				else listLayout.textUnity.setVisibility(View.GONE);

				// The row index travels in each button's tag so the click handlers know which line
				// to change.
				listLayout.imageRemove.setTag(position);
				listLayout.imageRemove.setOnClickListener(new remove_click());

				listLayout.imageDecreased.setTag(position);
				listLayout.imageDecreased.setOnClickListener(new decreased_click());

				listLayout.imagePlus.setTag(position);
				listLayout.imagePlus.setOnClickListener(new plus_click());

				// Saved bills are read-only, so all three buttons are hidden.
				if (isLastBill)
				{
					listLayout.imageRemove.setVisibility(View.GONE);
					listLayout.imageDecreased.setVisibility(View.GONE);
					listLayout.imagePlus.setVisibility(View.GONE);
				}

				if (row[position].isImage && row[position].bmp != null)
					listLayout.imageView.setImageBitmap(row[position].bmp);
				else
					listLayout.imageView.setImageResource(R.drawable.cart);
			} 
			catch (Exception e)
			{ 
				Global.addError("Error008", e);
			}	 
			// The inner catch still lets the view be returned; only an error before it, such as
			// getting the inflater, leads to null.
			return convertView;
		}
		catch (Exception e)
		{
			Global.addError("Error045", e);
		}
		 
		return null;
	}
	
	/**
	 * Sums the quantities of all rows as held in memory, including button edits.
	 */
	public double getTotalQty() // ----------------------------------------------------------------
	{	
		double val = 0;
		try
		{
			for (int i = 0; i < rowCount; i++)
			{
				val = val + row[i].qty;
			}
		}
		catch (Exception e)
		{
			Global.addError("Error046", e);
		}
		return val; 		
	}

	/**
	 * Sums price times quantity over all rows; for example, 2 x 3.5 plus 1 x 10 gives 17, and
	 * hidden prices were zeroed, giving 0.
	 */
	public double getTotal()
	{
		double val = 0;
		try
		{
			for (int i = 0; i < rowCount; i++)
			{
				val = val + (row[i].price * row[i].qty);
			}
		}
		catch (Exception e)
		{
			Global.addError("Error046", e);
		}
		return val;
	}

	/**
	 * Posts to the UI thread so the activity's totals and the list update together after a button
	 * changed a quantity.
	 */
	public void refresh() //----------------------------------------------------------------------
	{		
		act.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				try
				{
					act.reloadTotal();
					notifyDataSetChanged();
				}
				catch (Exception e)
				{
					Global.addError("Error046", e);
				}
			}
		});
	}
	
	private class plus_click implements View.OnClickListener //-----------------------------------
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				int position = (Integer)v.getTag();
				if (position >= 0)
				{
					if (row[position] != null)
					{
						// The stored quantity is updated first and the in-memory one second, so if
						// the update throws, the shown value stays as it was.
						String sql = " update ShopItems set Qty = Qty + 1 " +
								" where GUID = '" + row[position].GUID + "'";

						Global.con.execSQL(sql);
						row[position].qty = row[position].qty + 1;

						refresh();
					}
				}				
			}
			catch (Exception e)
			{
				Global.addError("Error046", e);
			}
		}
	}
	
	private class decreased_click implements View.OnClickListener //------------------------------
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				int position = (Integer)v.getTag();
				if (position >= 0)
				{
					// Quantity stops at 1 through this button; taking a line out is left to the
					// remove button.
					if (row[position] != null && row[position].qty > 1)
					{
						String sql = " update ShopItems set Qty = Qty - 1 " +
							" where GUID = '" + row[position].GUID + "'";

						Global.con.execSQL(sql);
						row[position].qty = row[position].qty - 1;
						
						refresh();			
					}
				}				
			}
			catch (Exception e)
			{
				Global.addError("Error046", e);
			}
		}
	}
	
	private class remove_click implements View.OnClickListener //---------------------------------
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				int position = (Integer)v.getTag();
				if (position >= 0)
				{
					if (row[position] != null )
					{
						// After deleting, the activity reloads the list instead of this adapter
						// editing row, since the array has a fixed size.
						String sql = " delete from ShopItems where GUID = '" + row[position].GUID + "'";
						Global.con.execute(sql);
						act.reloadList(position);
					}
				}				
			}
			catch (Exception e)
			{
				Global.addError("Error046", e);
			}
		}
	}
	
	private class LayoutView //-------------------------------------------------------------------
	{
		TextView textName;
		TextView textQty;
		TextView textPrice;
		TextView textTotal;
		TextView textNotes;
		TextView textUnity;
		ImageView imageView;
		ImageView imageRemove;
		ImageView imageDecreased;
		ImageView imagePlus;
	}

	/**
	 * Frees each loaded bitmap and clears the reference, so later drawing falls back to the cart
	 * drawable; errors are logged as Error055.
	 */
	public void destroy()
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
