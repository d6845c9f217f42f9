/*
 * Runs the game's one screen: a stack of fragments shown one at a time in a single container, a
 * left sliding menu that steers the current web page by injecting JavaScript, and a right menu
 * filled from a JSON endpoint. At creation it shows a WebFragment if a user id is stored and a
 * LoginFragment otherwise. The Facebook, device-id and email logins all build a start URL and push
 * a WebFragment with history cleared. The stack field mirrors what was last committed to the
 * container, and back handling, activity results, menu clicks and intent redirects all act on its
 * top element.
 */
package dk.norvofen.airlinemanager2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import dk.norvofen.airlinemanager2.model.Statics;
import dk.norvofen.airlinemanager2.model.ToastHandler;
import dk.norvofen.airlinemanager2.utils.AMSlidingMenu;
import dk.norvofen.airlinemanager2.utils.AMUtil;
import dk.norvofen.airlinemanager2.utils.L;
import dk.norvofen.airlinemanager2.utils.MessageHandler;
import dk.norvofen.airlinemanager2.utils.ValueFormatter;

import io.fabric.sdk.android.Fabric;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

public class MainActivity extends FragmentActivity {
    /**
     * Log tag, read only by handleSignInResult.
     */
    private final String TAG = "MAIN_ACTIVITY";
    public static int APP_REQUEST_CODE = 99;
    /**
     * Written by the getGameSale callback: 1 when the server answers with a non-null "dtd" equal
     * to 1, and 0 otherwise. It is static, so it can be read without an instance, and it holds its
     * previous value until the response arrives.
     */
    public static int isGameSale = 0;

    // Facebook callback manager
    private CallbackManager callbackManager;

    // Main Fragment stack
    private Stack<Fragment> stack;

    // Menu views
    private AMSlidingMenu leftMenu, rightMenu;
    /**
     * Shown in turn by loadRightMenuData: the progress bar is visible while a request runs, and
     * the wrapper is visible once the values are filled in.
     */
    private View rightMenuProgressBar, rightMenuWrapper;
    /**
     * Bound in initRightMenu and written only by the loadRightMenuData callback, so they must be
     * bound before the first request is sent.
     */
    private TextView fleetValue, bonusPointsValue, bunkerFuelValue, companyShareValue, companyName;
    private Button mailButton;
    /**
     * Set to this in onCreate and read by the dialog, network and Facebook callbacks, which run
     * after onCreate has returned.
     */
    private Context context;

    private void registerForPush(){
    }

    private void registerInBackground() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21. Any exception is swallowed so that a colour
        // problem cannot stop startup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            try {
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.am_status_bar));
            } catch (Exception ex) {}
        }

        // This is asynchronous. isGameSale keeps its old value until the callback runs, so code
        // that reads it early sees 0 on a fresh process.
        getGameSale();


        // Crashlytics is set up before the layout and menus are built, so crashes in the rest of
        // onCreate are reported.
        Fabric.with(this, new Crashlytics());

        // Set layout
        setContentView(R.layout.activity_main);

        // The stack must exist before pushFragment, popToRoot or onNewIntent run below, because
        // all of them read it.
        stack = new Stack<>();

        Fragment mainFragment;
        // Only the login screen slides in. A logged-in user lands straight on the web page with no
        // animation.
        boolean animate = false;

        // context must be assigned before loadCharterState, the menu setup and any callback that
        // reads Statics through it.
        context = this;

        // Check if logged in
        String userId = Statics.getUserId(context);
        // A stored user id counts as logged in. redirect is still null at this point, so this
        // first URL never carries a redirect; the onNewIntent call at the end adds one if the
        // launch intent asks for it.
        if (userId != null) {
            // If logged in,  no need to animate to login fragment
            mainFragment = WebFragment.newInstance(getStartUrlForUserId(userId, true));
            registerForPush();
        } else {
            mainFragment = LoginFragment.newInstance();
            animate = true;
        }

        // Fetches the charter and cargo flags for the stored user id to set the visibility of
        // those left-menu buttons. With no user the id passed is null, and the callback's failure
        // paths hide both buttons.
        loadCharterState();

        // Both menus must exist before pushFragment and onNewIntent, because back presses and menu
        // toggles read leftMenu and rightMenu.
        initLeftMenu();
        initRightMenu();

        // Push the initial fragment
        pushFragment(mainFragment, true, animate);

        // The count is read before it is increased. If it starts at 0, launches one to four read 0
        // to 3, and the fifth launch is the first to offer the dialog while rating is still
        // allowed.
        if (Statics.canRate(context) && Statics.getAppLaunchCount(context) > 3) {
            showRateDialog();
        }

        // Increased on every creation, including creations caused by configuration changes,
        // because nothing here separates those cases.
        Statics.setAppLaunchCount(this, Statics.getAppLaunchCount(this)+1);

        // Sends the launch intent through the same path as later intents, so a TYPE_EXTRA on the
        // starting intent sets redirect and reloads the web page that was just pushed.
        onNewIntent(getIntent());
    }

    /**
     * Starts a Facebook login that asks only for public_profile and user_friends. Each call
     * creates a new CallbackManager, and onActivityResult forwards results only to the latest one,
     * so only the most recent registration receives the outcome.
     */
    public void loginWithFacebook() {
        List<String> permissionNeeds = Arrays.asList("public_profile", "user_friends");
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The Facebook user id and token are kept in fields, and
                        // getFacebookProfileInfo then resolves the profile id it uses as the game
                        // user id.
                        facebookId = loginResult.getAccessToken().getUserId();
                        AccessToken accessToken = loginResult.getAccessToken();
                        facebookToken = accessToken.getToken();
                        getFacebookProfileInfo(accessToken);
                    }

                    @Override
                    public void onCancel() {
                        L.og("Facebook login cancelled");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        L.og("Facebook login error: ");
                        Log.i("Facebook", exception.toString());
                        exception.printStackTrace();
                    }
                });
        LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
    }

    /**
     * Uses the application context, so the request is not tied to this activity's lifetime.
     */
    private void getGameSale() {
        Builders.Any.B builder = Ion.with(getApplicationContext())
                .load("https://game.example/am3/class/payments/time.php");

        Future<JsonObject> f = builder.asJsonObject();
        f.setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // Every failure case gives 0: a failed request (null result), a missing key, or a
                // JSON null. For example, {"dtd":1} gives 1, and {"dtd":0} or {} gives 0.
                if (result != null && result.has("dtd") && !result.get("dtd").isJsonNull()
                        && result.get("dtd").getAsInt() == 1) {
                    isGameSale = 1;
                } else {
                    isGameSale = 0;
                }
            }
        });
    }

    /**
     * Logs a Base64 hash of each certificate the app is signed with, one log line per signature.
     * "SHA" selects SHA-1, and flag 0 is Base64.DEFAULT, which adds a line break to the encoded
     * text.
     */
    public void printHashKey(Context pContext) {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = new String(Base64.encode(md.digest(), 0));
                Log.i("HASHKEY", "printHashKey() Hash Key: " + hashKey);
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e("HASHKEY", "printHashKey()", e);
        } catch (Exception e) {
            Log.e("HASHKEY", "printHashKey()", e);
        }
    }

    /**
     * Requests the id, first_name and last_name of the logged-in Facebook user, then continues
     * asynchronously in the callback.
     */
    private void getFacebookProfileInfo(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(org.json.JSONObject user, GraphResponse response) {
                        try {
                            String userId = null;
                            // When an id is present it becomes the stored user id, because
                            // getStartUrlForUserId saves it, and the WebFragment replaces the
                            // whole history.
                            if (user.has("id")) {
                                userId = user.getString("id");
                                if (userId != null) {
                                    MainActivity.this.pushFragment(WebFragment.newInstance(getStartUrlForUserId(userId, true)), true, false);
                                    registerForPush();
                                    return;
                                }
                            }
                            // Without an id the screen falls back to the login fragment, unless it
                            // is already showing, and then an error toast is shown.
                            if (!stack.peek().getClass().equals(LoginFragment.class))
                                popToRoot(true);
                            ToastHandler.showToast(context, R.string.facebook_error);
                        } catch (org.json.JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id, first_name, last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private String facebookId, facebookToken;

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        System.out.println("onNewIntent!");

        // TYPE_EXTRA holds the redirect target. It stays in the field after this call, so every
        // start URL built later also carries it, not only the reload below.
        String type = intent.getStringExtra("TYPE_EXTRA");
        if(type != null)
        {
            System.out.println("New intent type: " + type);
            redirect = type;

            // Reload the current web page with the redirect
            if(stack != null && stack.size() > 0 && stack.peek().getClass().equals(WebFragment.class))
            {
                WebFragment webFragment = (WebFragment) stack.peek();
                // Rebuilding the URL also stores the user id again through getStartUrlForUserId.
                String startUrl = getStartUrlForUserId(Statics.getUserId(this), true);
                System.out.println("Start url: " + startUrl);
                webFragment.loadUrl(startUrl);
            }
        }
    }

    /**
     * Asks for a store rating. Choosing Yes or No turns off future prompts. Choosing Later leaves
     * prompts on and resets the launch count to 0, so the check in onCreate needs four more
     * launches before it passes again.
     */
    private void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Statics.setCanRate(context, false);

                        // Then launch market page
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=dk.norvofen.airlinemanager2"));
                        // The store page opens only if some installed activity can handle the
                        // intent; otherwise the tap just turns prompts off.
                        if (Statics.isIntentAvailable(context, intent)) {
                            context.startActivity(intent);
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Statics.setCanRate(context, false);
                    }
                })
                .setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Statics.setCanRate(context, true);
                        Statics.setAppLaunchCount(context, 0);
                    }
                });

        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows the fragment in the single container and records it on the stack. The stack is updated
     * even when the activity is finishing, but the container is replaced and history cleared only
     * when it is not.
     */
    public void pushFragment(Fragment fragment, boolean clearHistory, boolean animate) {
        // Push fragment onto stack
        stack.push(fragment);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (animate)
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);

        if (!isFinishing()) {
            transaction.replace(R.id.fragment_wrapper, fragment);
            try {
                // commitAllowingStateLoss lets network callbacks push a fragment after the state
                // has been saved. The transaction may then be lost on restore instead of throwing.
                // An IllegalStateException that still occurs is ignored.
                transaction.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                // Do nothing
            }

            // Keeps only the new top element. For example, [Login, Web] followed by a push of Web2
            // with clearHistory gives [Web2].
            if (clearHistory) {
                Fragment currentFragment = stack.peek();
                stack.clear();
                stack.push(currentFragment);
            }
        }
    }

    /**
     * Returns to a new LoginFragment whatever the stack holds. The slide-back animation of
     * popFragment is reused by building [Login, current] and popping once.
     */
    public void popToRoot(boolean animate) {
        // Create a root fragment
        Fragment fragment = LoginFragment.newInstance();

        if (stack != null && stack.size() > 0) {
            Fragment currentFragment = stack.peek();
            // Mutate the stack
            stack.clear();
            stack.push(fragment);
            stack.push(currentFragment);
            // Pop back to the root
            popFragment(animate);
        } else {
            // With a null or empty stack there is nothing to pop from, so the login fragment is
            // pushed and shown directly.
            stack = new Stack<>();
            // Push the fragment onto stack
            stack.push(fragment);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (animate)
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
            if (!isFinishing()) {
                transaction.replace(R.id.fragment_wrapper, fragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Does nothing when the stack holds one fragment or fewer, so the root element is never
     * removed. onBackPressed asks to exit in that case instead.
     */
    public void popFragment(boolean animate) {
        if (stack.size() > 1) {
            stack.pop();
            // The fragment now on top is committed again into the container. The fragment removed
            // from the stack is simply replaced in the view.
            Fragment fragment = stack.peek();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (animate) {
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
            }

            if (!isFinishing()) {
                transaction.replace(R.id.fragment_wrapper, fragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Finishes the activity only on Yes. No closes the dialog with no other effect.
     */
    private void askForExit() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.close_title)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    @Override
    public void onBackPressed() {
        // The order of checks matters: an open left menu takes the back press first and only
        // closes. Otherwise the top fragment decides.
        if (leftMenu != null && leftMenu.isMenuShowing()) {
            leftMenu.toggle();
        } else if (stack != null && stack.size() > 0) {
            Fragment fragment = stack.peek();
            boolean backPressHandled = true;
            if (fragment.getClass().equals(WebFragment.class)) {
                // A WebFragment can refuse the back press. When backAllowed returns false, no pop
                // and no exit prompt happen here.
                backPressHandled = ((WebFragment) fragment).backAllowed();
            }

            if (backPressHandled) {
                // The last fragment is never popped. Backing out of it asks whether to close the
                // app.
                if (stack.size() == 1) {
                    askForExit();
                } else {
                    popFragment(true);
                }
            }
        } else {
            askForExit();
        }
    }

    /**
     * Set only by onNewIntent and appended as given to every start URL built after it is set.
     */
    private String redirect;

    /* Returns email login URL for the given id */
    private String getStartUrlForEmail(String email, boolean includeInstallation) {
        // Store and retrieve user id
        Statics.setUserId(this, email);
        // Saving the id first makes it the current user. The token value is then read for that
        // same id.
        String res = Statics.getTokenRes(this, email);
        String url = getString(R.string.appEmailUrl);
        PackageManager pm = getPackageManager();
        // Stays 0 if the package lookup fails, and that 0 is sent as the version.
        int versionCode = 0;
        try {
            PackageInfo pInfo = pm.getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Construct url
        url = String.format(url, email, res, versionCode);
        if (includeInstallation) {
            url += "&androidId=" + AMUtil.getUniqueDeviceId(this);
        }
        if (redirect != null && !redirect.isEmpty()) {
            url += "&redirect=" + redirect;
        }
        return url;
    }

    /**
     * Builds the start URL for a user id. It also persists that id as the current user, so calling
     * it has the side effect of logging that id in.
     */
    private String getStartUrlForUserId(String userId, boolean includeInstallation) {
        // Store and retrieve user id
        Statics.setUserId(this, userId);
        // The token is looked up after the id is stored, so it always matches the id placed in the
        // URL.
        String res = Statics.getTokenRes(this, userId);
        String url = getString(R.string.appStartUrl);
        PackageManager pm = getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo pInfo = pm.getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Construct url
        url = String.format(url, userId, res, versionCode);
        // When includeInstallation is set, the device id is sent as an extra parameter. The
        // Facebook paths use this; the device-id logins leave it out.
        if (includeInstallation) {
            url += "&androidId=" + AMUtil.getUniqueDeviceId(this);
        }
        if (redirect != null && !redirect.isEmpty()) {
            url += "&redirect=" + redirect;
        }
        return url;
    }

    /**
     * This is where we start fetching real information and then push a WebFragment
     * on the stack
     */
    public void facebookLogin() {
        // Same flow as loginWithFacebook, but it also asks for email, shows a toast for each
        // outcome, and resolves the user through requestUser, which checks for a failed Graph
        // response.
        List<String> permissionNeeds = Arrays.asList("public_profile", "email", "user_friends");
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        facebookId = loginResult.getAccessToken().getUserId();
                        AccessToken accessToken = loginResult.getAccessToken();
                        facebookToken = accessToken.getToken();
                        requestUser(accessToken);
                        Toast.makeText(context, "Logged in", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancel() {
                        L.og("Facebook login cancelled");
                        Toast.makeText(context, "Login cancelled", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        L.og("Facebook login error: ");
                        Log.i("Facebook", exception.toString());
                        Toast.makeText(context, "Error during login", Toast.LENGTH_LONG).show();
                        exception.printStackTrace();
                    }
                });
        LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
    }

    /**
     * The device id itself serves as the user id. Because getStartUrlForUserId stores it, later
     * launches start logged in.
     */
    public void normalLogin() {
        pushFragment(WebFragment.newInstance(getStartUrlForUserId(AMUtil.getUniqueDeviceId(this), false)), true, false);
        registerForPush();
    }

    public void emailLogin() {
        // Uses the same device id as normalLogin but fills the email URL template, so only the
        // server endpoint differs.
        pushFragment(WebFragment.newInstance(getStartUrlForEmail(AMUtil.getUniqueDeviceId(this), false)), true, false);
        registerForPush();
    }

    private void requestUser(AccessToken accessToken) {
        // This local refers to the same activity as the context field. It shadows the field inside
        // the callback.
        final Context context = this;
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(org.json.JSONObject user, GraphResponse response) {
                        // A Graph error or a null user only shows a toast and leaves the stack as
                        // it is. Only a user without an id falls back to the login fragment.
                        if (response.getError() == null && user != null) {
                            try {
                                String userId = null;
                                if (user.has("id")) {
                                    userId = user.getString("id");
                                    if (userId != null) {
                                        MainActivity.this.pushFragment(WebFragment.newInstance(getStartUrlForUserId(userId, true)), true, false);
                                        registerForPush();
                                        return;
                                    }
                                }
                                // If the top is already the login fragment, it is left in place
                                // and only the error toast is shown.
                                if (!stack.peek().getClass().equals(LoginFragment.class))
                                    popToRoot(true);

                                ToastHandler.showToast(context, R.string.facebook_error);
                            } catch (org.json.JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Request failed or no user returned
                            Toast.makeText(context, "An error occured during login", Toast.LENGTH_LONG).show();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id, first_name, last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Clears the Facebook session and the stored user id, so the next onCreate shows the login
     * fragment. It does not change the fragments currently shown.
     */
    public void logout() {
        LoginManager.getInstance().logOut();
        Statics.setUserId(this, null);
        // The stored registration id is overwritten with an empty string only when it is not
        // already empty.
        if (!Statics.getRegistrationId(this).isEmpty()) {
            Statics.storeRegistrationId(context, "");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook callback manager sees every result first, so its login callbacks fire no
        // matter what the top fragment is.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        Fragment f = null;
        if (stack != null && stack.size() > 0) {
            f = stack.peek();
        }

        boolean handled = false;
        // An in-app purchase result is handled by the helper of the top WebFragment. The base
        // class gets the result only when that helper does not claim it.
        if (f != null && f.getClass().equals(WebFragment.class)) {
            WebFragment webFragment = (WebFragment) f;
            if (webFragment.getIapHelper() != null) {
                handled = webFragment.getIapHelper().handleActivityResult(requestCode, resultCode, data);
            }
        }

        if (!handled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    private static final int RC_SIGN_IN = 9001;
    /**
     * Logs whether a Google sign-in succeeded and, on success, shows the account in a toast.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            Toast.makeText(this, "Account: " + result.getSignInAccount(), Toast.LENGTH_LONG).show();
        }
    }

    private MessageHandler messageHandler;

    /**
     * Created lazily on first use. It looks up views by id, so it must not be called before
     * setContentView in onCreate. Later calls return the same instance.
     */
    public MessageHandler getMessageHandler() {
        if (messageHandler == null) {
            FrameLayout popupWrapper = (FrameLayout) findViewById(R.id.popupWrapper);
            View prog = findViewById(R.id.popupProgress);
            messageHandler = new MessageHandler(this, popupWrapper, prog);
        }
        return messageHandler;
    }

    public void setLeftMenuEnabled(boolean enabled) {
        // Requires initLeftMenu to have run, because leftMenu is not null-checked here, unlike in
        // toggleLeftMenu.
        leftMenu.setSlideEnabled(enabled);
    }

    public void toggleLeftMenu() {
        if (leftMenu != null) {
            leftMenu.toggle();
        }
    }

    public void toggleRightMenu() {
        // The data is fetched again on every toggle, whether the menu is opening or closing.
        rightMenu.toggle();
        loadRightMenuData();
    }

    /**
     * Sets the visibility of the charter and cargo buttons from the server. A button is shown only
     * when its flag is exactly 1.
     */
    private void loadCharterState() {
        String userId = Statics.getUserId(context);
        String res = Statics.getTokenRes(context, userId);
        String urlCharter = getString(R.string.getCharterState);
        urlCharter = String.format(urlCharter, userId, res);

        Builders.Any.B builder = Ion.with(this)
                .load(urlCharter);

        Future<JsonObject> f = builder.asJsonObject();
        f.setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // Every failure hides both buttons: a failed request, an "error" key, a missing or
                // non-numeric flag (caught below). For example, {"charter":1,"cargo":0} shows
                // charter and hides cargo, while {"cargo":1} with charter missing hides both.
                if (result != null) {
                    if (result.get("error") == null) {
                        try {
                            long isCharter = result.get("charter").getAsLong();
                            long isCargo = result.get("cargo").getAsLong();
                            if (isCharter == 1) {
                                findViewById(R.id.leftMenuRoutesCharterButton).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.leftMenuRoutesCharterButton).setVisibility(View.GONE);
                            }

                            if (isCargo == 1) {
                                findViewById(R.id.leftMenuRoutesCargoButton).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.leftMenuRoutesCargoButton).setVisibility(View.GONE);
                            }
                        } catch (Exception result_e) {
                            findViewById(R.id.leftMenuRoutesCharterButton).setVisibility(View.GONE);
                            findViewById(R.id.leftMenuRoutesCargoButton).setVisibility(View.GONE);
                        }
                    } else {
                        findViewById(R.id.leftMenuRoutesCharterButton).setVisibility(View.GONE);
                        findViewById(R.id.leftMenuRoutesCargoButton).setVisibility(View.GONE);
                    }
                } else {
                    findViewById(R.id.leftMenuRoutesCharterButton).setVisibility(View.GONE);
                    findViewById(R.id.leftMenuRoutesCargoButton).setVisibility(View.GONE);
                }
            }
        });
    }

    private void initLeftMenu() {
        // Menu
        leftMenu = new AMSlidingMenu(this, AMSlidingMenu.LeftMenuType.LEFT, R.layout.left_menu,
                getResources().getDimensionPixelSize(R.dimen.menu_width), false, true, 3);
        // OnClickListener
        View.OnClickListener leftMenuListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Menu actions need a WebFragment on top. Otherwise the click is ignored and the
                // menu stays open.
                Fragment fragment = stack.peek();
                // Do we have a currentFragment with fetch method?
                if (!fragment.getClass().equals(WebFragment.class)) return;
                WebFragment currentFragment = (WebFragment) fragment;
                // Buttons that open a submenu set close to false so the menu stays open. Every
                // other handled id closes the menu after loading its page.
                boolean close = true;
                switch (v.getId()) {
                    case R.id.leftMenuOverviewButton:
                        currentFragment.loadUrl(getString(R.string.appOverviewUrl));
                        // Each page load is also logged to Answers as a content view named by menu
                        // entry. The cargo entry logs nothing.
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName("Menu")
                                .putContentType("Overview")
                                .putContentId("1"));
                        break;
                    case R.id.leftMenuFuelButton:
                        currentFragment.loadUrl(fetchMenu("fuel.php", "main"));
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName("Menu")
                                .putContentType("Fuel")
                                .putContentId("2"));
                        break;
                    case R.id.leftMenuVesselsFleetButton:
                        currentFragment.loadUrl(fetchMenu("ac_market.php", "main"));
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName("Menu")
                                .putContentType("A/C Market")
                                .putContentId("3"));
                        break;
                    case R.id.leftMenuVesselsOrderNewButton:
                        currentFragment.loadUrl(fetchMenu("hangar_fleet.php", "main"));
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName("Menu")
                                .putContentType("Fleet")
                                .putContentId("4"));
                        break;
                    case R.id.leftMenuMarketingButton:
                        currentFragment.loadUrl(fetchMenu("marketing.php", "main"));
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName("Menu")
                                .putContentType("Marketing")
                                .putContentId("5"));
                        break;
                    case R.id.leftMenuRoutesButton:
                        // Opening the routes submenu also refetches the charter state, so the
                        // charter and cargo buttons inside it reflect the latest server flags.
                        leftMenu.openSubMenu(R.id.leftMenuRoutesSubMenu, v.getId());
                        close = false;
                        loadCharterState();
                        break;
                    case R.id.leftMenuRoutesCharterButton:
                        currentFragment.loadUrl(fetchMenu("charter.php", "main"));
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName("Menu")
                                .putContentType("Charter")
                                .putContentId("6"));
                        break;
                    case R.id.leftMenuRoutesCargoButton:
                        currentFragment.loadUrl(fetchMenu("routes.php?routeType=cargo", "main"));
                        break;
                    case R.id.leftMenuRoutesNewRouteButton:
                        currentFragment.loadUrl(fetchMenu("flight_route_new_1.php", "main"));
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName("Menu")
                                .putContentType("New route")
                                .putContentId("7"));
                        break;
                    case R.id.leftMenuRoutesRoutesButton:
                        currentFragment.loadUrl(fetchMenu("routes.php", "main"));
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName("Menu")
                                .putContentType("Routes")
                                .putContentId("6"));
                        break;
                    case R.id.leftMenuRoutesSettingsButton:
                        currentFragment.loadUrl(fetchMenu("route_planning.php", "main"));
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName("Menu")
                                .putContentType("Route planning")
                                .putContentId("8"));
                        break;
                    case R.id.leftMenuStaffButton:
                        currentFragment.loadUrl(fetchMenu("staff.php", "main"));
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName("Menu")
                                .putContentType("Staff")
                                .putContentId("10"));
                        break;
                    case R.id.leftMenuHangarButton:
                        leftMenu.openSubMenu(R.id.leftMenuVesselsSubMenu, v.getId());
                        close = false;
                        break;
                    case R.id.leftMenuBunkerButton:
                        currentFragment.loadUrl(fetchMenu("maintenance.php", "main"));
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName("Menu")
                                .putContentType("Maintenance")
                                .putContentId("9"));
                        break;
                    case R.id.leftMenuMarketIndexButton:
                        leftMenu.openSubMenu(R.id.leftMenuMarketIndexSubMenu, v.getId());
                        close = false;
                        break;
                    case R.id.leftMenuMarketIndexOverviewButton:
                        currentFragment.loadUrl(fetchMenu("market_overview.php", "main"));
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName("Menu")
                                .putContentType("Market overview")
                                .putContentId("11"));
                        break;
                    case R.id.leftMenuMarketIndexStockExchangeButton:
                        currentFragment.loadUrl(fetchMenu("market_index.php", "main"));
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName("Menu")
                                .putContentType("Market index")
                                .putContentId("12"));
                        break;
                    case R.id.leftMenuMarketIndexInvestorsButton:
                        currentFragment.loadUrl(fetchMenu("market_monitored.php", "main"));
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName("Menu")
                                .putContentType("Monitored")
                                .putContentId("13"));
                        break;
                }
                if (close) {
                    toggleLeftMenu();
                }
            }
        };
        // Listeners
        findViewById(R.id.leftMenuOverviewButton).setOnClickListener(leftMenuListener);
        // Each id handled in the switch needs a listener registered here. An id added to the
        // switch without a matching line here never fires.
        findViewById(R.id.leftMenuFuelButton).setOnClickListener(leftMenuListener);
        findViewById(R.id.leftMenuHangarButton).setOnClickListener(leftMenuListener);
        findViewById(R.id.leftMenuMarketingButton).setOnClickListener(leftMenuListener);

        findViewById(R.id.leftMenuStaffButton).setOnClickListener(leftMenuListener);

        findViewById(R.id.leftMenuVesselsFleetButton).setOnClickListener(leftMenuListener);
        findViewById(R.id.leftMenuVesselsOrderNewButton).setOnClickListener(leftMenuListener);

        findViewById(R.id.leftMenuRoutesButton).setOnClickListener(leftMenuListener);
        findViewById(R.id.leftMenuRoutesCharterButton).setOnClickListener(leftMenuListener);
        findViewById(R.id.leftMenuRoutesCargoButton).setOnClickListener(leftMenuListener);
        findViewById(R.id.leftMenuRoutesRoutesButton).setOnClickListener(leftMenuListener);
        findViewById(R.id.leftMenuRoutesNewRouteButton).setOnClickListener(leftMenuListener);
        findViewById(R.id.leftMenuRoutesSettingsButton).setOnClickListener(leftMenuListener);
        findViewById(R.id.leftMenuBunkerButton).setOnClickListener(leftMenuListener);

        findViewById(R.id.leftMenuMarketIndexButton).setOnClickListener(leftMenuListener);
        findViewById(R.id.leftMenuMarketIndexOverviewButton).setOnClickListener(leftMenuListener);
        findViewById(R.id.leftMenuMarketIndexStockExchangeButton).setOnClickListener(leftMenuListener);
        findViewById(R.id.leftMenuMarketIndexInvestorsButton).setOnClickListener(leftMenuListener);
    }

    private void initRightMenu() {
        // Built before its views are looked up below, and an Answers event is logged on each
        // creation.
        rightMenu = new AMSlidingMenu(this, AMSlidingMenu.LeftMenuType.RIGHT, R.layout.right_menu,
                getResources().getDimensionPixelSize(R.dimen.menu_width), false, false, 0);

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Right Menu")
                .putContentType("Init")
                .putContentId("20"));

        // Bind views
        rightMenuProgressBar = findViewById(R.id.rightMenuProgressBar);
        rightMenuWrapper = findViewById(R.id.rightMenuWrapper);
        fleetValue = (TextView) findViewById(R.id.rightMenuFleetValue);
        bonusPointsValue = (TextView) findViewById(R.id.rightMenuBonusPointsValue);
        bunkerFuelValue = (TextView) findViewById(R.id.rightMenuBunkerFuelValue);
        companyShareValue = (TextView) findViewById(R.id.rightMenuCompanyShareValue);
        companyName = (TextView) findViewById(R.id.rightMenuCompanyName);
        mailButton = (Button) findViewById(R.id.mailButton);

        // OnClickListener
        View.OnClickListener rightMenuListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = stack.peek();
                // Do we have a currentFragment with fetch method?
                if (!fragment.getClass().equals(WebFragment.class)) return;
                WebFragment currentFragment = (WebFragment) fragment;
                switch (v.getId()) {
                    case R.id.notepadBtn:
                        currentFragment.loadUrl(popup("notepad.php", "Notepad"));
                        break;
                    case R.id.mailButton:
                        currentFragment.loadUrl(fetchMenu("mail_inbox.php", "main"));
                        break;
                    case R.id.profileButton:
                        currentFragment.loadUrl(getString(R.string.profileUrl));
                        break;
                    case R.id.rhLogoutButton:
                        // Logout is done by loading the server's logout URL in the page. The
                        // logout() method is not called from here.
                        currentFragment.loadUrl(getString(R.string.logoutUrl));
                        Log.e("LOGOUT", "A");
                        break;
                }
                toggleRightMenu();
            }
        };
        // Listeners
        findViewById(R.id.profileButton).setOnClickListener(rightMenuListener);
        findViewById(R.id.mailButton).setOnClickListener(rightMenuListener);
        findViewById(R.id.rhLogoutButton).setOnClickListener(rightMenuListener);
        findViewById(R.id.notepadBtn).setOnClickListener(rightMenuListener);

        // Fills the menu at startup. Nothing is fetched if no user id is stored.
        loadRightMenuData();
    }

    /**
     * Loads company values for the stored user. It shows the progress bar until a valid response
     * arrives, and a server error or malformed response ends in a logout.
     */
    private void loadRightMenuData() {
        if(Statics.getUserId(this) != null) {
            rightMenuProgressBar.setVisibility(View.VISIBLE);
            rightMenuWrapper.setVisibility(View.GONE);

            String userId = Statics.getUserId(context);
            String res = Statics.getTokenRes(context, userId);
            String url = getString(R.string.rightMenuUrl);
            url = String.format(url, userId, res);

            Builders.Any.B builder = Ion.with(this)
                    .load(url);

            Future<JsonObject> f = builder.asJsonObject();
            f.setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    if(result != null) {
                        if (result.get("error") == null) {
                            try {
                                // An empty string maps to "", so this yields the value itself. A
                                // missing key makes get return null, and the exception goes to the
                                // catch below.
                                String company = TextUtils.isEmpty(result.get("company").getAsString()) ? "" : result.get("company").getAsString();
                                String unit = TextUtils.isEmpty(result.get("unit").getAsString()) ? "" : result.get("unit").getAsString();
                                String reputation = TextUtils.isEmpty(result.get("reputation").getAsString()) ? "" : result.get("reputation").getAsString();
                                double share = result.get("share").getAsDouble();
                                long fuel = result.get("fuel").getAsLong();
                                long bonus = result.get("points").getAsLong();
                                long mails = result.get("mails").getAsLong();
                                long realism = result.get("realism").getAsLong();

                                companyName.setText(company);
                                companyShareValue.setText(ValueFormatter.formatAccountShare(share));
                                bunkerFuelValue.setText(ValueFormatter.formatBunkerFuelValue(fuel, unit));
                                fleetValue.setText(ValueFormatter.formatBonusPointsValue(bonus));
                                // Reputation is shown with a percent sign, so "87" becomes "87 %".
                                bonusPointsValue.setText(reputation + " %");
                                // With 0 mails the label is just the mail string. With 3 mails it
                                // reads the mail string followed by " (3)".
                                if(mails <= 0)
                                    mailButton.setText(context.getResources().getString(R.string.mail));
                                else
                                    mailButton.setText(context.getResources().getString(R.string.mail) + " (" + mails+ ")");

                                rightMenuProgressBar.setVisibility(View.GONE);
                                rightMenuWrapper.setVisibility(View.VISIBLE);

                                RelativeLayout noteLayout = (RelativeLayout)MainActivity.this.findViewById(R.id.realismNote);
                                if(realism == 0){
                                    noteLayout.setVisibility(View.GONE);
                                }else{
                                    noteLayout.setVisibility(View.VISIBLE);
                                }
                            }catch (Exception result_e){
                                String userId = Statics.getUserId(context);
                                String res = Statics.getTokenRes(context, userId);
                                sendRightMenuError(userId, res);
                            }
                        }else{
                            String userId = Statics.getUserId(context);
                            String res = Statics.getTokenRes(context, userId);
                            sendRightMenuError(userId, res);
                        }
                    }else{
                        Log.e("EXCEPTION", "exception", e);
                    }
                }
            });
        }
    }

    /**
     * Builds a javascript: URL that calls the page's popup function when loaded into the
     * WebFragment, so the current page must define popup. The arguments are placed inside single
     * quotes without escaping, so they must not contain quotes.
     */
    public String popup(String page, String offset) {
        return "javascript:(function() { popup('" + page + "','" + offset +"'); })()";
    }

    /**
     * Same pattern, calling Ajax with a third argument of '1'.
     */
    public String fetch(String page, String offset) {
        return "javascript:(function() { Ajax('" + page + "','" + offset +"','1'); })()";
    }

    /**
     * For example, fetchMenu("fuel.php", "main") gives javascript:(function() {
     * Ajax('fuel.php','main','mobile'); })(), which runs inside the page currently loaded.
     */
    public String fetchMenu(String page, String offset) {
        return "javascript:(function() { Ajax('" + page + "','" + offset +"','mobile'); })()";
    }

    /**
     * Variant that targets 'mainContent' and passes two numeric arguments instead of a string
     * flag.
     */
    private String fetchMenu(String page) {
        return "javascript:(function() { Ajax('" + page + "','mainContent',1,1); })()";
    }

    /**
     * Casts the top fragment to WebFragment, loads the logout URL in it, and hides the right menu.
     * The userId and res arguments are not used.
     */
    public void sendRightMenuError(String userId, String res){
        WebFragment currentFragment = (WebFragment) stack.peek();
        currentFragment.loadUrl(getString(R.string.logoutUrl));
        Log.e("LOGOUT", "B");
        rightMenu.hide();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
