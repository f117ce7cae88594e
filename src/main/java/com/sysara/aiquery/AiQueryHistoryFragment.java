/*
 * Shows the query history in a list that uses the home fragment's adapter, found through that
 * fragment's tag. Because the adapter is shared, this fragment loads no data itself. select
 * scrolls the list to the row for a calendar day id.
 */
package com.sysara.aiquery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.sysara.R;

public class AiQueryHistoryFragment extends Fragment {

    private ListView mQueriesListView;
    private AiQueryHomeFragment mHomeFragment;

    public static AiQueryHistoryFragment newInstance() {
        AiQueryHistoryFragment fragment = new AiQueryHistoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_ai_query_history, container, false);

        mQueriesListView = (ListView)fragmentView.findViewById(R.id.list_queries);

        // The home fragment must already be registered under TAG in the activity's fragment
        // manager. Otherwise mHomeFragment is null and the next line throws.
        mHomeFragment = (AiQueryHomeFragment)getActivity().getSupportFragmentManager().findFragmentByTag(AiQueryHomeFragment.TAG);
        mQueriesListView.setAdapter(mHomeFragment.mQueriesAdapter);

        return fragmentView;
    }

    /**
     * Compares each position's item id with calendarDayId and moves to the first match; with no
     * match the selection stays as it is. It must run after onCreateView, because the list view is
     * assigned there.
     */
    public void select(long calendarDayId) {
        // Try to select list item by ID.
        for (int i = 0; i < mQueriesListView.getAdapter().getCount(); i++) {
            if (mQueriesListView.getAdapter().getItemId(i) == calendarDayId) {
                mQueriesListView.setSelection(i);
                break;
            }
        }
    }

}
