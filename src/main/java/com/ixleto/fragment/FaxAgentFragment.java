/*
 * Shows a three-entry spinner whose first entry is a prompt. Choosing the second or third entry
 * resets the spinner to the prompt and swaps the activity's R.id.container content for an
 * insurance-company fragment or a send-fax fragment. fragmentByTag reuses a fragment already
 * registered under the tag, and creates one through getFragment only when none exists.
 */
package com.ixleto.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.ixleto.R;
import com.ixleto.adapter.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FaxAgentFragment extends Fragment {

    private List<String> faxAgentSelect = new ArrayList<>();
    private SpinnerAdapter spinnerAdapter;
    private Spinner spinner;

    public static FaxAgentFragment newInstance() {
        return new FaxAgentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.agent_send_fax_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initSpinnerFaxAgent(view.getContext());
    }

    private void initSpinnerFaxAgent(Context context) {
        // The spinner is looked up in the activity's view hierarchy, not in this fragment's view,
        // and the cast requires the view's context to be an Activity.
        spinner = (Spinner) ((Activity) context).findViewById(R.id.fax_agent_spinner);
        addStringToArray(context);
        spinnerAdapter = new SpinnerAdapter(context, android.R.layout.simple_spinner_item, faxAgentSelect);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Position 0 is the prompt and does nothing, including the selection reported when
                // the adapter is first set.
                if (position == 1) {
                    // Returning to the prompt without animation lets the same entry be chosen
                    // again, since the spinner only reports a change of selection.
                    spinner.setSelection(0, false);
                    fragmentByTag("agent_fax_insurance_fragment");
                } else if (position == 2) {
                    spinner.setSelection(0, false);
                    fragmentByTag("agent_send_fax_fragment");
                }

            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {

            }
        });
    }

    public void fragmentByTag(String tag) {
        Fragment currentFragment;
        currentFragment = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
        // A new instance is built only for the two known tags; getFragment returns its argument,
        // here null, for any other tag.
        if (currentFragment == null) {
            Fragment fr = getFragment(null, tag);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fr, tag).commit();
        } else {
            // An existing fragment that is already visible is left alone, so picking the current
            // destination again runs no transaction.
            if (!currentFragment.isVisible()) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, currentFragment, tag).commit();
            }
        }
    }

    private Fragment getFragment(Fragment fragment, String tag) {
        switch (tag) {
            case "agent_send_fax_fragment":
                fragment = FaxAgentSendFaxFragment.newInstance();
                break;
            case "agent_fax_insurance_fragment":
                fragment = FaxAgentInsuranceCompany.newInstance();
                break;
            default:
                break;
        }
        return fragment;
    }

    private void addStringToArray(Context context) {
        Resources res = context.getResources();
        // Clearing first keeps repeated view creation from duplicating entries; the insertion
        // order defines the positions tested in onItemSelected.
        faxAgentSelect.clear();
        faxAgentSelect.add(res.getString(R.string.select_destination_send));
        faxAgentSelect.add(res.getString(R.string.send_fax_agent));
        faxAgentSelect.add(res.getString(R.string.title_send_fax));
    }

}
