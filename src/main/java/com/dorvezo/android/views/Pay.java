package com.dorvezo.android.views;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvezo.android.BaseActivity;
import com.dorvezo.android.HttpRequests;
import com.dorvezo.android.R;
import com.dorvezo.android.VariableModule;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lib.logthisannotations.annotation.LogThis;

import org.json.JSONException;
import org.json.JSONObject;

/* Class that handles the payment processes when the pay button is pressed in the tabbed layout
 * It shows a paycode string, fetched from the server, that can be entered manually at the merchant station
 */

public class Pay extends BaseActivity implements HttpRequests.ResponseHandler {
    private CountDownTimer count_down_timer;
    private volatile boolean refresh_paycode_blocked = false;


    @Override
    @LogThis
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_in_right2, R.anim.push_in_right1);

        setContentView(R.layout.layout_pay);
        setupToolBar();
    }

    @Override
    @LogThis
    public void onResume() {
        super.onResume();
        // A new paycode is requested on every resume; onPause lifts the 10-second block, since the
        // countdown of the previous code has been stopped.
        generatePaymentMethod();
    }

    @Override
    @LogThis
    public void onPause() {
        super.onPause();
        // Stops the countdown while paused. A new one starts only when the next paycode reply
        // arrives, so the resume may ask for one at once.
        if (count_down_timer != null) {
            count_down_timer.cancel();
        }
        refresh_paycode_blocked = false;
    }

    // Sets the brightness of the phone for best scanning
    @LogThis
    private void setScreenBrightness() {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // screenBrightness ranges from 0 to 1, and 1 is full brightness. The change applies only
        // to this window.
        layoutParams.screenBrightness = 1;
        getWindow().setAttributes(layoutParams);
    }

    /* Sets up the paycode box and requests a paycode */
    @LogThis
    private void generatePaymentMethod(){
        setupPaycode();
        generatePayCode();
    }


    /* Generates the QR Code */
    @LogThis
    private void generateQrCode() {
        VariableModule variableModule = VariableModule.getInstance(this);

        try {
            Bitmap bitmap = encodeAsBitmap(variableModule.cardnumber(), true);
            ImageView imageView = findViewById(R.id.qr_container);
            
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /* Generates the BAR Code */
    @LogThis
    private void generateBarCode() {
        VariableModule variableModule = VariableModule.getInstance(this);

        try {
            Bitmap bitmap = encodeAsBitmap(variableModule.cardnumber(), false);
            ImageView imageView = findViewById(R.id.barcode_container);
            
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /* Requests a new pay code from the server, which the merchant can enter manually.
     * Further requests are blocked for 10 seconds after each one.
     */
    @LogThis
    private void generatePayCode() {
        VariableModule variableModule = VariableModule.getInstance(this);

        if (checkInternetConnectivity(false)) {
            // Taps made while blocked are dropped silently.
            if (refresh_paycode_blocked == false) {

                new HttpRequests(this, this).getPayCode(variableModule.cardnumber());

                // The block starts when the request is sent, whatever the reply turns out to be.
                refresh_paycode_blocked = true;

                new Thread(() -> {
                    try {
                        // 10000 ms is 10 seconds. If the thread is interrupted, the block is
                        // lifted early.
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    refresh_paycode_blocked = false;
                }).start();
            }
        } else {
            // Without a connection this screen closes instead of showing a stale code.
            displayDialogAndFinish(R.string.err_connect_internet);
        }
    }

    @LogThis
    private void setupPaycode() {
        findViewById(R.id.paycode_container).setVisibility(View.VISIBLE);
        findViewById(R.id.paycode_box).setOnClickListener(v -> generatePayCode());
    }

    /** Encodes the given text as a QR code or a CODE_128 barcode bitmap, sized to three quarters of the screen width */
    @LogThis
    private Bitmap encodeAsBitmap(String str, boolean qrCode) throws WriterException {
        BitMatrix result;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Both sides use the screen width. For example, 1080 px gives an 810×810 QR code and an
        // 810×405 barcode.
        int width = (int)(metrics.widthPixels * 0.75);
        int height = (int)(metrics.widthPixels * 0.75);

        if (qrCode) {
            result = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, width, height, null);
        }
        else {
            result = new MultiFormatWriter().encode(str, BarcodeFormat.CODE_128, width, height / 2, null);
        }
        // The pixel buffer uses the matrix's own size, so the bitmap always matches what the
        // writer produced.
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];

        for (int y = 0; y < h; y++) {
            // Row-major layout: pixel (x, y) is at y * w + x, which is the order setPixels expects
            // with stride w.
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
        return bmp;
    }

    @LogThis
    private void displayPayCode(String code) {
        TextView textView = findViewById(R.id.paycode);
        // Posted to the UI thread, so this works whichever thread delivers the reply.
        runOnUiThread(() -> textView.setText(code));
    }

    @LogThis
    private void displayTimer(int seconds) {
        // For example, 60 seconds gives 60000 ms, counted down in ticks of 1000 ms.
        int milliseconds = seconds * 1000;
        TextView textView = findViewById(R.id.paycode_timer);

        runOnUiThread(() -> {
            // A refreshed paycode replaces the countdown of the previous one
            if (count_down_timer != null) {
                count_down_timer.cancel();
            }
            count_down_timer = new CountDownTimer(milliseconds, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The cast applies before the division. Whole seconds are floored, so 59999 ms
                    // shows 59.
                    int seconds = (int) millisUntilFinished / 1000;
                    String message = String.format(Pay.this.getString(R.string.expires_in), seconds);
                    textView.setText(message);
                }

                @Override
                public void onFinish() {
                    // Only the timer text changes when the code expires; the old code stays
                    // visible.
                    textView.setText(R.string.expired);
                }
            }.start();
        });
    }

    @Override
    @LogThis
    public void handleResponse(String resp) {
        JSONObject response;

        try {
            response = new JSONObject(resp);
            // optString gives "" for a missing "code", so the paycode text is cleared.
            displayPayCode(response.optString("code"));
            displayTimer(Integer.parseInt(response.optString("expires_in_seconds")));
        } catch (JSONException | NumberFormatException e) {
            // A reply without a numeric expiry keeps the code shown, with no countdown.
            e.printStackTrace();
        }
    }
}
