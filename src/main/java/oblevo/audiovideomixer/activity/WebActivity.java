/*
 * Shows AppConfig.privacyLink in a full-screen WebView. The field is read when the screen is
 * created, so a later change affects only screens opened afterwards.
 */
package oblevo.audiovideomixer.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import oblevo.audiovideomixer.parser.AppConfig;

/**
 * Shows the privacy policy.
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(AppConfig.privacyLink);
    }
}
