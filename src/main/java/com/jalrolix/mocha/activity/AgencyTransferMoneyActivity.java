/*
 * Runs an agency money-transfer flow. onCreate puts a CreateNewTransferFragment in the container
 * and keeps it. showChangePassFragment stacks a change-password screen over it. A contact picked
 * under request code 47 is written into the transfer form through fillNumber. start is how other
 * activities of the same base type open this screen.
 */
package com.jalrolix.mocha.activity;

import android.content.Intent;
import android.os.Bundle;

import com.jalrolix.mocha.fragment.transfermoney.agency.ChangePassFragment;
import com.jalrolix.mocha.fragment.transfermoney.agency.CreateNewTransferFragment;
import com.jalrolix.mocha35.R;

public class AgencyTransferMoneyActivity extends BaseSlidingFragmentActivity {
    /**
     * Set in onCreate; onActivityResult forwards a picked contact number to it.
     */
    CreateNewTransferFragment createTransferFragment;

    public static void start(BaseSlidingFragmentActivity activity) {
        Intent intent = new Intent(activity, AgencyTransferMoneyActivity.class);
        activity.startActivity(intent);
    }

    public void showChangePassFragment() {
        ChangePassFragment changePassFragment = ChangePassFragment.newInstance();
        addFragmentAnimated(changePassFragment, R.id.fragment_container,
                true, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The for-result flag is cleared on every result, whatever the request code or result
        // code.
        setActivityForResult(false);
        // request code 47: a contact was picked
        if (requestCode == 47 && data != null) {
            // Null when the extra is missing, and passed to fillNumber as is. The result code is
            // not checked here, only that data is present.
            String phoneNumber = data.getStringExtra("contact_number");
            if (createTransferFragment != null) {
                createTransferFragment.fillNumber(phoneNumber);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_new);
        createTransferFragment = CreateNewTransferFragment.newInstance();
        replaceFragment(createTransferFragment, R.id.fragment_container, false, false);
    }
}
