/*
 * Shows a fixed list of four app languages and, when the user taps one, switches the app to it.
 * The list is built in onCreate and shown by an adapter attached in onViewCreated. A tap stores
 * the language code and shows a confirmation toast built with resources for the new locale. It
 * then sets two flags that tell settings and main screens the language changed, and recreates the
 * Activity so the new locale takes effect.
 */
package com.lordemex.language;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.CallbackFragment;
import com.lordemex.api.QueryPreferences;
import com.lordemex.ui.NpaLinearLayoutManager;
import com.phonegap.lordemex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageFragment extends CallbackFragment {
    private RecyclerView recyclerView;
    private LanguageAdapter adapter;
    /**
     * This list is the same instance the adapter reads from, so refilling it changes what the
     * adapter shows.
     */
    private List<LanguageOption> languages = new ArrayList<>();

    public LanguageFragment() {}

    /**
     * The arguments Bundle stays empty; nothing reads it in this fragment.
     */
    public static LanguageFragment newInstance() {
        final Bundle args = new Bundle();
        final LanguageFragment fragment = new LanguageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_language, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(@NonNull View view) {
        recyclerView = view.findViewById(R.id.languages_list);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading in onCreate makes the list ready before onViewCreated attaches the adapter.
        loadLanguages();
    }

    /**
     * Fills the list with the languages the user can choose from.
     */
    private void loadLanguages() {
        // Clearing first keeps the list at exactly four entries if it is loaded again.
        languages.clear();
        languages.add(new LanguageOption("de", "Deutsch"));
        languages.add(new LanguageOption("en", "English"));
        languages.add(new LanguageOption("fr", "Français"));
        languages.add(new LanguageOption("nl", "Nederlands"));
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A layout manager must be set for the RecyclerView to lay out any items.
        recyclerView.setLayoutManager(new NpaLinearLayoutManager(getActivity()));
        applyAdapter();
    }

    private void applyAdapter() {
        // When the view is rebuilt but the fragment instance survives, the existing adapter is
        // reused. setAdapter then makes the RecyclerView bind the rows again.
        if (adapter == null) {
            adapter = new LanguageAdapter(languages);
        } else {
            adapter.setLanguages(languages);
        }
        recyclerView.setAdapter(adapter);
    }

    private class LanguageAdapter extends RecyclerView.Adapter<LanguageViewHolder> {
        private List<LanguageOption> languages;

        public LanguageAdapter(List<LanguageOption> languages) {
            this.languages = languages;
        }

        @Override
        public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(getActivity());
            final View view = inflater.inflate(R.layout.list_item_languages, parent, false);
            return new LanguageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LanguageViewHolder holder, int position) {
            holder.bind(languages.get(position));
        }

        @Override
        public int getItemCount() {
            // Always 4 here, as loadLanguages adds four options.
            return languages.size();
        }

        public void setLanguages(List<LanguageOption> languages) {
            this.languages = languages;
        }
    }

    private class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        LanguageOption language;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.language_name);
            itemView.setOnClickListener(this);
        }

        /**
         * The option is kept so onClick knows which language was tapped.
         */
        public void bind(LanguageOption language) {
            nameView.setText(language.getName());
            this.language = language;
        }

        @Override
        public void onClick(View view) {
            // The click is logged with the language code, e.g. "fr" for Français.
            logFirebaseEvent("tapSetNewLanguage", language.getCode());
            QueryPreferences.setStoredLanguage(getActivity(), language.getCode());
            // The locale is set to the tapped code on the configuration obtained from the
            // fragment's resources.
            Configuration configuration = getResources().getConfiguration();
            configuration.locale = new Locale(language.getCode());
            DisplayMetrics metrics = new DisplayMetrics();
            android.view.Display display = getActivity().getWindowManager().getDefaultDisplay();
            display.getMetrics(metrics);
            // A Resources object built with the new locale lets the toast appear in the chosen
            // language before the Activity is recreated. For example, choosing "de" shows the
            // German language_applied_message.
            Resources resources = new Resources(getActivity().getAssets(), metrics, configuration);
            String message =
                    resources.getString(R.string.language_applied_message, language.getName());
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            // Both flags are set before recreate so the settings and main screens can detect the
            // change once rebuilt.
            QueryPreferences.setSettingsLanguageChanged(getActivity(), true);
            QueryPreferences.setMainLanguageChanged(getActivity(), true);
            // Recreating the Activity rebuilds every screen, which picks up the stored language.
            getActivity().recreate();
        }
    }
}
