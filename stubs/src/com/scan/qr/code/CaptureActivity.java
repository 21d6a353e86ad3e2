/*
 * Stand-in for the QR-code scanner screen (com.scan.qr.code.CaptureActivity). There is no camera
 * decoding here: the screen shows the "hint" extra, the code's text is typed, and the confirm
 * button returns it as the scanner returns a decoded code: RESULT_OK with extra "resultStr".
 */
package com.scan.qr.code;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oblania.businesshandgo.R;

public class CaptureActivity extends Activity {

    private EditText scanResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        TextView hint = (TextView) findViewById(R.id.hint_content);
        String hintText = getIntent().getStringExtra("hint");
        if (!TextUtils.isEmpty(hintText)) {
            hint.setText(hintText);
        }
        scanResult = (EditText) findViewById(R.id.capture_scan_result);
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = scanResult.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(CaptureActivity.this, "请输入二维码内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent data = new Intent();
                data.putExtra("resultStr", text);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
