/*
 * Loads the active branches from the local database, with any stored image, into an array when the
 * adapter is built, and shows each branch's name and picture as a list row. The constructor also
 * attaches a click listener to the given ListView, and a click opens a dialog with the branch's
 * contact details, image and map link. The dialog field holds the open dialog: close_click cancels
 * it, and maps_click opens a maps URL for the branch tagged on the map icon. Exceptions are passed
 * to Global.addError and are not rethrown.
 */
package com.taldavik.shoplibs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mhm.arbsqlserver.ArbDbCursor;

public class AdapterBranches extends BaseAdapter{
    /**
     * Number of filled Row entries and the count given to the list. It stays 0 if the constructor
     * fails before the loop ends, so the list shows empty.
     */
    private int RowCount = 0;
    /**
     * Sized to the query's rows in the constructor; RowCount says how many of them are filled.
     */
    private AppClass.TBranchRow Row[] = new AppClass.TBranchRow[100];
    /**
     * Activity given to the constructor, used to inflate rows, build the dialog and read string
     * resources.
     */
    private Activity Act;
    /**
     * The last dialog opened by ShowBranches, kept so it can be cancelled before a new one opens
     * or by close_click.
     */
    private Dialog dialog;

    public AdapterBranches(final Activity act, ListView listView) {
        try {
            Act = act;
            // Global.getFieldName1() supplies the column read as Name. The left join keeps
            // branches that have no Images row, and rows are ordered by Ord, then Number.
            String s = " select Branches.GUID, Number, " + Global.getFieldName1() + " as Name, Address, Email," +
                    " Phone, Mobile, Notes, IsImage, Latitude, Longitude, Images.Data from Branches " +
                    " left join Images on Images.GUID = Branches.GUID " +
                    " where IsActive = 1 " +
                    " order by Ord, Number";
            ArbDbCursor c = Global.con.rawQuery(s);
            // Sized exactly to the query's row count, so every index the loop writes exists.
            Row = new AppClass.TBranchRow[c.getCountRow()];
            try {
                // Starts at -1 so the pre-increment writes index 0 first. With three rows i ends
                // at 2 and RowCount becomes 3; with none, i stays -1 and RowCount is 0.
                int i = -1;
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    i++;
                    Row[i] = new AppClass.TBranchRow();
                    Row[i].Guid = c.getStr("GUID");
                    Row[i].Name = c.getStr("Name");
                    Row[i].Address = c.getStr("Address");
                    Row[i].Email = c.getStr("Email");
                    Row[i].Phone = c.getStr("Phone");
                    Row[i].Mobile = c.getStr("Mobile");
                    Row[i].Notes = c.getStr("Notes");
                    Row[i].Latitude = c.getDouble("Latitude");
                    Row[i].Longitude = c.getDouble("Longitude");
                    Row[i].IsImage = c.getBool("IsImage");
                    // If reading the bitmap fails, the error is logged and IsImage is cleared, so
                    // the list row and the dialog fall back to the company drawable.
                    if (Row[i].IsImage) {
                        try {
                            Row[i].bmp = c.getBitmap("Data");
                        } catch (Exception ex) {
                            Global.addError("Error010",ex);
                            Row[i].IsImage = false;
                        }
                    }
                }
                RowCount = i + 1;
            } finally {if (c != null) c.close();}

            // Registered only after Row is filled. The click position indexes Row directly, the
            // same way getView does.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ShowBranches(Row[position]);
                }
            });
        } catch (Exception ex) {
            Global.addError("Error024",ex);
        }
    }//AdapterBranches

    public int getCount() {
        return RowCount;
    }
    /**
     * Returns the position, not the branch, so branch data is reached only through Row.
     */
    public Object getItem(int position) {
        return position;
    }
    public long getItemId(int position) {
        return position;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        try {
            LayoutInflater inflater = Act.getLayoutInflater();
            LayoutView holder;
            // A new view is inflated and its child views are stored in a LayoutView tag. A
            // recycled view reads them back from the tag, so findViewById runs once per inflated
            // view.
            if (convertView == null) {
                holder = new LayoutView();
                vi = inflater.inflate(R.layout.box_branches, null);
                holder.textName = vi.findViewById(R.id.textName);
                holder.imageView = vi.findViewById(R.id.imageView);
                vi.setTag(holder);
            } else
                holder = (LayoutView) vi.getTag();

            holder.textName.setText(Row[position].Name);
            // Both conditions are checked because IsImage can be true while no bitmap was read.
            if (Row[position].IsImage && Row[position].bmp != null)
                holder.imageView.setImageBitmap(Row[position].bmp);
            else
                holder.imageView.setImageResource(R.drawable.company);
        } catch (Exception ex) {
            Global.addError("Error000",ex);
        }
        return vi;
    }


    private class LayoutView {
        TextView textName;
        ImageView imageView;
    }

    private void ShowBranches(AppClass.TBranchRow row) {
        try {
            // Cancels any dialog still showing, so only the newest branch's details stay on
            // screen.
            if (dialog != null && dialog.isShowing()) dialog.cancel();
            dialog = new Dialog(Act);
            dialog.setContentView(R.layout.branches_info);
            dialog.setTitle(row.Name);

            ((TextView) dialog.findViewById(R.id.textName)).setText(row.Name);

            TextView t = dialog.findViewById(R.id.textAddress);
            t.setText(Act.getResources().getString(R.string.address) + ": " + row.Address);
            // A field with an empty value hides its whole line. The label text is set first either
            // way.
            if(row.Address.equals("")) t.setVisibility(View.GONE);

            t = dialog.findViewById(R.id.textEmail);
            t.setText(Act.getResources().getString(R.string.email) + ": " + row.Email);
            if(row.Email.equals("")) t.setVisibility(View.GONE);

            t = dialog.findViewById(R.id.textPhone);
            t.setText(Act.getResources().getString(R.string.phone) + ": " + row.Phone);
            if(row.Phone.equals("")) t.setVisibility(View.GONE);

            t = dialog.findViewById(R.id.textMobile);
            t.setText(Act.getResources().getString(R.string.mobile) + ": " + row.Mobile);
            if(row.Mobile.equals("")) t.setVisibility(View.GONE);

            t = dialog.findViewById(R.id.textNotes);
            t.setText(Act.getResources().getString(R.string.notes) + ": " + row.Notes);
            if(row.Notes.equals("")) t.setVisibility(View.GONE);

            ImageView iVImage = dialog.findViewById(R.id.imageView);
            if (row.IsImage && row.bmp != null)
                iVImage.setImageBitmap(row.bmp);
            else
                iVImage.setImageResource(R.drawable.company);

            dialog.findViewById(R.id.imageClose).setOnClickListener(new close_click());
            ImageView imageMaps = dialog.findViewById(R.id.imageMaps);
            // The row is stored in the tag so maps_click can read the coordinates from the clicked
            // view alone.
            imageMaps.setTag(row);
            imageMaps.setOnClickListener(new maps_click());
            // Hide the map link when the branch has no coordinates
            if(row.Latitude == 0 || row.Longitude == 0)
                (dialog.findViewById(R.id.linearMaps)).setVisibility(View.GONE);
            // Lets a touch outside the dialog dismiss it.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } catch (Exception ex) {
            Global.addError("Error000",ex);
        }
    }

    public class close_click implements View.OnClickListener {
        public void onClick(View view) {
            try {
                if (dialog != null && dialog.isShowing())
                    dialog.cancel();
            } catch (Exception ex) {
                Global.addError("Error000",ex);
            }
        }
    }

    public class maps_click implements View.OnClickListener {
        public void onClick(View view) {
            try {
                AppClass.TBranchRow r = (AppClass.TBranchRow) view.getTag();
                // Builds a URL of the form q=loc:lat,lng. For example, 31.5 and 34.45 give
                // q=loc:31.5,34.45.
                String geoUri = "http://maps.google.com/maps?q=loc:" + Double.toString(r.Latitude) + "," + Double.toString(r.Longitude);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                // The intent is started from Global.act, not from the adapter's Act.
                Global.act.startActivity(i);
            } catch (Exception ex) {
                Global.addError("Error029",ex);
            }
        }
    }

}
