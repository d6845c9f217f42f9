package dk.norvofen.airlinemanager2;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import dk.norvofen.airlinemanager2.Interfaces.SubViewCloseInterface;
import dk.norvofen.airlinemanager2.model.Statics;
import dk.norvofen.airlinemanager2.model.ToastHandler;
import dk.norvofen.airlinemanager2.model.WebStack;
import dk.norvofen.airlinemanager2.utils.L;
import dk.norvofen.airlinemanager2.utils.ValueFormatter;
import dk.norvofen.airlinemanager2.views.SubView;

import java.util.Stack;

/**
 * JavaScript is enabled on purpose further down, so this only silences the lint warning about that
 * call.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebFragment extends Fragment implements View.OnClickListener, SubViewCloseInterface {
    /**
     * Key under which newInstance stores the start URL in the arguments bundle; onCreateView reads
     * it back with the same key.
     */
    private static final String URL = "URL";
    private View v;
    private WebView wv;
    private Client wvc;
    private ImageButton leftMenuButton;
    private ImageButton rightMenuButton;

    /**
     * Set in onCreateView by casting the host activity, so the host must be a MainActivity, and
     * the many methods that dereference it assume the view has already been created.
     */
    private MainActivity ma;

    /**
     * Created for each new view, shown when a page starts, hidden when it finishes and dismissed
     * in onDestroy.
     */
    private ProgressDialog progDialog;
    private View topBar;
    /**
     * Holds either the last finished page or a URL queued before the WebView existed; onCreateView
     * loads it in place of the argument URL, so a recreated view returns to where it was.
     */
    private String currentUrl;
    /**
     * Account amount, written from JavaScript bridge calls and read on the UI thread; volatile
     * makes writes visible, while the synchronized blocks make the += and -= updates atomic.
     */
    private volatile long value;
    private TextView accountValue;
    private FrameLayout subViewWrapper;
    private SubView activeSubView;
    private IabHelper iapHelper;

    final String connectionErrorMsg = "Connection error";
    /**
     * Created lazily by addStack and popped by backAllowed; stays null until the page pushes its
     * first entry.
     */
    private Stack<WebStack> backstack;

    public WebFragment() {}

    /**
     * The URL goes into the arguments rather than a field so that it is restored when the system
     * recreates the fragment.
     */
    public static final WebFragment newInstance(String url) {
        WebFragment pf = new WebFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        pf.setArguments(args);
        return pf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        v = inflater.inflate(R.layout.web_fragment, container, false);

        ma = (MainActivity) getActivity();
        String url = getArguments().getString(URL);

        leftMenuButton = (ImageButton) v.findViewById(R.id.leftMenuButton);
        leftMenuButton.setOnClickListener(this);

        rightMenuButton = (ImageButton) v.findViewById(R.id.rightMenuButton);
        rightMenuButton.setOnClickListener(this);

        // account view
        accountValue = (TextView) v.findViewById(R.id.topBarAccountValue);

        // top bar handling
        topBar = v.findViewById(R.id.topBar);

        // Bind webviewclient to open links in *this* webview
        if (wvc == null) {
            // Made once per fragment instance and reused if the view is recreated.
            wvc = new Client();
        }
        wv = (WebView) v.findViewById(R.id.activityWebView);
        wv.setWebViewClient(wvc);
        // JavaScript is required both for the "Android" bridge and for the javascript: URLs built
        // in applyConfiguration and decreaseAccount.
        wv.getSettings().setJavaScriptEnabled(true);

        // don't use a cache
        wv.getSettings().setAppCacheEnabled(false);
        // Every load goes to the network, so account values shown by the page are not stale.
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode only exists from API 21, hence the version guard.
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // On API 17 and above only methods marked @JavascriptInterface are callable from the page,
        // so setAccountManually is reachable only from Java callers such as setAccount.
        wv.addJavascriptInterface(new WebAppInterface(), "Android");

        try {
            // loading screen; a recreated view replaces the dialog of the last one
            if (progDialog != null) {
                progDialog.dismiss();
            }
            // Indeterminate and not cancelable, so the user cannot dismiss it while a page loads;
            // an exception while showing it is ignored, and progDialog keeps its previous value.
            progDialog = ProgressDialog.show(ma, getString(R.string.progress_title), getString(R.string.progress_message), true);
            progDialog.setCancelable(false);
        } catch (Exception e) {
        }
        // A pending or last-finished URL wins over the argument URL.
        if (currentUrl != null) {
            wv.loadUrl(currentUrl);
        } else {
            wv.loadUrl(url);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Hardware layer from KitKat on and software layer below it.
            wv.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        } else {
            wv.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        // and let's try and get the keyboard to show
        wv.setFocusableInTouchMode(true);
        // Makes the WebView focusable and focused so that input fields in the page can raise the
        // keyboard.
        wv.setFocusable(true);
        wv.setHapticFeedbackEnabled(true);
        wv.setClickable(true);
        wv.getSettings().setUseWideViewPort(true);
        wv.requestFocus();

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissed so the dialog window does not outlive the fragment, and nulled so later page
        // callbacks skip it.
        if (progDialog != null) {
            progDialog.dismiss();
            progDialog = null;
        }
    }

    private void forceShowKeyboard() {
        // force the keyboard to be shown...
        if (null != this.wv && getActivity() != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, for pages whose
            // inputs do not raise it on their own.
            inputManager.showSoftInput(this.wv, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Called when user presses back button
     * 
     * @return an answer which says whether the system should take care of the back press (or not handle it)
     */
    public boolean backAllowed() {
        // Example: if the subview is visible, it is closed and false is returned. Otherwise a
        // stack holding one AJAX entry is popped, ma.fetch's URL is loaded and false is returned.
        // An empty or null stack returns true, and an entry of another call type is popped but
        // still returns true.
        boolean allowBack = true;

        if (subViewWrapper != null) {
            if (subViewWrapper.getVisibility() == View.VISIBLE) {
                closeSubview(activeSubView);
                allowBack = false;
            }
        }

        if (allowBack) {
            if (backstack != null) {
                if (backstack.size() > 0) {
                    WebStack ws = backstack.pop();
                    switch (ws.getCallType()) {
                    case AJAX:
                        loadUrl(ma.fetch(ws.getFilename(), ws.getDivname()));
                        allowBack = false;
                        break;
                    case POPUP:
                        loadUrl(ma.popup(ws.getFilename(), ws.getDivname()));
                        allowBack = false;
                        break;
                    }
                }
            }
        }

        return allowBack;
    }

    /**
     * The WebView is null before onCreateView has run, so the URL is parked in currentUrl until
     * then.
     */
    public void loadUrl(String url) {
        // Before onCreateView has run (a launch from a notification), onCreateView loads it.
        if (wv == null) {
            currentUrl = url;
        } else {
            wv.loadUrl(url);
        }
    }

    private class Client extends WebViewClient {

        /**
         * Override urls within the application webview
         * @param view the webview being called from
         * @param url the url containing the method call
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL itself; only ordinary URLs
            // below reset this to false.
            boolean override = true;
            L.og(url);

            // The first three internal URLs are compared case-sensitively and the rest
            // case-insensitively; any other internal URL shows the invalid_url toast and is still
            // swallowed.
            if (url.startsWith("internal://")) {
                /**
                 * Used internal URLs
                 * ---
                 * internal://products <- open the products view
                 * internal://s <- open the products view
                 * internal://logout <- log out of the application
                 * internal://facebookLogin <- Display a message asking the user to log in, then return to the root
                 * internal://disableLhMenu <- disable the left hand menu
                 * internal://enableLhMenu <- enable the left hand menu
                 * internal://disableRhMenu <- disable right hand menu
                 * internal://enableRhMenu <- enable right hand menu
                 * internal://enableHeader <- show the top bar
                 * internal://disableHeader <- hide the top bar
                 */

                if (url.equals("internal://facebookLogin")) {
                    ToastHandler.showToast(ma, R.string.please_login_message);

                    // After the login prompt, navigation is reset to the root.
                    ma.popToRoot(true);
                } else if (url.equals("internal://products")) {
                    openProductView();
                } else if (url.equals("internal://s")) {
                    openProductView();
                } else if (url.equals("internal://logout")) {
                    ToastHandler.showToast(ma, R.string.logged_out_message);
                    ma.logout();
                    ma.popToRoot(true);
                } else if (url.equalsIgnoreCase("internal://disableRhMenu")) {
                    rightMenuButton.setVisibility(View.GONE);
                } else if (url.equalsIgnoreCase("internal://enableRhMenu")) {
                    rightMenuButton.setVisibility(View.VISIBLE);
                } else if (url.equalsIgnoreCase("internal://disableLhMenu")) {
                    if (ma != null) {
                        ma.setLeftMenuEnabled(false);
                        leftMenuButton.setVisibility(View.GONE);
                    }
                } else if (url.equalsIgnoreCase("internal://enableLhMenu")) {
                    if (ma != null) {
                        ma.setLeftMenuEnabled(true);
                        leftMenuButton.setVisibility(View.VISIBLE);
                    }
                } else if (url.equalsIgnoreCase("internal://enableHeader")) {
                    topBar.setVisibility(View.VISIBLE);
                } else if (url.equalsIgnoreCase("internal://disableHeader")) {
                    // Hiding the header also disables the left menu, but enableHeader does not
                    // enable it again.
                    ma.setLeftMenuEnabled(false);
                    topBar.setVisibility(View.GONE);
                } else {
                    ToastHandler.showToast(ma, R.string.invalid_url);
                }
            } else {
                // Only this exact URL is sent to an external app through ACTION_VIEW, and only if
                // some activity can handle it; otherwise nothing happens, because override stays
                // true.
                if (url.equals("https://apps.facebook.com/theairlinemanager/")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    if (Statics.isIntentAvailable(ma, intent)) {
                        startActivity(intent);
                    }
                } else {
                    // Every other URL loads inside this WebView.
                    override = false;
                }
            }

            return override;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            if (progDialog != null) {
                // Shown again on each page start, reusing the one dialog that was hidden at the
                // previous finish.
                progDialog.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Recorded so that a recreated view can reload the page that was last shown.
            currentUrl = url;

            if (progDialog != null) {
                // hide rather than dismiss, so the next onPageStarted can show the same dialog
                // again.
                progDialog.hide();
            }

            // Both menu buttons reappear after every page finish, so a disable*Menu link hides a
            // button only until the next load, while ma.setLeftMenuEnabled(false) stays in effect.
            if (leftMenuButton.getVisibility() != View.VISIBLE) {
                leftMenuButton.setVisibility(View.VISIBLE);
            }
            if (rightMenuButton.getVisibility() != View.VISIBLE) {
                rightMenuButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

    }

    private void updateTopBarValue() {
        // Posted to the UI thread because bridge calls arrive on a WebView background thread.
        ma.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AnimatorSet as = new AnimatorSet();
                // The set duration applies to each child, so the text fades out over 200 ms,
                // changes, then fades in over 200 ms.
                as.setDuration(200);

                ObjectAnimator a2 = ObjectAnimator.ofFloat(accountValue, "alpha", 0);
                a2.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // value is read when the fade-out ends, so a change arriving during the
                        // fade is still shown.
                        accountValue.setText(ValueFormatter.formatAccountValue(value));
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
                ObjectAnimator a1 = ObjectAnimator.ofFloat(accountValue, "alpha", 1);

                as.playSequentially(a2, a1);
                as.start();
            }
        });

    }

    /**
     * Instance exposed to the page as window.Android; its methods run off the UI thread.
     */
    public class WebAppInterface {

        @JavascriptInterface
        public void showToast(String message) {
            ToastHandler.showToastString(ma, message);
        }

        @JavascriptInterface
        public void showToast(String message, int length) {
            // if length = 0, then duration = short, else duration = long
            if (length == 0) {
                ToastHandler.showToastString(ma, message, Toast.LENGTH_SHORT);
            } else {
                ToastHandler.showToastString(ma, message, Toast.LENGTH_LONG);
            }
        }

        @JavascriptInterface
        public void setAccount(long value) {
            setAccountManually(value);
        }

        @JavascriptInterface
        public void changeJustPlay(int state) {
            // A state of 1 hides the just-play control, and any other value shows it.
            if (state == 1) {
                Statics.hideJustPlay(ma);
            } else {
                Statics.showJustPlay(ma);
            }
        }

        @JavascriptInterface
        public void showKeyboard() {
            forceShowKeyboard();
        }

        /**
         * Replaces the whole value; lock on the fragment is the same one used by the += and -=
         * updates.
         */
        public void setAccountManually(long value) {
            synchronized (WebFragment.this) {
                WebFragment.this.value = value;
            }
            updateTopBarValue();
        }

        @JavascriptInterface
        public void plusAccount(long value) {
            synchronized (WebFragment.this) {
                // Example: with value 1000, plusAccount(250) gives 1250, and minusAccount(300)
                // then gives 950.
                WebFragment.this.value += value;
            }
            updateTopBarValue();
        }

        @JavascriptInterface
        public void startBoard(String userId) {
            Intent it = new Intent(WebFragment.this.getActivity(), BoardActivity.class);
            it.putExtra("userid", userId);
            WebFragment.this.getActivity().startActivity(it);
        }

        @JavascriptInterface
        public void minusAccount(long value) {
            synchronized (WebFragment.this) {
                WebFragment.this.value -= value;
            }
            updateTopBarValue();
        }

        @JavascriptInterface
        public void settingsVibrate(int cond) {
        }

        /**
         * backAllowed acts only on entries whose call type is AJAX or POPUP; the string is passed
         * as given to WebStack.
         */
        @JavascriptInterface
        public void addStack(String filename, String divname, String callType) {
            if (backstack == null) {
                backstack = new Stack<WebStack>();
            }
            backstack.push(new WebStack(filename, divname, callType));
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; both menu buttons share this listener.
        switch (v.getId()) {
        case R.id.leftMenuButton:
            ma.toggleLeftMenu();
            break;
        case R.id.rightMenuButton:
            ma.toggleRightMenu();
            break;
        default:
            break;
        }
    }

    /**
     * Disables the left menu while the purchase view is shown, and keeps its billing helper
     * reachable through getIapHelper until closeSubview clears it.
     */
    private void openProductView() {
        ma.setLeftMenuEnabled(false);
        ProductPurchaseView ppv = new ProductPurchaseView(ma, this);
        activeSubView = ppv;
        iapHelper = ppv.getIapHelper();
        showSubView(ppv.getView());
    }

    /**
     * Slides the wrapper down by one screen height over 300 ms, then hides it, removes its
     * children and destroys the subview; the left menu is enabled at once, not at the end of the
     * animation.
     */
    @Override
    public void closeSubview(final SubView subView) {
        if (subView != null) {
            // The subview's amount is subtracted on the page side through decreaseAccount.
            decreaseAccount(subView.getAmount());
        }

        iapHelper = null;

        AnimatorSet as = new AnimatorSet();
        as.play(ObjectAnimator.ofFloat(subViewWrapper, "translationY", Statics.getScreenHeight(ma)));
        as.setDuration(300);
        as.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                subViewWrapper.setVisibility(View.GONE);
                subViewWrapper.removeAllViews();
                if (subView != null) {
                    subView.destroy();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        as.start();
        ma.setLeftMenuEnabled(true);
    }

    /**
     * Example: with value 500 and amount 100, the native value becomes 600 and the top bar
     * animates, while the page is separately told to subtract subView.getAmount().
     */
    @Override
    public void closeSubview(SubView subView, int amount) {
        closeSubview(subView);
        synchronized (this) {
            value += amount;
        }
        updateTopBarValue();
    }

    @Override
    public void applyConfiguration(String id) {
        // Calls the page's Fetch function with the id inserted into the query string as given, and
        // loads the result into the page's hangarWindow element.
        wv.loadUrl("javascript:(function() { Fetch('hangar_detail_ac.php?id=" + id + "&t=1','hangarWindow'); })()");
    }

    /**
     * The wrapper is looked up on first use, placed one screen height below its position and then
     * animated up to 0 over 400 ms.
     */
    private void showSubView(View subView) {
        ma.setLeftMenuEnabled(false);

        if (subViewWrapper == null) {
            subViewWrapper = (FrameLayout) v.findViewById(R.id.subViewWrapper);
        }

        subViewWrapper.addView(subView);

        ViewHelper.setTranslationY(subViewWrapper, Statics.getScreenHeight(ma));
        subViewWrapper.setVisibility(View.VISIBLE);

        ObjectAnimator animation = ObjectAnimator.ofFloat(subViewWrapper, "translationY", 0);
        animation.setDuration(400);
        animation.start();
    }

    /**
     * Returns null before any product view has been opened and after closeSubview has run.
     */
    public IabHelper getIapHelper() {
        return iapHelper;
    }

    private void decreaseAccount(int amount) {
        // Example: an amount of 50 runs minus_content('accountheader',50) in the page.
        wv.loadUrl("javascript:(function() { minus_content('accountheader'," + amount + "); })()");
    }

}
