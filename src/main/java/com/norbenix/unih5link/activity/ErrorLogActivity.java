/*
 * Shows a crash report. initData reads a Throwable passed as the serializable extra "log", turns
 * its full stack trace into text and puts it in the tv_msg view.
 */
package com.norbenix.unih5link.activity;

import android.content.Intent;
import android.widget.TextView;

import com.norbenix.unisdkh5linkproject.R;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ErrorLogActivity extends BaseActivity {
    private TextView tvMsg;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_error_layout;
    }


    @Override
    protected void initView() {
        tvMsg = findViewById(R.id.tv_msg);
    }
    @Override
    protected void initListener() {

    }
    @Override
    protected void initData() {
        Intent intent = getIntent();
        Throwable throwable = (Throwable) intent.getSerializableExtra("log");
        String msg = "未获取到";
        // Without the extra, the fallback message stays. Otherwise printStackTrace writes into the
        // StringWriter, and closing the PrintWriter flushes it before toString reads the text.
        if (throwable != null) {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            throwable.printStackTrace(printWriter);
            printWriter.close();
            msg = writer.toString();
        }

        tvMsg.setText(msg+"");
    }
}
