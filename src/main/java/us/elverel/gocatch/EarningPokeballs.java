package us.elverel.gocatch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

public class EarningPokeballs {
	private ImageView image;
	private ImageView check;
	private Activity activity;
	private String packageNameFinal;
	private Dialog dialog;

	public void showDialog(Activity a, String packageName, Bitmap bmp) {

		dialog = new Dialog(a);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.menuearnings);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		this.activity = a;
		packageNameFinal = packageName;
		check = (ImageView) dialog.findViewById(R.id.accept);
		image = (ImageView) dialog.findViewById(R.id.iconmain);
		
		check.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any exception from starting the store activity is ignored, for example when no
				// app handles market links, and the dialog is dismissed either way.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=" + packageNameFinal));
					activity.startActivity(intent);
				} catch (Exception anfe) {

				}
				dialog.dismiss();
			}
		});
		
		image.setImageBitmap(bmp);
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=" + packageNameFinal));
					activity.startActivity(intent);
				} catch (Exception anfe) {

				}
				dialog.dismiss();
			}
		});

		
		dialog.show();
	}

}
