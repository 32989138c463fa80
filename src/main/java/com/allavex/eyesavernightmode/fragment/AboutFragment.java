/*
 * Builds the about screen by inflating the fragment_about layout and filling the version text with
 * a string resource followed by " 1.12". The other lifecycle overrides only pass through to the
 * superclass.
 */
package com.allavex.eyesavernightmode.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allavex.eyesavernightmode.R;

public class AboutFragment extends Fragment {

    private TextView txtDescription;
    private TextView txtVersion;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment manager.
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);

        txtDescription = rootView.findViewById(R.id.txt_description);
        txtVersion = rootView.findViewById(R.id.txt_version);

        // The version number is fixed in this line and is not read from the build.
        txtVersion.setText(getString(R.string.eye_saver_version) + " 1.12");

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
