/*
 * Shows either the shopping cart (ShopItems) or the last sent bill (HistoryItems), chosen by
 * isLastBill, in a ListView fed by AdapterLists. reloadList syncs the listed materials from the
 * network on a worker thread, then builds the adapter and totals on the UI thread. Orders go out
 * through sendOrder or through the PayPal checkout inherited from PaypalActivity, which calls back
 * into confirmationPayment. In last-bill mode a one-shot Timer and refreshOrder call each other to
 * poll the bill's delivery state every 60,000 ms until finish clears isEnableOrderState.
 */
package com.taldavik.shoplibs;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mhm.arbbarcode.ArbBarcodeActivity;
import com.mhm.arbsqlserver.ArbDbCursor;
import com.mhm.arbstandard.ArbFormat;
import com.mhm.arbstandard.ArbInternet;

import java.util.Timer;
import java.util.TimerTask;

public class ListsActivity extends PaypalActivity {
	private AdapterLists adapter;
	/**
	 * Gates the state polling loop; it is set true only in last-bill mode, and checkOrderState and
	 * its posted task both test it.
	 */
	private boolean isEnableOrderState=false;
	/**
	 * True means rows, GUIDs and delivery state come from HistoryItems and the saved bill; false
	 * means the editable ShopItems cart.
	 */
	private boolean isLastBill=false;
	private TextView textTotal,textQty
			,textStateDelivery,textDelivery02;
	private ImageView imageDelivery00,imageDelivery01
			,imageDelivery02,imageDelivery03
			,imageDelivery04;
	private RadioButton radioAddress1,radioAddress2;
	private EditText editNotes;
	private Dialog dialogPay;


	/**
	 * Static, so it launches through Global.act rather than an instance; the scan result returns
	 * to that activity with request code 2.
	 */
	public static void showBarcode(){
		Intent intent = new Intent(Global.act, ArbBarcodeActivity.class);
		Global.act.startActivityForResult(intent,2);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lists);
		try	{
			Bundle bundle = getIntent().getExtras();
			// An explicit extra wins; otherwise the check below switches to last-bill mode when
			// the cart is empty and history has rows.
			isLastBill = bundle.getBoolean("isLastBill");
			// Without an explicit request, show the last bill when the cart is empty but history exists
			if (!isLastBill) {
				if (Global.con.getCount("ShopItems", "")==0 )  {
					if (Global.con.getCount("HistoryItems", "")>0)
						isLastBill=true;
				}
			}
			// These assign inherited fields that the PayPal checkout reads later.
			paypalClientID=TypeApp.typeCompany.paypalClientID;
			priceCode=TypeApp.typeCompany.priceCode;
			TextView textTitle=findViewById(R.id.textTitle);
			textTitle.setText(R.string.procurement_list);
			findViewById(R.id.linearSearch2).setVisibility(View.GONE);
			findViewById(R.id.linearBarcode).setVisibility(View.GONE);
			//---------------------------------------------------------Delivery
			textTotal=findViewById(R.id.textTotal);
			textQty=findViewById(R.id.textQty);
			imageDelivery00=findViewById(R.id.imageDelivery00);
			imageDelivery01=findViewById(R.id.imageDelivery01);
			imageDelivery02=findViewById(R.id.imageDelivery02);
			imageDelivery03=findViewById(R.id.imageDelivery03);
			imageDelivery04=findViewById(R.id.imageDelivery04);
			textDelivery02=findViewById(R.id.textDelivery02);
			textStateDelivery=findViewById(R.id.textStateDelivery);
			radioAddress1=findViewById(R.id.radioAddress1);
			radioAddress2=findViewById(R.id.radioAddress2);
			radioAddress1.setText(Global.userInfo.address1);
			radioAddress2.setText(Global.userInfo.address2);
			// The address choice is offered only when both addresses exist; otherwise
			// radioAddress2 stays unchecked and the address index sent is 0.
			if (Global.userInfo.address1.equals("") || Global.userInfo.address2.equals("")){
				findViewById(R.id.radioAddress).setVisibility(View.GONE);
			}
			editNotes=findViewById(R.id.editNotes);
			LinearLayout linearMenu=findViewById(R.id.linearMenu);
			linearMenu.setOnClickListener(new menu_click());
			Button butCheckout=findViewById(R.id.butCheckout);
			butCheckout.setOnClickListener(new checkout_click());
			Button butSend=findViewById(R.id.butSend);
			butSend.setOnClickListener(new send_click());
			setStyleButton(butCheckout);
			setStyleButton(butSend);
			if (isLastBill==true){
				butCheckout.setVisibility(View.GONE);
				butSend.setVisibility(View.GONE);
				textTitle.setText(R.string.last_invoice_sent);
				TextView textReference=findViewById(R.id.textReference);
				textReference.setText(getString(R.string.reference) +": "+Setting.referenceBill);
				// indexAddress 1 is the value sendOrder and confirmationPayment store when the
				// second address was chosen, so the saved choice is restored.
				if (Setting.indexAddress==1){
					radioAddress1.setChecked(false);
					radioAddress2.setChecked(true);
				}
				findViewById(R.id.layoutDelivery00).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutDelivery01).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutDelivery02).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutDelivery03).setVisibility(View.VISIBLE);
				// A null key listener makes the saved notes read-only in last-bill mode.
				editNotes.setKeyListener(null);
				editNotes.setText(Setting.paymentNotes);
				if (!Setting.referenceBill.equals(""))
					textReference.setVisibility(View.VISIBLE);
				isEnableOrderState=true;
				// The first state check runs 1*60*1000 = 60,000 ms after opening; later ones are
				// chained by refreshOrder.
				checkOrderState(1*60*1000);
				findViewById(R.id.linearCart).setVisibility(View.VISIBLE);
				// The same cart button refreshes the delivery state here, while in cart mode it
				// opens the last bill instead.
				findViewById(R.id.linearCart).setOnClickListener(new refresh_click());
				((ImageView)findViewById(R.id.imageCart)).setImageResource(R.drawable.refresh);
			}
			else {
				// Without a PayPal client id the checkout path cannot run, so only the send button
				// remains.
				if (TypeApp.typeCompany.paypalClientID.equals(""))
					butCheckout.setVisibility(View.GONE);
				findViewById(R.id.layoutDelivery00).setVisibility(View.GONE);
				findViewById(R.id.layoutDelivery01).setVisibility(View.GONE);
				findViewById(R.id.layoutDelivery02).setVisibility(View.GONE);
				findViewById(R.id.layoutDelivery03).setVisibility(View.GONE);
				if (Global.con.getCount("HistoryItems", "")>0){
					findViewById(R.id.linearCart).setVisibility(View.VISIBLE);
					findViewById(R.id.linearCart).setOnClickListener(new last_click());
					((ImageView)findViewById(R.id.imageCart)).setImageResource(R.drawable.last_title);
				}
			}
			if (TypeApp.typeCompany.isShowNote)
				findViewById(R.id.layoutNotes).setVisibility(View.VISIBLE);
			// -1 requests a full reload with network sync and no row selection.
			reloadList(-1);
			startPayment();
			reloadStyleTitle();
		}
		catch (Exception e){
			Global.addError("Error104", e);
		}
	}
	/**
	 * Returns false, after showing a message or opening the login, when the cart is empty or no
	 * customer is logged in; both send paths call it first.
	 */
	public boolean checkBeforeSend(){
		try {
			if (Global.con.getCount("ShopItems", "") == 0) {
				Global.showMes(R.string.there_are_no_material);
				return false;
			}
			if (Setting.customerGUID.equals("")) {
				new AppLogin(this);
				return false;
			}
		}
		catch (Exception e){
			Global.addError("Error058", e);
			return false;
		}
		return true;
	}
	/**
	 * Asks for camera permission, validates, then starts the inherited PayPal flow; it returns
	 * true even when that flow throws.
	 */
	public boolean clickPayment(){
		try {
			permissionCAMERA();
			if(checkBeforeSend()==false)
				return false;
			sendPayment();
		}
		catch (Exception e){
			Global.addError("Error059", e);
		}
		return true;
	}

	@Override
	public boolean sendOrder(String paymentBill, int payType) {
		try {
			if(checkBeforeSend()==false)
				return false;
			String paymentNotes=editNotes.getText().toString();
			// 0 selects the first address and 1 the second; the same encoding is stored by
			// Setting.setPayment.
			int index=0;
			if (radioAddress2.isChecked())
				index=1;
			Sync.sendBill(this,paymentBill,paymentNotes,index,payType);
			// Saves the bill id and notes with reference, response and amount left empty, unlike
			// confirmationPayment; last-bill mode later polls Setting.paymentBill.
			Setting.setPayment(paymentBill,"","","",paymentNotes,index);
			super.sendOrder(paymentBill, payType);
		}
		catch (Exception e){
			Global.addError("Error105", e);
		}
		return true;
	}

	/**
	 * Builds a comma-separated list of quoted GUIDs, e.g. rows A and B give 'A','B'; an empty
	 * table gives "", which reloadList treats as nothing to load.
	 */
	public String getListGUID(){
		try {
			String filter="";
			String sql = " select MaterialGUID from ShopItems ";
			if (isLastBill==true)
				sql = " select MaterialGUID from HistoryItems ";
			ArbDbCursor cur = Global.con.rawQuery(sql);
			try {
				cur.moveToFirst();
				while (cur.isAfterLast() == false) {
					// Only the first item goes in without a leading comma.
					if (filter.equals(""))
						filter = filter + "";
					else
						filter = filter + ",";
					filter = filter + "'" + cur.getStr(cur.getColumnIndex("MaterialGUID")) + "'";
					cur.moveToNext();
				}
			} finally {
				if (cur != null)
					cur.close();
			}
			return filter;
		}
		catch (Exception e){
			Global.addError("Error106",e);
		}
		return "";
	}
	/**
	 * indexRow -1 syncs materials and, in last-bill mode, fetches the bill state; a row index
	 * skips the network and only rebuilds and reselects. Nothing happens without network.
	 */
	public void reloadList(final int indexRow){
		try{
			if (ArbInternet.isNetworkAvailable(this)){
				final ProgressDialog progress = ProgressDialog.show(this, "",getString(R.string.login_wait), true);
				new Thread(){
					public void run(){
						try {
							AppClass.TStateWeb web=new AppClass.TStateWeb();
							if (indexRow==-1) {
								String filter=getListGUID();
								// Returning here skips the adapter rebuild, but the finally still
								// closes the progress dialog.
								if (filter.equals(""))
									return;
								Sync.network.syncMaterials("", "", "", filter);
								if (isLastBill == true) {
									web=Sync.network.checkStateBill(Setting.paymentBill);
								}
							}
							// Holds a default TStateWeb unless the state was fetched above.
							final AppClass.TStateWeb stateBill=web;
							// Views and the adapter are touched only on the UI thread.
							runOnUiThread(new Runnable(){
								public void run(){
									try {
										if (isLastBill==true){
											stateBill(stateBill);
										}
										ListView listLists=findViewById(R.id.listLists);
										adapter=new AdapterLists(ListsActivity.this,listLists,isLastBill);
										listLists.setAdapter(adapter);
										// The row is selected only when it lies within
										// 0..rowCount-1.
										if (adapter.rowCount>indexRow && indexRow>=0)
											listLists.setSelection(indexRow);
										reloadTotal();
									}
									catch (Exception e){
										Global.addError("Error047",e);
									}
								}
							});
						}
						catch (Exception e){
							Global.addError("Error051",e);
						}
						finally {
							progress.cancel();
						}
					}
				}.start();
			}
		}
		catch (Exception e){
			Global.addError("Error047",e);
		}
	}
	/**
	 * Needs the adapter built by reloadList; paymentAmount is the amount the PayPal checkout and
	 * confirmationPayment use.
	 */
	public void reloadTotal(){
		try{
			paymentAmount =adapter.getTotal();
			double totalQty =adapter.getTotalQty();
			// A guest sees the price code followed by "?" when the company hides prices.
			if (Setting.customerGUID.equals("") && TypeApp.typeCompany.isHidePrice){
				textTotal.setText(TypeApp.typeCompany.priceCode+" ?");
			}
			else
				textTotal.setText(TypeApp.typeCompany.priceCode+" "+ ArbFormat.Price(paymentAmount));
			textQty.setText(getString(R.string.total)+" ("+ ArbFormat.Qty(totalQty)+" "+getString(R.string.items).toLowerCase()+")");
		}
		catch (Exception e){
			Global.addError("Error060",e);
		}
	}
	private class refresh_click implements android.view.View.OnClickListener{
		public void onClick(View v) {
			try {
				refreshOrder();
			}
			catch (Exception e){
				Global.addError("Error024",e);
			}
		}
	}
	public class send_click implements android.view.View.OnClickListener{
		public void onClick(View v) {
			// Sending is blocked unless Setting.isWebReceive is set; each click makes a fresh GUID
			// as the bill id.
			if (!Setting.isWebReceive){
				Global.showMes(R.string.mes_not_send_request_now);
				return;
			}
			// With the choice enabled the user picks cash (0) or card (2) in showPayType;
			// otherwise payTypeDef is used.
			if (TypeApp.typeCompany.isShowPayType)
				showPayType(Global.newGuid());
			else
				sendOrder(Global.newGuid(),TypeApp.typeCompany.payTypeDef);
		}
	}

	public class checkout_click implements android.view.View.OnClickListener{
		public void onClick(View v) {
			// Same receive check as the send button before entering the PayPal path.
			if (!Setting.isWebReceive){
				Global.showMes(R.string.mes_not_send_request_now);
				return;
			}
			clickPayment();
		}
	}
	public void permissionCAMERA(){
		try {
			Global.act.checkPermission(Manifest.permission.CAMERA);
		} catch (Exception e) {
			Global.addError("Error107",e);
		}
	}
	/**
	 * State -1 marks a cancelled order; 0 to 4 light the steps cumulatively, e.g. state 2 lights
	 * images 00, 01 and 02 and shows approved_under_processing. Non-empty server notes replace the
	 * status text in every case.
	 */
	public void stateBill(final AppClass.TStateWeb stateBill){
		try{
			if (stateBill.state==-1){
				imageDelivery00.setImageResource(R.drawable.delivery_00_true);
				imageDelivery01.setImageResource(R.drawable.delivery_01_true);
				imageDelivery02.setImageResource(R.drawable.delivery_cancel);
				imageDelivery03.setImageResource(R.drawable.delivery_03_false);
				imageDelivery04.setImageResource(R.drawable.delivery_04_false);
				textDelivery02.setText(R.string.cancelling_order);
				textStateDelivery.setText(R.string.request_canceled_administration);
				if (!stateBill.notes.equals(""))
					textStateDelivery.setText(stateBill.notes);
				return;
			}
			imageDelivery00.setImageResource(R.drawable.delivery_00_true);
			if (stateBill.state>=1)
				imageDelivery01.setImageResource(R.drawable.delivery_01_true);
			else
				imageDelivery01.setImageResource(R.drawable.delivery_01_false);
			if (stateBill.state>=2)
				imageDelivery02.setImageResource(R.drawable.delivery_02_true);
			else
				imageDelivery02.setImageResource(R.drawable.delivery_02_false);
			if (stateBill.state>=3)
				imageDelivery03.setImageResource(R.drawable.delivery_03_true);
			else
				imageDelivery03.setImageResource(R.drawable.delivery_03_false);
			if (stateBill.state>=4)
				imageDelivery04.setImageResource(R.drawable.delivery_04_true);
			else
				imageDelivery04.setImageResource(R.drawable.delivery_04_false);
			if (stateBill.state==0)
				textStateDelivery.setText(R.string.pending_management_approval);
			if (stateBill.state==1)
				textStateDelivery.setText(R.string.receipt_request);
			if (stateBill.state==2)
				textStateDelivery.setText(R.string.approved_under_processing);
			if (stateBill.state==3)
				textStateDelivery.setText(R.string.request_under_processing_delivery);
			if (stateBill.state==4)
				textStateDelivery.setText(R.string.successfully_delivered);
			textDelivery02.setText(R.string.preparation);
			if (!stateBill.notes.equals(""))
				textStateDelivery.setText(stateBill.notes);
		}
		catch (Exception e){
			Global.addError("Error061",e);
		}
	}

	/**
	 * The Handler binds to the calling thread's looper, the UI thread for every caller here, so
	 * the delayed refresh runs there.
	 */
	private void checkOrderState(int time){
		if (isEnableOrderState==false)
			return;
		final Handler handler = new Handler();
		final Timer timer = new Timer();
		TimerTask doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				// The timer runs this one task only, so its thread ends after it.
				timer.cancel();
				handler.post(new Runnable() {
					public void run() {
						// Tested again at post time, so a finish during the wait ends the chain
						// without another request.
						if (isEnableOrderState==true)
							refreshOrder();
					}
				});
			}
		};
		timer.schedule(doAsynchronousTask, time);
	}
	/**
	 * Starts a network check of the saved bill and at once schedules the next check 60,000 ms
	 * later, whatever the result.
	 */
	private void refreshOrder(){
		try {
			// The server is asked on a thread of its own, never on the UI thread.
			new Thread(){
				public void run(){
					final AppClass.TStateWeb stateBill=Sync.network.checkStateBill(Setting.paymentBill);
					runOnUiThread(new Runnable(){
						public void run(){
							try {
								stateBill(stateBill);
							}
							catch (Exception e){
								Global.addError("Error047",e);
							}
						}
					});
				}
			}.start();
			checkOrderState(1*60*1000);
		}
		catch (Exception e){
			Global.addError("Error047",e);
		}
	}
	@Override
	public void finish(){
		// Clearing the flag first stops any pending or future poll from refreshing a closing
		// screen.
		isEnableOrderState=false;
		super.finish();
	}
	private class menu_click implements android.view.View.OnClickListener{
		public void onClick(View v) {
			finish();
		}
	}
	private class last_click implements android.view.View.OnClickListener{
		public void onClick(View v) {
			try {
				// Opens a second instance of this activity in last-bill mode through Global.act.
				Intent intent = new Intent(ListsActivity.this, ListsActivity.class);
				intent.putExtra("isLastBill", true);
				Global.act.startActivity(intent);
			}
			catch (Exception e){
				Global.addError("Error024",e);
			}
		}
	}
	@Override
	public void confirmationPayment(String resp){
		try {
			String paymentBill=Global.newGuid();
			Global.showMes(R.string.mes_purchased_successfully);
			String paymentNotes=((EditText)findViewById(R.id.editNotes)).getText().toString();
			int index=0;
			if (radioAddress2.isChecked())
				index=1;
			Setting.setPayment(paymentBill,referenceBill,resp,Double.toString(paymentAmount),paymentNotes,index);
			Sync.sendPayment(this,paymentBill,referenceBill, paymentAmount,paymentNotes,index,2);
			super.confirmationPayment(resp);
		} catch (Exception e) {
			Global.addError("Error047",e);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Releases the adapter's resources; any failure is ignored so the destroy always
			// completes.
			if (adapter!=null)
				adapter.destroy();
		}
		catch (Exception e){}
		super.onDestroy();
	}
	/**
	 * Both choices share the one bill GUID made by the send button; the dialog closes before
	 * sendOrder runs, with 0 for cash and 2 for card.
	 */
	private void showPayType(final String paymentBill){
		try {
			dialogPay = new Dialog(ListsActivity.this);
			dialogPay.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogPay.setContentView(R.layout.pay_type);
			dialogPay.setTitle(R.string.payment_method);
			Global.reloadStyleTitle(dialogPay);
			ImageView imageCash=dialogPay.findViewById(R.id.imageCash);
			ImageView imageCard=dialogPay.findViewById(R.id.imageCard);
			imageCash.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialogPay.dismiss();
					sendOrder(paymentBill,0);
				}
			});
			imageCard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialogPay.dismiss();
					sendOrder(paymentBill,2);
				}
			});
			// Touching outside cancels without sending anything.
			dialogPay.setCanceledOnTouchOutside(true);
			dialogPay.show();
		}
		catch (Exception e){
			Global.addError("Error035",e);
		}
	}
}
