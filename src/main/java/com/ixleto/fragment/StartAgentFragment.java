/*
 * Shows the agent start menu, greeting the user by name and swapping the activity's R.id.container
 * to one of four fragments depending on which icon is tapped. click maps the view id to a tag.
 * fragmentByTag looks that tag up in the activity's support fragment manager, and getFragment
 * creates a new instance only when nothing is registered under it.
 */
package com.ixleto.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixleto.R;
import com.ixleto.model.UserDataSingleton;

public class StartAgentFragment extends Fragment {


    @Bind(R.id.title_first)
    TextView titleFirst;


    @OnClick({R.id.scissors_icon, R.id.fax_send_icon, R.id.detail_price_icon, R.id.send_to_sign})
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.scissors_icon:
                // The scissors icon maps to the send_fax_fragment tag, which getFragment resolves
                // to PolicyFragmentCancelAgent.newInstance(0).
                fragmentByTag("send_fax_fragment");
                break;
            case R.id.fax_send_icon:
                fragmentByTag("agent_fax_fragment");
                break;
            case R.id.detail_price_icon:
                fragmentByTag("PRICE_OFFER_FRAGMENT");
                break;
            case R.id.send_to_sign:
                fragmentByTag("agent_send_signature");
        }
    }


    public void fragmentByTag(final String tag) {
        final Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
        // No fragment is registered under this tag yet, so a new one is built and added under the
        // same tag, which lets later lookups find it.
        if (fragment == null) {
            Fragment fr = getFragment(null, tag);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fr, tag).commit();
        } else if (!fragment.isVisible()) {

            // An existing but hidden fragment is reused. When it is already visible nothing
            // happens, so a repeated tap does not reload it.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag).commit();
        }
    }


    /**
     * The fragment argument is only the starting value: for a tag outside the four cases it is
     * returned unchanged, so the null passed by fragmentByTag comes back as null.
     */
    private Fragment getFragment(Fragment fragment, String tag) {
        switch (tag) {
            case "agent_fax_fragment":
                fragment = FaxAgentFragment.newInstance();
                break;
            case "PRICE_OFFER_FRAGMENT":
                fragment = FragmentAgentDetailPrice.newInstance();
                break;
            case "send_fax_fragment":
                fragment = PolicyFragmentCancelAgent.newInstance(0);
                break;
            case "agent_send_signature":
                fragment = SignatureSendFragment.newInstance();
                break;
            default:
                break;
        }

        return fragment;
    }


    public static StartAgentFragment newInstance() {
        return new StartAgentFragment();
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The name is read from the user held by UserDataSingleton and joined with one space, so
        // first name A and second name B give "A B".
        final String firstname = UserDataSingleton.getInstance().getUser().getData().getFirst_name();
        String secondname = UserDataSingleton.getInstance().getUser().getData().getSecond_name();
        final String username = firstname + " " + secondname;
        // Binding must come before the next line, since titleFirst is null until then.
        ButterKnife.bind(this, view);
        // Appends to the layout's own title text; with layout text Hello and name A B, the title
        // becomes "Hello A B,".
        titleFirst.setText(titleFirst.getText() + " " + username + ",");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.agent_start_fragment, container, false);
    }
}
