/*
 * Starts a QR scan from the qr_scan menu item and shows the scanned contents in a short toast when
 * the scan returns. onCreate inflates the layout and then calls setupActivity, bindContents and
 * styleViews. The scan result comes back through onActivityResult.
 */
package com.dralatix.conference.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.qrcode.IntentIntegrator;
import com.dralatix.qrcode.IntentResult;
import com.dralatix.utility.ActivityUtility;

public class QRCodeActivity extends QMActivity {


	private static final int ACTIVITY_CODE_QR_CODE_SCANNER = 22;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_sticky);
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();


	}

	@Override
	protected void styleViews() {

	}


	@Override
	protected void bindContents() {


	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code other than RESULT_OK, such as a cancelled scan, is ignored and nothing
		// is shown.
		if (resultCode == RESULT_OK){
			// parseActivityResult decides whether this result belongs to a scan; a non-null result
			// has its contents shown directly.
			IntentResult scanResult = IntentIntegrator.parseActivityResult(
					requestCode, resultCode, data);

			if (scanResult != null) {
				ActivityUtility.showShortToastMessage(this, scanResult.getContents());
			}else

				if(requestCode == ACTIVITY_CODE_QR_CODE_SCANNER)
				{
					data.getStringExtra("SCAN_RESULT");
					ActivityUtility.showShortToastMessage(this, "not here");				
				}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.qr_scan:
			// The scanner is started from this activity, so its answer arrives in onActivityResult
			// above.
			IntentIntegrator.initiateScan(this);
			return true;	

		default:
			// Items this screen does not handle fall through to the base activity.
			return super.onOptionsItemSelected(item);
		}
	}


}
