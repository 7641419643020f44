// Stand-in for the QR scanner screen of the dtr ZXing library (com.dtr.zxing.activity), which no
// registry here serves: there is no camera, so the frame is a picture file whose path is typed in;
// its QR code is read with ZXing and the text handed back to the caller.
package com.dtr.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class CaptureActivity extends Activity {
    private EditText imagePath;
    private TextView status;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        imagePath = new EditText(this);
        imagePath.setHint("Picture with a QR code (file path)");
        Button scanButton = new Button(this);
        scanButton.setText("Scan");
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scan(imagePath.getText().toString().trim());
            }
        });
        status = new TextView(this);
        layout.addView(imagePath);
        layout.addView(scanButton);
        layout.addView(status);
        setContentView(layout);
    }

    /** Reads the QR code in the picture; without one the screen stays open and says so. */
    public void scan(String path) {
        String text = decode(path);
        if (text == null) {
            status.setText("No QR code found");
        } else {
            returnResult(text);
        }
    }

    static String decode(String path) {
        Bitmap bitmap;
        try {
            byte[] data = Files.readAllBytes(new File(path).toPath());
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException | RuntimeException e) {
            bitmap = null;
        }
        if (bitmap == null) {
            return null;
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    /**
     * The product check (extra "QRcode") reads "core_result" with RESULT_CANCELED; device adding
     * reads "result" with RESULT_OK.
     */
    public void returnResult(String text) {
        Intent data = new Intent();
        if (getIntent().hasExtra("QRcode")) {
            data.putExtra("core_result", text);
            setResult(RESULT_CANCELED, data);
        } else {
            data.putExtra("result", text);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
