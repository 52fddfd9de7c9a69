// Stand-in for com.google.android.gms:play-services-oss-licenses, which Maven Central does not serve
// (and whose list is made by a Gradle plugin this Maven build lacks): a screen titled by the "title"
// extra that shows one plain text instead of the licence list.
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OssLicensesMenuActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if (title != null)
            setTitle(title);
        TextView text = new TextView(this);
        text.setText((title != null ? title + "\n\n" : "")
                + "This build carries no licence list: see each library's own licence.");
        setContentView(text);
    }
}
