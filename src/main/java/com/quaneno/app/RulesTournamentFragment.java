/*
 * Lists the rules of one match, one text row per rule, with a fallback layout when the server
 * returns none. onCreateView reads the stored username and token, then runs ListofRules at once.
 * The task posts them with matchId, fills rules from the about array and, on the main thread,
 * either shows noRulesLayout or sets a new CustomList over the list. Loading follows each creation
 * of the view, not page visibility.
 */
package com.quaneno.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RulesTournamentFragment extends Fragment {

    RecyclerView recyclerView;
    RulesTournamentFragment.CustomList adapter;
    /**
     * Shared by the fragment and ListofRules; created once per view and cleared before each parse.
     */
    List<String> rules;
    LinearLayout noRulesLayout;

    SharedPreferences prefs;
    String username;
    String token;

    /**
     * Sent as match_id so the server returns this match's rules.
     */
    String matchId;

    public RulesTournamentFragment() {
    }

    public RulesTournamentFragment(String matchId, String gameName) {
        this.matchId = matchId;
        // Kept as arguments too, so the system can make the page again after a restart.
        Bundle args = new Bundle();
        args.putString("matchId", matchId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Made again by the system, it takes its values back from its arguments.
        if (savedInstanceState != null && getArguments() != null) {
            // The default keeps the current value, so a missing key leaves matchId unchanged.
            matchId = getArguments().getString("matchId", matchId);
        }
        View rootView = inflater.inflate(R.layout.fragment_rules_tournament, container, false);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        noRulesLayout = rootView.findViewById(R.id.noRulesLL);

        prefs = getActivity().getSharedPreferences("tempData", Context.MODE_PRIVATE);
        username = prefs.getString("username", null);
        token = prefs.getString("token", null);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        rules = new ArrayList<String>();

        // The load starts only after rules and the views exist, because the task writes rules and
        // its post step uses noRulesLayout and recyclerView.
        new RulesTournamentFragment.ListofRules().execute();

        return rootView;
    }

    public class CustomList extends RecyclerView.Adapter<CustomList.ListViewHolder> {

        List<String> rules;

        public CustomList(Context c, List<String> rules) {
            this.rules = rules;
        }

        @Override
        public int getItemCount() {
            Log.d("RulesSize", String.valueOf(rules.size()));
            return rules.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
            // Each row is the plain rules string from one about entry.
            holder.rulesText.setText(rules.get(position));
        }

        @NonNull
        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rules_list, parent, false);

            return new ListViewHolder(v);
        }

        public class ListViewHolder extends RecyclerView.ViewHolder {
            TextView rulesText;

            public ListViewHolder(View v) {
                super(v);
                rulesText = v.findViewById(R.id.rulesTxt);
            }
        }
    }

    /**
     * Visibility changes add nothing here; loading is tied to onCreateView.
     */
    @Override
    public void setUserVisibleHint(boolean isFragmentVisible) {
        super.setUserVisibleHint(isFragmentVisible);
    }

    public class ListofRules extends AsyncTask<Void, Void, Void> {

        String url = "https://app.example/8x-head-shot/lllozzz/smoke-rules.php";
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler serviceHandler = new ServiceHandler();
            HashMap<String, String> params = new HashMap<>();
            params.put("username", username);
            params.put("token", token);
            params.put("match_id", matchId);
            response = serviceHandler.getData(url, params);
            // Cleared before parsing so a repeated run does not add a second copy of each rule.
            rules.clear();
            try {
                JSONObject responseObject = new JSONObject(response);
                // Expects {"about":[{"rules":"..."}, ...]}, one row per entry; a JSON error keeps
                // the rows added before it.
                JSONArray jsonArray = responseObject.getJSONArray("about");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String rulesString = jsonObject.getString("rules");
                    rules.add(rulesString);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // With no rules the empty layout shows and no adapter is set.
            if(rules.size() == 0) {
                noRulesLayout.setVisibility(View.VISIBLE);
            } else {
                noRulesLayout.setVisibility(View.GONE);
                adapter = new RulesTournamentFragment.CustomList(getActivity(), rules);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
