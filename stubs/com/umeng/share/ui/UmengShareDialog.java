/*
 * Stand-in for the Umeng share dialog (stubs/, see README): it hands the share to Android's own
 * share sheet, an ACTION_SEND chooser carrying the text and the picture's URL.
 */
package com.umeng.share.ui;

import android.app.Activity;
import android.content.Intent;

public class UmengShareDialog {
    private final Activity activity;
    private final String title;
    private final String text;
    private final String imageUrl;

    public UmengShareDialog(Activity activity, String title, String text, String imageUrl) {
        this.activity = activity;
        this.title = title;
        this.text = text;
        this.imageUrl = imageUrl;
    }

    public void showShare() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text.isEmpty() ? imageUrl : text + " " + imageUrl);
        activity.startActivity(Intent.createChooser(send, title));
    }
}
