/*
 * Lists local materials that match a caller's filter and lets a tap add one to the cart. The
 * constructor runs one query at once and fills the row array. Each row gets the unit and price
 * columns picked by the material's DefUnit, plus a picture when it has one. getView draws a row on
 * demand, and a list click calls addToCart. destroy recycles the pictures and must be called once
 * the screen ends.
 */
package com.taldavik.shoplibs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mhm.arbsqlserver.ArbDbCursor;
import com.mhm.arbstandard.ArbFormat;

/** The local Materials that match a filter, each with its default unit and price; a tap adds it to the cart. */
public class AdapterMats extends BaseAdapterShop {
    /**
     * Starts empty, so getCount returns 0 until the query fills it.
     */
    private AppClass.TListRow[] row = new AppClass.TListRow[0];

    /**
     * where is appended straight into the SQL and must start with its own "where"; args fill its ?
     * marks in order.
     */
    public AdapterMats(BaseActivity act_, ListView list, String where, Object... args) {
        act = act_;
        try {
            // DefUnit picks one of five unit columns. For example, DefUnit 2 gives Unit3,
            // Consumer3 and Wholesale3, while 0 or any value outside 1 to 4 falls back to Unity,
            // Consumer and Wholesale.
            String sql = " select Materials.GUID, Materials." + Global.getFieldName1() + " as Name, IsImage, Images.Data " +
                    " ,case DefUnit When 1 then Unit2 When 2 then Unit3 When 3 then Unit4 When 4 then Unit5 " +
                    "   else Unity end as UnityName " +
                    " ,case DefUnit When 1 then Consumer2 When 2 then Consumer3 When 3 then Consumer4 " +
                    "   When 4 then Consumer5 else Consumer end as Price " +
                    " ,case DefUnit When 1 then Wholesale2 When 2 then Wholesale3 When 3 then Wholesale4 " +
                    "   When 4 then Wholesale5 else Wholesale end as Wholesale " +
                    " from Materials left join Images on Images.GUID = Materials.GUID " + where +
                    " order by Ord, Number ";
            ArbDbCursor c = Global.con.rawQuery(sql, args);
            // The array is sized from the row count, and the loop fills it until the cursor passes
            // its last row.
            row = new AppClass.TListRow[c.getCountRow()];
            for (int i = 0; !c.isAfterLast(); c.moveToNext(), i++) {
                row[i] = new AppClass.TListRow();
                row[i].GUID = c.getStr("GUID");
                row[i].name = c.getStr("Name");
                row[i].unity = c.getStr("UnityName");
                // A user whose defPrice is 1 sees wholesale prices; any other value shows the
                // consumer price.
                row[i].price = c.getDouble(Global.userInfo.defPrice == 1 ? "Wholesale" : "Price");
                row[i].isImage = c.getBool("IsImage");
                // A picture is decoded only when IsImage is set; otherwise bmp stays null and
                // getView shows the cart drawable instead.
                if (row[i].isImage)
                    row[i].bmp = c.getBitmap("Data");
            }
            c.close();
        } catch (Exception e) {
            // A failure is logged and not rethrown, so the click listener below is still attached.
            Global.addError("Error111", e);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The click position indexes row directly, matching getItem and getItemId, which
                // both return the position.
                addToCart(row[position].GUID);
            }
        });
    }

    /** A cart line of the material in its default unit, quantity 1. */
    public static void addToCart(String matGUID) {
        // The new line's Number is the current maximum plus one (maximum 7 gives 8). Unity copies
        // the material's DefUnit. If no material has matGUID, the insert adds nothing, but the
        // message is still shown.
        Global.con.execSQL(" insert into ShopItems (Number, GUID, MaterialGUID, Qty, Unity, Notes) " +
                        " select ?, ?, GUID, 1, DefUnit, '' from Materials where GUID = ? ",
                Global.con.getValueMax("ShopItems", "Number", "") + 1, Global.newGuid(), matGUID);
        Global.showMes(R.string.added_to_cart);
    }

    @Override
    public int getCount() {
        return row.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = act.getLayoutInflater().inflate(R.layout.box_mats, null);
        ((TextView) convertView.findViewById(R.id.textName)).setText(row[position].name);
        ((TextView) convertView.findViewById(R.id.textUnity)).setText(row[position].unity);
        // The price is replaced by "code ?" only when no customer is logged in and the company
        // hides prices.
        if (Setting.customerGUID.equals("") && TypeApp.typeCompany.isHidePrice)
            ((TextView) convertView.findViewById(R.id.textPrice)).setText(TypeApp.typeCompany.priceCode + " ?");
        else
            ((TextView) convertView.findViewById(R.id.textPrice)).setText(
                    TypeApp.typeCompany.priceCode + " " + ArbFormat.Price(row[position].price));
        ImageView imageView = convertView.findViewById(R.id.imageView);
        if (row[position].bmp != null)
            imageView.setImageBitmap(row[position].bmp);
        else
            imageView.setImageResource(R.drawable.cart);
        return convertView;
    }

    /**
     * Recycles every loaded picture, so no row's bitmap may be drawn after this call.
     */
    public void destroy() {
        for (AppClass.TListRow r : row)
            if (r != null && r.bmp != null)
                Global.freeBitmap(r.bmp);
    }
}
