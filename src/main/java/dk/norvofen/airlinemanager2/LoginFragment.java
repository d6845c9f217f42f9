/*
 * Builds the login screen and forwards each button click to the matching login method of the host
 * MainActivity; the "Just play" button is dropped from the layout when Statics reports it hidden.
 */
package dk.norvofen.airlinemanager2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.norvofen.airlinemanager2.model.Statics;

/**
 * The login screen: one button for each way into the game that MainActivity offers.
 */
public class LoginFragment extends Fragment implements View.OnClickListener {

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.login_fragment, container, false);

        View justPlayButton = v.findViewById(R.id.loginJustPlayButton);
        justPlayButton.setOnClickListener(this);
        // The page hides "Just play" through changeJustPlay(1).
        if (Statics.isJustPlayHidden(getActivity()) == 1) {
            // GONE rather than INVISIBLE, so the remaining buttons close the gap it would leave.
            justPlayButton.setVisibility(View.GONE);
        }
        v.findViewById(R.id.loginEmailButton).setOnClickListener(this);
        v.findViewById(R.id.loginFacebookButton).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        // The cast requires the fragment to be attached to a MainActivity; any other host throws
        // ClassCastException on the first click.
        MainActivity ma = (MainActivity) getActivity();
        // Ids other than the three buttons wired in onCreateView fall through and do nothing.
        switch (v.getId()) {
            case R.id.loginJustPlayButton:
                ma.normalLogin();
                break;
            case R.id.loginEmailButton:
                ma.emailLogin();
                break;
            case R.id.loginFacebookButton:
                ma.facebookLogin();
                break;
        }
    }
}
