/*
 * Account tab with three rows. About and settings open their activities, and logout calls logout
 * on the JCManager client. No state is kept, and the listeners are attached when the view is
 * created.
 */
package com.zenrimex.juscalling.activity.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrimex.juscalling.JCWrapper.JCManager;
import com.zenrimex.juscalling.R;
import com.zenrimex.juscalling.activity.AboutActivity;
import com.zenrimex.juscalling.activity.SettingActivity;

public class MineTabFragment extends Fragment{

    public static MineTabFragment newInstance() {
        return new MineTabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine_tab, container, false);
        // Each row gets its own anonymous listener, attached before the view is returned.
        view.findViewById(R.id.about_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), AboutActivity.class));
            }
        });

        view.findViewById(R.id.fit_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), SettingActivity.class));
            }
        });

        view.findViewById(R.id.logout_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a non-null JCManager client. This fragment does not wait for or handle the
                // outcome of logout.
                JCManager.getInstance().client.logout();
            }
        });
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
