/*
 * Opens the board page in a full-screen WebView, with the user id from the launching intent and
 * the token Statics gives for that id filled into the boardUrl string.
 */
package dk.norvofen.airlinemanager2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import dk.norvofen.airlinemanager2.model.Statics;

/**
 * Shows the game's board page for the user id given in the extra "userid".
 */
@SuppressLint("SetJavaScriptEnabled")
public class BoardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String userId = getIntent().getStringExtra("userid");
        String url = String.format(getString(R.string.boardUrl), userId, Statics.getTokenRes(this, userId));

        WebView wv = new WebView(this);
        // A plain WebViewClient makes links the page opens load in this WebView instead of being
        // handed to a browser.
        wv.setWebViewClient(new WebViewClient());
        wv.getSettings().setJavaScriptEnabled(true);
        setContentView(wv);
        wv.loadUrl(url);
    }
}
