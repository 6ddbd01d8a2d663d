package com.dorrirex.jinfu.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorrirex.jinfu.app.Activity.GestureVerifyActivity;
import com.dorrirex.jinfu.app.Model.QTConst;
import com.dorrirex.jinfu.app.Model.QTUserInfo;
import com.dorrirex.jinfu.tools.QTShared;

public class WelcomeActivity extends AppCompatActivity {

    private static final String TAG = "WelcomeActivity";
    private ImageView mIconView;
    private ImageView mInfoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        mIconView = (ImageView)findViewById(R.id.iconImageView);
        mInfoView = (ImageView)findViewById(R.id.infoImageView);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float screenScale = dm.density;

        float scale;  // 屏幕缩放比

        int nWidth = QTShared.getScreenW(this);
        // Width in pixels is divided by 750 times the density. For example, 1080 px at density 3
        // gives 1080 / 2250 = 0.48, and both images use that scale.
        scale = nWidth / (750*screenScale) ;
        scaleImageView(mIconView, R.drawable.welcom_icon, scale);
        scaleImageView(mInfoView, R.drawable.welcom_info, scale);

        // 移动版权文字
        int nHeight = QTShared.getScreenH(this);
        // The height scale uses 1334 the same way. For example, 1920 px at density 3 gives 1920 /
        // 4002 ≈ 0.48, so bottomMargin = round(114 × 0.48) = 55 px.
        scale = nHeight / (1334*screenScale) ;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mInfoView.getLayoutParams();
        params.bottomMargin = Math.round(114 * scale) ;
        mInfoView.setLayoutParams( params );

        // User info must be loaded before the delayed check reads isGestureUsed.
        QTUserInfo.shared().loadInfo(getApplicationContext());

        // The Handler is created on the main thread, so the choice between verifier and main
        // screen runs there after 3000 ms.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if( QTUserInfo.shared().isGestureUsed()) {
                    showGestureVerifyActivity();
                } else {
                    showMainActivity();
                }
            }
        }, 3000);

    }


    /**
     * Sets the view's layout size to the decoded bitmap's pixel size times scale; for example,
     * 400×200 at 0.48 becomes 192×96. The bitmap is decoded only to read its dimensions.
     */
    protected void scaleImageView(ImageView imageView, int resID,float scale) {
       Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resID);
       int bmWidth = bitmap.getWidth();
       int bmHeight = bitmap.getHeight();

       ViewGroup.LayoutParams params = imageView.getLayoutParams();
       params.height = Math.round(bmHeight * scale );
       params.width  = Math.round(bmWidth * scale );

       imageView.setLayoutParams(params);
        Log.v("ImageView",String.valueOf(bmWidth)+","+String.valueOf(params.width)+","+String.valueOf(scale));
        Log.v("ImageView",String.valueOf(bmHeight)+","+String.valueOf(params.height)+","+String.valueOf(scale));
   }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {


    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("onActivityResult", String.valueOf(requestCode) + "," + String.valueOf(resultCode));
        // 9997: 手势验证, 9998: 设置手势
        if (requestCode == QTConst.GESTURE_REQUEST_VERIFY_CODE && resultCode == QTConst.GESTURE_RESULT_VERIFY_CODE) {
            showMainActivity();

        } else if (requestCode == QTConst.GESTURE_REQUEST_EDIT_CODE) {
            // MainActivity opens whatever the editor returns, but only the EDIT result carries a
            // password to save.
            if( resultCode == QTConst.GESTURE_RESULT_EDIT_CODE ) {
                QTUserInfo.saveGesturePasswordFromIntent(this, data);
            }
            showMainActivity() ;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////

    protected void showGestureVerifyActivity()
    {
        Intent i = new Intent(this, GestureVerifyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean(QTConst.PARAM_SESSIONLOGIN, true);
        i.putExtras(bundle);
        // The request code lets onActivityResult tell a verification result apart from an edit
        // result.
        startActivityForResult(i, QTConst.GESTURE_REQUEST_VERIFY_CODE);
    }


    protected void showMainActivity()
    {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        // Finishing here means backing out of MainActivity does not return to the splash.
        finish();
    }


}
