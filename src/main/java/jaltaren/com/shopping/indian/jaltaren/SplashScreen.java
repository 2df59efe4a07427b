package jaltaren.com.shopping.indian.jaltaren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import jaltaren.com.shopping.indian.HomePage;
import jaltaren.com.shopping.indian.R;
import jaltaren.com.shopping.indian.includes.Utils;

/**
 * Splash Screen activity class..
 */
public class SplashScreen extends Activity {

    TextView txtbottom, txttitle;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        txtbottom = (TextView) findViewById(R.id.txtbottom);
        txtbottom.setTypeface(Utils.getRegularTypeface(SplashScreen.this));

        txttitle = (TextView) findViewById(R.id.title);
        txttitle.setTypeface(Utils.getRegularTypeface(SplashScreen.this));
        txttitle.setText(Html.fromHtml("<font color='#FF9937'>Made</font> <font color='#0000FF'>In</font> <font color='#148808'>India</font>"));

        // The background work runs off the UI thread, and navigation is scheduled only after it
        // returns, so the splash lasts that work's duration plus 2000 ms.
        Thread background = new Thread(new Runnable() {
            public void run() {

                getBackgroundData();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The handler is made with the activity, on the main thread, so it is bound
                        // to the main looper; onDestroy removes this start if the user leaves first.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // This method will be executed once the timer is over
                                // Start your app main activity

                                Intent mainIntent = new Intent(SplashScreen.this, HomePage.class);
                                // AppLoad is set to "0" before HomePage starts, so HomePage reads
                                // the new value.
                                Utils.savePreferenceData(SplashScreen.this, "AppLoad", "0");
                                startActivity(mainIntent);
                                // Finishing removes the splash from the back stack, so Back from
                                // HomePage does not return to it.
                                finish();
                                overridePendingTransition(0, 0);

                            }
                        }, 2000);

                    }
                });

            }
        });

        background.start();

    }

    private void getBackgroundData() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Get an Analytics tracker to report app starts and uncaught exceptions etc.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop the analytics tracking
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
