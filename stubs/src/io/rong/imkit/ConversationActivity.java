/*
 * Stand-in for the RongCloud IM kit's conversation screen: no messages can be sent here; it shows
 * whom the conversation is with.
 */
package io.rong.imkit;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.oblania.businesshandgo.R;
import com.oblania.view.TopBar;

public class ConversationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation);
        String title = getIntent().getStringExtra("title");
        ((TopBar) findViewById(R.id.tbr)).setTitle(title);
        ((TextView) findViewById(R.id.rong_content)).setText(
                "与 " + title + "（" + getIntent().getStringExtra("targetId") + "）的会话");
    }
}
