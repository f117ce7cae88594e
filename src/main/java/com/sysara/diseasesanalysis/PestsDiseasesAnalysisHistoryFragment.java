/*
 * Shows the analysis history list using the adapter held by the home fragment found by its tag.
 * When created with a positive id, it opens that analysis's detail at once.
 */
package com.sysara.diseasesanalysis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.sysara.R;

public class PestsDiseasesAnalysisHistoryFragment extends Fragment {

    public final static String TAG = "com.sysara.diseasesanalysis.PestsDiseasesAnalysisHistoryFragment";

    private PestsDiseasesAnalysisFragment mHomeFragment;
    private ListView mProblemsListView;

    /**
     * The id is stored in the arguments under "id" so it survives fragment recreation; 0 or less
     * means open nothing.
     */
    public static PestsDiseasesAnalysisHistoryFragment newInstance(long pdaId) {
        PestsDiseasesAnalysisHistoryFragment f = new PestsDiseasesAnalysisHistoryFragment();
        Bundle args = new Bundle();
        args.putLong("id", pdaId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pests_diseases_analysis_history, container, false);
        mProblemsListView = (ListView) view.findViewById(R.id.list_problems);
        // The home fragment must already be added under its tag; otherwise this lookup returns
        // null and setting the adapter throws.
        mHomeFragment = (PestsDiseasesAnalysisFragment) getActivity().getSupportFragmentManager().findFragmentByTag(PestsDiseasesAnalysisFragment.TAG);
        mProblemsListView.setAdapter(mHomeFragment.mAnalysesAdapter);

        Bundle args = getArguments();
        // Because the arguments are kept, this opens the detail again on each view creation.
        if (args.getLong("id", 0) > 0)
            ((PestsDiseasesAnalysisHistoryAdapter)mProblemsListView.getAdapter()).click(args.getLong("id", 0));

        return view;
    }
}
