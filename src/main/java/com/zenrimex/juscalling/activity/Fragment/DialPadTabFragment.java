/*
 * Hosts a dial pad and handles its call button. An empty number shows a prompt. The literal
 * "00000" is passed over. Any other number is converted with Utils.getTVUserId and sent as a
 * one-to-one user status query through JCManager.
 */
package com.zenrimex.juscalling.activity.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenrimex.juscalling.JCWrapper.JCManager;
import com.zenrimex.juscalling.QinQingApplication;
import com.zenrimex.juscalling.R;
import com.zenrimex.juscalling.tools.Utils;
import com.zenrimex.juscalling.tools.customView.DialView;

import java.util.ArrayList;
import java.util.List;

public class DialPadTabFragment extends Fragment implements DialView.DialViewListener {
    private DialView mDialView;

    public static DialPadTabFragment newInstance() {
        return new DialPadTabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dial_pad_tab, container, false);
        mDialView = view.findViewById(R.id.dialView);
        // Lets DialView call back into onCall and inputChange.
        mDialView.setDialViewListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void inputChange() {

    }

    @Override
    public void onCall() {
        String number = mDialView.getNumber();
        if (TextUtils.equals(number, "00000")) {
        } else if (!TextUtils.isEmpty(number)) {
            List<String> nums = new ArrayList<>();
            nums.add(Utils.getTVUserId(number));
            // The same static query type that ContactsTabFragment checks, so a reply to this query
            // also clears that fragment's pending-query flag.
            QinQingApplication.sAccountQueryType = QinQingApplication.ACCOUNT_QUERY_TYPE_1TO1;
            JCManager.getInstance().account.queryUserStatus(nums);
        } else {
            // An empty entry only shows a prompt; no query is sent.
            Toast.makeText(getActivity(), R.string.please_input_phone_number, Toast.LENGTH_SHORT).show();
        }
    }
}
